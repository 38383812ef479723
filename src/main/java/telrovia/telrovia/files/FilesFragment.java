/*
 * Shows media rows from the MediaStore files table in a list or grid and opens whatever the user
 * taps. onCreateView picks the layout from AppSettings.filesLayout, then setupList builds a
 * FileListAdapter, installs a filter query for typed text, restarts the shared loader with this
 * fragment as callbacks, and wires the click and long-click handlers. A tap either toggles
 * selection, builds a video or image queue from the tapped row onward and starts the matching
 * viewer, or hands the file to FileUtils. Subclasses supply the cursor loader through
 * createLoader.
 */
package telrovia.telrovia.files;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.adapter.FileListAdapter;
import telrovia.telrovia.base.AppConfig;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.image.ImagePagerActivity;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_video.VideoPlayerActivity;

public class FilesFragment extends BaseMediaFragment {
    /**
     * Passed unchanged to FileListAdapter together with favoritePlaylist; this class never assigns
     * either, so a subclass has to set them before onCreateView for the adapter to see them.
     */
    protected boolean isFavorite;
    protected int viewMode;
    /**
     * Static, so every instance shares one id on the activity's loader manager, and restartLoader
     * on that id replaces whatever loader held it before.
     */
    protected static int loaderId = "FilesMedia".hashCode();
    protected String favoritePlaylist = "";

    /**
     * Used only by the adapter's filter: keeps rows whose mime type starts with video, audio or
     * image and whose title contains the filter text, ordered by getSortOrder. Typing "cat" gives
     * the last argument "%cat%"; the text is bound as an argument rather than placed in the SQL.
     */
    protected Cursor queryFiles(String filter) {
        Log.i("getNames", filter);
        String[] selectionArgs = {"video%", "audio%", "image%", "%" + filter + "%"};

        String selection = "(mime_type LIKE ? OR mime_type LIKE ? OR mime_type LIKE ?) " +
                "AND " + MediaStore.MediaColumns.TITLE + " LIKE ?";
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        // A null projection returns every column, which the click handler needs for _ID, DATA,
        // TITLE and MIME_TYPE.
        return cr.query(uri, null, selection, selectionArgs, getSortOrder());
    }

    /**
     * Tells FileListAdapter that this list mixes all media kinds; it is protected so subclasses
     * can narrow it.
     */
    protected MediaType2 getMediaType() {
        return MediaType2.ALL_TYPES;
    }

    protected void setupList() {
        String[] from = new String[]{MediaStore.Video.Media.TITLE};
        int[] to = new int[]{R.id.title};
        // The adapter starts with no cursor, so the list is empty until a cursor is delivered to
        // it; only TITLE is bound automatically, to R.id.title.
        cursorAdapter = new FileListAdapter(getActivity(), R.layout.row_files, null, from, to, isFavorite, favoritePlaylist, getMediaType());
        // The adapter's filter calls this off the UI thread whenever text filtering runs, and the
        // cursor it returns replaces the adapter's current one.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                String filter = charSequence != null ? charSequence.toString() : null;
                return queryFiles(filter);
            }
        });
        listView.setAdapter(cursorAdapter);
        // Lets typed keys drive the adapter's filter and so queryFiles.
        listView.setTextFilterEnabled(true);
        // Restarted on each view creation so a new load runs for the adapter just built.
        getActivity().getLoaderManager().restartLoader(loaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // In selection mode a tap only flips the row's selection and opens nothing.
                if (cursorAdapter.isSelectionMode()) {
                    cursorAdapter.toggleSelection(view);
                } else {
                    // With a cursor adapter, getItemAtPosition returns the shared cursor moved to
                    // that row, so the tapped row's values are read here before the loops below
                    // move it.
                    Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                    String fileId = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                    Intent intent;

                    // Videos go to the built-in player only when video support is on in AppConfig;
                    // otherwise they fall through to the image test and then to FileUtils.
                    if (AppConfig.videoEnabled && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
                        // When the setting is on and the music service is running, a pause action
                        // is sent to it before the player opens.
                        if (AppSettings.stopMusicWhenOpenVideo) {
                            Log.i("isStopPlayingMusicWhenOpenVideo", "true");
                            if (MyPlayerService.isRunning()) {
                                getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
                                        .setAction("telrovia.telrovia.player.pause"));
                            }
                        } else {
                            Log.i("isStopPlayingMusicWhenOpenVideo", "false");
                        }

                        // Queue the clicked video and the videos after it
                        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
                        int count = listView.getAdapter().getCount();
                        // Scans from the tapped row to the end, so earlier rows are never queued.
                        // Example: rows [image, video A, audio, video B] and a tap on row 1 give
                        // the queue [A, B].
                        for (int i = position; i < count; i++) {
                            Cursor c = (Cursor) adapterView.getItemAtPosition(i);
                            String mime = c.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                            if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {
                                String id = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
                                String data = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                                String ti = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));

                                MediaItem item = new MediaItem();
                                item.setId(id);
                                item.setTitle(ti);
                                item.setMimeType(mime);
                                item.setDescription("");
                                item.setPath(data);

                                list.add(item);
                            }
                        }
                        // The tapped video is always the first queued item, which is why playback
                        // starts at position 0.
                        intent = new Intent(getActivity(), VideoPlayerActivity.class)
                                .putParcelableArrayListExtra("EXTRA_VIDEOS", list)
                                .putExtra("EXTRA_POSITION", 0);
                        startActivity(intent);
                    } else if (AppConfig.imageEnabled && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
                        // Queue the clicked image and the images after it
                        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
                        int count = listView.getAdapter().getCount();
                        // Same forward scan as for videos, keeping only image rows; the tapped
                        // image comes first, so EXTRA_POSITION is 0.
                        for (int i = position; i < count; i++) {
                            Cursor c = (Cursor) adapterView.getItemAtPosition(i);
                            String mime = c.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                            if (!TextUtils.isEmpty(mime) && mime.startsWith("image/")) {
                                String id = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));
                                String data = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));

                                MediaItem item = new MediaItem();
                                item.setId(id);
                                item.setMimeType(mime);
                                item.setImagePath(data);

                                list.add(item);
                            }
                        }
                        intent = new Intent(getActivity(), ImagePagerActivity.class)
                                .putParcelableArrayListExtra("EXTRA_PHOTOS", list)
                                .putExtra("EXTRA_POSITION", 0)
                                .putExtra("EXTRA_IS_FILES", true);
                        startActivity(intent);
                    } else {
                        // Anything else, including audio and media whose viewer is turned off in
                        // AppConfig, is opened through FileUtils with its path, title and mime
                        // type.
                        FileUtils.openFileIgnoringExtras(getActivity(), filePath, title, mimeType);
                    }

                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Starts selection mode on the pressed row; returning false leaves the long press
                // unconsumed.
                cursorAdapter.startSelection(view);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so the fragment and its adapter are rebuilt on configuration changes.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Values 1 to 3 pick a grid with 2, 3 or 4 columns and any other value the plain list;
        // each layout must hold an AbsListView with id grid.
        viewMode = AppSettings.filesLayout;
        int layout;
        switch (viewMode) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
            default:
                layout = R.layout.fragment_list;
        }
        View view = inflater.inflate(layout, container, false);
        listView = (AbsListView) view.findViewById(R.id.grid);
        // setupList uses listView, so it has to be assigned first.
        setupList();

        return view;
    }

    /**
     * Subclasses return the cursor loader for their rows; this version throws AbstractMethodError
     * if it is ever called.
     */
    protected Loader createLoader(int id, Bundle args){
        throw new AbstractMethodError();
    }
}

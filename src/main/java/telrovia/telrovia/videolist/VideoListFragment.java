/*
 * Lists videos from the device's media store, either all of them or those of one folder, in a list
 * or grid, and starts playback on tap. newInstance packs an id and a name into the arguments.
 * onCreate reads them back and registers a receiver that redraws rows when playback changes.
 * onCreateView inflates the layout chosen in settings, then setupList attaches a
 * VideoCursorAdapter and restarts the loader. The loader's query comes from createLoader and is
 * limited to one folder name when the id is non-zero. Typed filter text goes through queryByName
 * with the same folder limit.
 */
package telrovia.telrovia.videolist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.VideoCursorAdapter;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.AppConfig;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_video.VideoPlayerActivity;

public class VideoListFragment extends BaseMediaFragment{
    /**
     * This static id is shared by every instance, so restartLoader in a new instance replaces the
     * previous query.
     */
    protected static int mediaLoaderId = "VideosMedia".hashCode();
    /**
     * Zero means no folder filter; any other value restricts queries to videos whose folder name
     * equals playlistName.
     */
    private int playlistId;
    private String playlistName;
    private int layoutType;
    /**
     * The broadcast only redraws the visible rows; the cursor is not reloaded.
     */
    private IntentFilter playingFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");
    private BroadcastReceiver playingReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (cursorAdapter != null)
                cursorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * These keys must match the ones onCreate reads back.
     */
    public static VideoListFragment newInstance(int id, String name)
    {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();

        args.putInt("EXTRA_PLAYLIST_ID", id);
        args.putString("EXTRA_PLAYLIST_NAME", name);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args)
    {
        String select = null;
        String[] selectArgs = null;

        // For example, id 2 with name "Camera" gives the selection "bucket_display_name = ?" with
        // argument "Camera". Id 0 leaves both null, so every external video is returned.
        if (playlistId != 0) {
            select = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectArgs = new String[]{playlistName};
        }
        Log.i("getCursorLoader", select+"");
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, select, selectArgs, getSortOrder());
    }

    protected Cursor queryByName(String query) {
        // For example, query "cat" becomes the pattern "%cat%", which matches titles containing it
        // anywhere.
        String[] selectArgs = {"%"+query+"%"};
        Log.i("getNames", query);
        String select = MediaStore.Video.Media.TITLE + " LIKE ?";
        if (playlistId != 0) {
            // Argument order must follow the placeholders: the title pattern first, then the
            // folder name.
            select = MediaStore.Video.Media.TITLE + " LIKE ? AND "+ MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectArgs = new String[]{"%"+query+"%",playlistName};
        }

        ContentResolver resolver = getActivity().getContentResolver();
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, select, selectArgs, getSortOrder());
    }

    protected void setupList()
    {
        String[] from = new String[]{ MediaStore.Video.Media.TITLE};
        int[] to = new int[]{R.id.title};
        // The adapter starts with no cursor, and rows appear once the loader delivers one.
        cursorAdapter = new VideoCursorAdapter(getActivity(), R.layout.row_video,
                null, from, to, isFavorite, favoritePlaylist);

        // Filtering searches the titles containing the typed text.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String name = null;
                if (constraint != null) name = constraint.toString();
                return queryByName(name);
            }
        });
        listView.setAdapter(cursorAdapter);
        // Typing into the list then filters it through runQuery above.
        listView.setTextFilterEnabled(true);
        // restartLoader, not initLoader, so a fresh query with this fragment's folder and current
        // sort order replaces any earlier loader under the shared id.
        getActivity().getLoaderManager().restartLoader(mediaLoaderId, null, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In selection mode, taps only toggle rows and never open a video.
                if (cursorAdapter.isSelectionMode()){
                    cursorAdapter.toggleSelection(view);
                }else {
                    if (AppSettings.stopMusicWhenOpenVideo)
                    {
                        Log.i("isStopPlayingMusicWhenOpenVideo","true");
                        // The pause action is sent only when the music service is already running,
                        // so startService does not launch it just to pause.
                        if(MyPlayerService.isRunning())
                            getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
                                    .setAction("telrovia.telrovia.player.pause"));
                    }else{
                        Log.i("isStopPlayingMusicWhenOpenVideo","false");
                    }
                    Cursor cur = (Cursor) adapterView.getItemAtPosition(i);
                    if (AppConfig.videoEnabled)
                    {
                        // Hand the whole list to the player so it can move between videos.
                        ArrayList <MediaItem> videoItems = new ArrayList<>();
                        // The item at position i is the adapter's whole result set, so walking it
                        // from the first row collects every listed video in display order. The
                        // tapped index i therefore points at the same video in videoItems.
                        if (cur != null && cur.moveToFirst()) {
                            do {
                                String data = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
                                String id = cur.getString(cur.getColumnIndex(MediaStore.Video.Media._ID));
                                String name = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));
                                String folderName = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                                String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                                MediaItem item = new MediaItem();
                                // Resolution is stored as "width_height", for example width 1920
                                // and height 1080 give "1920_1080"; this is only set on API 16 and
                                // above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    item.setResolution(cur.getInt(cur.getColumnIndex(MediaStore.Video.Media.WIDTH)) + "_" + cur.getInt(cur.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                                    item.setId(id);
                                    item.setName(name);
                                    item.setMimeType(mimeType);
                                    item.setFolderName(folderName);
                                    item.setPath(data);
                                    videoItems.add(item);
                            } while (cur.moveToNext());
                        }

                        startActivity(new Intent(getActivity(), VideoPlayerActivity.class)
                                .putParcelableArrayListExtra("EXTRA_VIDEOS", videoItems)
                                .putExtra("EXTRA_POSITION", i));
                    }
                    else {
                        // Without the built-in player, only the tapped file is passed to FileUtils
                        // to open.
                        if (cur != null) {
                            String path = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
                            String name = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));
                            String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                            FileUtils.openFileIgnoringExtras(getActivity(),path,name,mimeType);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed.
                cursorAdapter.startSelection(view);
                return false;
            }
        });
    }

    /**
     * Both are passed to the adapter in setupList, defaulting to false and an empty name unless
     * set before then.
     */
    protected boolean isFavorite;
    protected String favoritePlaylist = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);

        Bundle args = getArguments();
        // Without arguments, playlistId stays 0 and no folder filter is applied.
        if (args != null) {
            playlistId = args.getInt("EXTRA_PLAYLIST_ID");
            playlistName = args.getString("EXTRA_PLAYLIST_NAME");
        }

        // Registered here and unregistered in onDestroy, so each instance holds one registration
        // for its whole lifetime.
        getActivity().registerReceiver(playingReceiver, playingFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        layoutType = AppSettings.videoLayout;
        // The values 1, 2 and 3 pick the grid layouts; any other value falls back to the list
        // layout. Each layout provides a view with id grid.
        switch (layoutType) {
            case 1:
                view = inflater.inflate(R.layout.fragment_grid_2, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_grid_3, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_grid_4, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_list, container, false);
        }

        // Must be assigned before setupList, which attaches the adapter and listeners to it.
        listView = (AbsListView) view.findViewById(R.id.grid);
        setupList();

        return view;
    }

    @Override
    public void onDestroy()
    {
        getActivity().unregisterReceiver(playingReceiver);
        super.onDestroy();
    }

}

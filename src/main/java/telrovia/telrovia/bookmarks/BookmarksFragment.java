/*
 * Two lists come from MyProvider's bookmark table through one LoaderCallbacks. FOLDERS_LOADER
 * selects rows of the four folder types and PAGES_LOADER rows of the four page types, both sorted
 * by name, and each list hides itself while its cursor is empty. A folder row first asks the
 * MediaStore for the ids the folder holds now, broadcasts the header title, then shows a list
 * fragment through showFragment. A page row reads its MediaStore item again into a MediaItem and
 * starts NewWindowActivity with it.
 */
package telrovia.telrovia.bookmarks;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.FolderAdapter;
import telrovia.telrovia.adapter.MediaTypeAdapter;
import telrovia.telrovia.base.BaseFolderFragment;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.folders.AudioListFragment;
import telrovia.telrovia.folders.FolderFilesFragment;
import telrovia.telrovia.folders.FolderImagesFragment;
import telrovia.telrovia.folders.VideoListFragment;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;

/**
 * The bookmarks of the Folders section: bookmarked folders, and below them the bookmarked
 * artist, album, genre and image album pages. A row opens its folder or page; its menu button
 * removes the bookmark.
 */
public class BookmarksFragment extends BaseFolderFragment {
    /**
     * Loader ids that the callbacks use to tell the two lists apart; any id other than
     * FOLDERS_LOADER is handled as the pages list.
     */
    private static final int FOLDERS_LOADER = 1;
    private static final int PAGES_LOADER = 2;
    /**
     * Both arrays hold exactly four names to fill the four placeholders in the loader's selection;
     * adding a type needs another ? there as well.
     */
    private static final String[] FOLDER_TYPES = {MediaType.FOLDER_MUSIC.name(), MediaType.FOLDER_VIDEO.name(),
            MediaType.FOLDER_IMAGE.name(), MediaType.FOLDER_ALL.name()};
    private static final String[] PAGE_TYPES = {MediaType.MEDIA_ARTIST.name(), MediaType.MEDIA_ALBUM.name(),
            MediaType.MEDIA_GENRE.name(), MediaType.IMAGES_ALBUM.name()};

    private ListView folderList;
    private ListView pageList;
    private FolderAdapter folderAdapter;
    private MediaTypeAdapter pageAdapter;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The provider notifies its URI on insert and delete, so both lists follow the
            // bookmark buttons and the rows' remove menus.
            return new CursorLoader(getActivity(), MyProvider.bookmarkUri, null, "type IN (?,?,?,?)",
                    id == FOLDERS_LOADER ? FOLDER_TYPES : PAGE_TYPES, "name");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor counts as empty, so the list is hidden instead of shown blank.
            boolean empty = data == null || data.getCount() == 0;
            if (loader.getId() == FOLDERS_LOADER) {
                folderAdapter.swapCursor(data);
                folderList.setVisibility(empty ? View.GONE : View.VISIBLE);
            } else {
                pageAdapter.swapCursor(data);
                pageList.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == FOLDERS_LOADER) {
                // The adapter lets go of the cursor here so it does not keep reading one the
                // loader is about to close.
                folderAdapter.swapCursor(null);
            } else {
                pageAdapter.swapCursor(null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        folderList = (ListView) view.findViewById(R.id.folderList);
        pageList = (ListView) view.findViewById(R.id.pageList);

        // Both adapters bind the bookmark's name column to the row title, and both start with no
        // cursor until their loader delivers.
        String[] from = {"name"};
        int[] to = {R.id.title};
        folderAdapter = new FolderAdapter(getActivity(), R.layout.row_bookmark, null, from, to);
        pageAdapter = new MediaTypeAdapter(getActivity(), R.layout.row_bookmark, null, from, to);
        folderList.setAdapter(folderAdapter);
        pageList.setAdapter(pageAdapter);

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In a folder bookmark the id column holds the folder path and the other column
                // the ids saved with it.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                openFolder(cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("other")));
            }
        });
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In a page bookmark the id column holds the MediaStore id of the item the page
                // was opened from.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                openPage(cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("id")));
            }
        });

        // initLoader reuses a loader that already exists when the view is created again, so the
        // lists come back without a new query.
        getLoaderManager().initLoader(FOLDERS_LOADER, null, loaderCallbacks);
        getLoaderManager().initLoader(PAGES_LOADER, null, loaderCallbacks);
        return view;
    }

    /**
     * Opens the folder's list as FoldersFragment does, with the header showing its name and no
     * bookmark button.
     */
    private void openFolder(String type, String name, String path, String savedIds) {
        // The current ids win. The saved ones are used when the path is empty (null comes back) or
        // no file matches now (an empty string comes back).
        String ids = currentIds(type, path);
        if (TextUtils.isEmpty(ids)) {
            ids = savedIds;
        }
        BaseMediaFragment fragment;
        // FOLDER_ALL, and any type not listed, falls to the plain files list.
        switch (MediaType.valueOf(type)) {
            case FOLDER_MUSIC:
                fragment = AudioListFragment.newInstance(ids);
                break;
            case FOLDER_VIDEO:
                fragment = VideoListFragment.newInstance(ids);
                break;
            case FOLDER_IMAGE:
                fragment = FolderImagesFragment.newInstance(ids);
                break;
            default:
                fragment = FolderFilesFragment.newInstance(ids);
                break;
        }
        // The broadcast gives the header its title and hides its bookmark button before the list
        // is shown.
        getActivity().sendBroadcast(new Intent("telrovia.telrovia.ACTION_BASE_FOLDERS")
                .putExtra("title", name)
                .putExtra("hide_bookmark", true));
        showFragment(fragment, ids);
    }

    /**
     * The ids the folder holds now; the ones saved with the bookmark miss files added since.
     */
    private String currentIds(String type, String path) {
        // Without a path there is nothing to query, so the caller uses the saved ids.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri;
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        // The trailing separator keeps a sibling folder from matching. For example, /sdcard/Music
        // gives the pattern /sdcard/Music/%, which /sdcard/MusicOld/a.mp3 does not match.
        String[] selectionArgs = {path + File.separator + "%"};
        switch (MediaType.valueOf(type)) {
            case FOLDER_MUSIC:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case FOLDER_VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case FOLDER_IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = MediaStore.Files.getContentUri("external");
                // The filter of FoldersLoader's ALL_TYPES, so the folder lists what Folders listed.
                selection = "(mime_type LIKE ? OR mime_type LIKE ? OR mime_type LIKE ?) AND " + selection;
                // The path pattern moves to the last slot so the arguments follow the three mime
                // patterns in the order the selection names them.
                selectionArgs = new String[]{"video%", "audio%", "image%", selectionArgs[0]};
                break;
        }
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // For example, with path /sdcard/Music the file /sdcard/Music/Live/a.mp3 leaves
                // /sdcard/Music/Live before its last separator, which differs from the path, so it
                // is skipped.
                String file = cursor.getString(1);
                // LIKE also matches files of subfolders, which are folders of their own.
                if (file != null && path.equals(file.substring(0, file.lastIndexOf(File.separator)))) {
                    ids.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        // Returns the ids joined by commas, such as 12,15, or an empty string when nothing
        // matched.
        return TextUtils.join(",", ids);
    }

    /**
     * A page bookmark keeps the name and MediaStore id of the item its page was opened from; the
     * item is read again so the page gets its artist, album, genre or image bucket.
     */
    private void openPage(String type, String name, String id) {
        MediaType page = MediaType.valueOf(type);
        MediaItem track = new MediaItem();
        track.setId(id);
        track.setName(name);
        // An image album page reads the image table; every other page type reads the audio table.
        Uri uri = page == MediaType.IMAGES_ALBUM ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getActivity().getContentResolver().query(uri, null,
                MediaStore.MediaColumns._ID + " = ?", new String[]{id}, null);
        if (cursor != null) {
            // If the id is no longer in the store, the item keeps only its id and name for the
            // fallback below.
            if (cursor.moveToFirst()) {
                track.setTitle(stringOf(cursor, MediaStore.MediaColumns.TITLE));
                track.setPath(stringOf(cursor, MediaStore.MediaColumns.DATA));
                if (page == MediaType.IMAGES_ALBUM) {
                    track.setAlbumId(stringOf(cursor, MediaStore.Images.ImageColumns.BUCKET_ID));
                    track.setAlbum(stringOf(cursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                } else {
                    track.setArtist(stringOf(cursor, MediaStore.Audio.AudioColumns.ARTIST));
                    track.setArtistId(stringOf(cursor, MediaStore.Audio.AudioColumns.ARTIST_ID));
                    track.setAlbum(stringOf(cursor, MediaStore.Audio.AudioColumns.ALBUM));
                    track.setAlbumId(stringOf(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID));
                    track.setGenre(stringOf(cursor, MediaStore.Audio.AudioColumns.GENRE));
                }
            }
            cursor.close();
        }
        // When that item is gone or retagged since, the page is found by the name it was saved with.
        if (page == MediaType.MEDIA_ARTIST && !name.equals(track.getArtist())) {
            track.setArtist(name);
            // The id is cleared so the page is not opened by the id of an item that no longer
            // carries that artist.
            track.setArtistId(null);
        } else if (page == MediaType.MEDIA_ALBUM && !name.equals(track.getAlbum())) {
            track.setAlbum(name);
            // Likewise for an album whose read name no longer matches the saved one.
            track.setAlbumId(null);
        } else if (page == MediaType.MEDIA_GENRE) {
            // A genre always takes the saved name, whatever the read item says.
            track.setGenre(name);
        } else if (page == MediaType.IMAGES_ALBUM && track.getAlbumId() == null) {
            // An image album keeps the bucket it read; when no bucket id was read, only the saved
            // name is left to find it by.
            track.setAlbum(name);
        }
        // NewWindowActivity gets the rebuilt item under EXTRA_TRACK and the page type under
        // EXTRA_PAGE.
        startActivity(new Intent(getActivity(), NewWindowActivity.class)
                .putExtra("EXTRA_TRACK", track)
                .putExtra("EXTRA_PAGE", page));
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns null when the cursor has no such column instead of reading index -1, since the query
     * asks for all columns and their set can vary.
     */
    private static String stringOf(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}

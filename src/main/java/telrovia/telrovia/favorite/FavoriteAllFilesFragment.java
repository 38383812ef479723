/*
 * Lists favorites of every media type, optionally narrowed to one named playlist. createLoader
 * turns the matching favorite rows into a comma-separated id list kept in trackIds, then loads
 * MediaStore files with those ids, sorted by title. queryFiles reuses the same list for a title
 * search, so it depends on createLoader having run first.
 */
package telrovia.telrovia.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.files.FilesFragment;
import telrovia.telrovia.model.MediaType2;

public class FavoriteAllFilesFragment extends FilesFragment {
    private String sortOrder = MediaStore.Files.FileColumns.TITLE;
    /**
     * Null until the first createLoader call fills it.
     */
    private String trackIds;

    /**
     * The playlist name filters the favorites; null or empty means all favorites.
     */
    public static FavoriteAllFilesFragment newInstance(String playlistName) {
        FavoriteAllFilesFragment filesFragment = new FavoriteAllFilesFragment();
        Bundle args = new Bundle();
        // The key ends in a space; onCreate must read it back with the identical string.
        args.putString("EXTRA_QUERY ", playlistName);
        filesFragment.setArguments(args);
        return filesFragment;
    }
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        final String selection;
        final String[] selectionArgs;
        // No type condition is added here, so every type matches; a null or empty playlist leaves
        // selection and args null, which selects all favorite rows.
        if  (!TextUtils.isEmpty(favoritePlaylist)) {
            selection = "playlist_name = ?";
            selectionArgs  = new String[]{favoritePlaylist};
        } else {
            selection = null;
            selectionArgs = null;
        }
        // Collect the ids of the favorite tracks as a comma-separated list
        StringBuilder stringBuilder = new StringBuilder();
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri,
                null, selection, selectionArgs, null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("track_id")));
                    // Keeps a separator off the end: track ids 12, 40 and 7 give "12,40,7", so the
                    // loader filters on _id IN (12,40,7).
                    if (!cursor.isLast()) {
                        stringBuilder.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        trackIds = stringBuilder.toString();

        final String selection2 = MediaStore.Files.FileColumns._ID +" IN (" + trackIds + ")";
        return new CursorLoader(
                getActivity(),
                MediaStore.Files.getContentUri("external"), null,
                selection2,
                null, sortOrder);
    }

    protected Cursor queryFiles(String text) {
        Log.i("getNames",text);

        String 	selection  = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
        selection += " AND " + MediaStore.Files.FileColumns._ID +" IN (" + trackIds + ")";

        // Wrapped in % so any title containing the text matches, e.g. "rain" finds "Summer rain";
        // a % or _ in the text also acts as a LIKE wildcard.
        String[]    selectionArgs   = {"%" + text + "%"};
        return getActivity().getContentResolver().
                query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, sortOrder);
    }

    @Override
    protected MediaType2 getMediaType() {
        return MediaType2.ALL_TYPES;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            favoritePlaylist = bundle.getString("EXTRA_QUERY ");
        }
        isFavorite = true;
    }
}

/*
 * Lists favorite images, optionally narrowed to one named playlist. createLoader collects the ids
 * of PHOTO favorites into trackIds and loads MediaStore images with those ids, sorted by title.
 * filterCursor runs a title search inside the same id set, so it depends on createLoader having
 * run first.
 */
package telrovia.telrovia.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.image.PlaylistImagesFragment;
import telrovia.telrovia.model.MediaType2;

public class FavoriteImagesFragment extends PlaylistImagesFragment {
    /**
     * Comma-separated favorite image ids; null until createLoader fills it.
     */
    private String trackIds;
    private String sortOrder = MediaStore.Images.ImageColumns.TITLE;
    public static FavoriteImagesFragment newInstance(String playlistName) {
        FavoriteImagesFragment imageListFragment = new FavoriteImagesFragment();
        Bundle args = new Bundle();
        // The key ends in a space and must match the string read in onCreate.
        args.putString("EXTRA_QUERY ", playlistName);
        imageListFragment.setArguments(args);
        return imageListFragment;
    }
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Default arguments for the type-only selection; they are replaced with two values when a
        // playlist name is set.
        String[] selectionArgs = {MediaType2.PHOTO.name()};
        String selection;
        if  (!TextUtils.isEmpty(favoritePlaylist)) {
            selection = "type = ? AND playlist_name = ?";
            selectionArgs = new String[] {MediaType2.PHOTO.name(), favoritePlaylist};
        }else {
            selection = "type = ?";
        }
        // Collect the ids of the favorite images as a comma-separated list
        StringBuilder stringBuilder = new StringBuilder();
        // Runs synchronously on the calling thread before the loader is built.
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri,
                null, selection, selectionArgs, null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("track_id")));
                    // Avoids a trailing comma: ids 5 and 9 give "5,9", so the loader filters on
                    // _id IN (5,9).
                    if (!cursor.isLast()) {
                        stringBuilder.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        trackIds = stringBuilder.toString();

        // The ids are spliced into the SQL text rather than bound as arguments.
        final String selection2 = MediaStore.Images.Media._ID +" IN (" + trackIds + ")";
        return new CursorLoader(
                getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                selection2,
                null, sortOrder);
    }

    protected Cursor filterCursor(String text) {
        String selection = MediaStore.Images.ImageColumns.TITLE + " LIKE ?";
        selection += " AND " + MediaStore.Images.Media._ID +" IN (" + trackIds + ")";
        // Any title containing the text matches; a % or _ in the text acts as a LIKE wildcard.
        String[] selectionArgs = {"%" + text +"%"};
        return getActivity().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Here the playlist name is held in favoritePlaylist, which createLoader reads as the
            // filter.
            favoritePlaylist = bundle.getString("EXTRA_QUERY ");
        }
        isFavorite = true;
    }
}

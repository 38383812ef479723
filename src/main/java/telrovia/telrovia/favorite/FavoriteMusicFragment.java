/*
 * Lists favorite music tracks, optionally narrowed to one named playlist. createLoader collects
 * the ids of MUSIC favorites into trackIds and loads MediaStore audio rows with those ids, sorted
 * by title; search limits a title search to the same ids. onCreate copies the playlist name from
 * the arguments into favoritePlaylist, which createLoader reads as its filter.
 */
package telrovia.telrovia.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.music.BaseMusicListFragment2;

public class FavoriteMusicFragment extends BaseMusicListFragment2 {
    private String sortOrder = MediaStore.Audio.AudioColumns.TITLE;
    /**
     * Comma-separated favorite ids shared by createLoader and search; null before the first load.
     */
    private String trackIds;

    public static FavoriteMusicFragment newInstance(String playlistName) {
        FavoriteMusicFragment listFragment = new FavoriteMusicFragment();
        Bundle args = new Bundle();
        // The key ends in a space; onCreate reads it with the same string.
        args.putString("EXTRA_QUERY ", playlistName);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String[] selectionArgs = {MediaType2.MUSIC.name()};
        String selection;
        // A null or empty name falls back to the type-only filter, i.e. all music favorites.
        if  (!TextUtils.isEmpty(favoritePlaylist)) {
            selection = "type = ? AND playlist_name = ?";
            selectionArgs  = new String[] {MediaType2.MUSIC.name(), favoritePlaylist};
        }else {
            selection = "type = ?";
        }
        // Collect the ids of the favorite tracks as a comma-separated list
        StringBuilder stringBuilder = new StringBuilder();
        // Queried synchronously on the calling thread before the loader exists.
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri,
                null, selection, selectionArgs, null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("track_id")));
                    // Separators go only between rows: ids 3, 8 and 21 give "3,8,21", making the
                    // loader filter _id IN (3,8,21).
                    if (!cursor.isLast()) {
                        stringBuilder.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        trackIds = stringBuilder.toString();

        final String selection2 = MediaStore.Audio.Media._ID +" IN (" + trackIds + ")";
        return new CursorLoader(
                getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection2,
                null, sortOrder);
    }

    /**
     * Title substring search, limited to the favorite ids loaded by the last createLoader call.
     */
    protected Cursor search(String text) {
        String selection = MediaStore.Audio.AudioColumns.TITLE + " LIKE ?";
        selection += " AND " + MediaStore.Audio.Media._ID +" IN (" + trackIds + ")";
        // Wrapped in % for a substring match: for "love" the argument is "%love%", and a % or _
        // inside the text acts as a wildcard.
        String[] selectionArgs = {"%" + text +"%"};
        return getActivity().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            favoritePlaylist = bundle.getString("EXTRA_QUERY ");
        }
        // Set after favoritePlaylist so the base fragment loads with the playlist filter already in
        // place.
        isFavorite = true;
    }
}

/*
 * Lists favorite videos, optionally narrowed to one named playlist. createLoader reads VIDEO
 * favorites from the favorites provider, joins their ids into trackIds and loads MediaStore video
 * rows with those ids, sorted by title. queryByName searches titles within that stored id set, so
 * its results follow the filter of the last createLoader call.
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
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.videolist.VideoListFragment;

public class FavoriteVideosFragment extends VideoListFragment {
    /**
     * Null until createLoader runs; read by queryByName.
     */
    private String trackIds;
    private String sortOrder = MediaStore.Video.VideoColumns.TITLE;

    public static FavoriteVideosFragment newInstance(String playlistName) {
        FavoriteVideosFragment videoListFragment = new FavoriteVideosFragment();
        Bundle args = new Bundle();
        // The key ends in a space; onCreate reads it back with the identical string.
        args.putString("EXTRA_QUERY ", playlistName);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Only VIDEO favorites are taken. favoritePlaylist, when set, adds a playlist name match.
        String[] selectionArgs = {MediaType2.VIDEO.name()};
        String selection;
        if  (!TextUtils.isEmpty(favoritePlaylist)) {
            selection = "type = ? AND playlist_name = ?";
            // Two placeholders need two arguments, in the same order as the selection: type first,
            // then playlist name.
            selectionArgs  = new String[] {MediaType2.VIDEO.name(), favoritePlaylist};
        }else {
            selection = "type = ?";
        }
        // Collect the ids of the favorite videos as a comma-separated list
        StringBuilder stringBuilder = new StringBuilder();
        // Runs synchronously on the calling thread before the loader is built.
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri,
                null, selection, selectionArgs, null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    stringBuilder.append(cursor.getString(cursor.getColumnIndex("track_id")));
                    // No trailing comma: ids 4 and 15 give "4,15", so the loader filters on _id IN
                    // (4,15).
                    if (!cursor.isLast()) {
                        stringBuilder.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        trackIds = stringBuilder.toString();

        final String selection2 = MediaStore.Video.Media._ID +" IN (" + trackIds + ")";
        return new CursorLoader(
                getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection2,
                null, sortOrder);
    }

    protected Cursor queryByName(String text) {
        // Logs the raw search text under the tag getNames on each call.
        Log.i("getNames",text);

        String selection = MediaStore.Video.VideoColumns.TITLE + " LIKE ?";
        selection += " AND " + MediaStore.Video.Media._ID +" IN (" + trackIds + ")";
        // Substring match: "cat" becomes "%cat%"; a % or _ typed in the text also acts as a
        // wildcard.
        String[] selectionArgs = {"%" + text +"%"};
        return getActivity().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs , sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The playlist name is held in favoritePlaylist, which createLoader reads.
            favoritePlaylist = bundle.getString("EXTRA_QUERY ");
        }
        // Set after the playlist name is stored, once the superclass onCreate has returned.
        isFavorite = true;
    }
}

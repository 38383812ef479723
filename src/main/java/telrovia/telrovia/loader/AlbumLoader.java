/*
 * Reads video bucket names from the media store and builds the category list on a background
 * loader, with an all-videos entry at index 0. A separate method maps each video id to its bucket
 * name. Both methods query the external video table directly and close the cursor when one is
 * returned.
 */
package telrovia.telrovia.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import telrovia.telrovia.R;
import telrovia.telrovia.model.Album;

/**
 * Video categories from the media store: one per bucket (folder) of the videos.
 */
public class AlbumLoader {

    /**
     * Loads the all-videos entry followed by one Album per bucket name, in name order.
     */
    public static Loader<ArrayList<Album>> create(Context context) {
        return new AsyncTaskLoader<ArrayList<Album>>(context) {
            @Override
            public ArrayList<Album> loadInBackground() {
                return loadAlbums(getContext());
            }
        };
    }

    static ArrayList<Album> loadAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        // Index 0 is always the all-videos label, so callers must not treat the first entry as a
        // bucket.
        albums.add(new Album(context.getString(R.string.all_videos)));
        // The set drops repeated bucket names and keeps the query's ascending order: rows Camera,
        // Camera, Movies give Camera, Movies.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Rows without a bucket name get no category.
                if (name != null) {
                    names.add(name);
                }
            }
            cursor.close();
        }
        for (String name : names) {
            albums.add(new Album(name));
        }
        return albums;
    }

    /**
     * Each video's MediaStore id mapped to the name of its bucket.
     */
    public static HashMap<String, String> load(Context context) {
        HashMap<String, String> names = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is the bucket name, following the projection order,
                // so a video with no bucket maps to null.
                names.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return names;
    }
}

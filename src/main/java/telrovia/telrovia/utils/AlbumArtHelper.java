package telrovia.telrovia.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Album covers as the media store keeps them: the file named by the ALBUM_ART column of
 * MediaStore.Audio.Albums. Every lookup gives null when the album has no cover.
 */
public class AlbumArtHelper {
    /**
     * Set by init; until then getAlbumArtUrl always gives null, because getAlbumArtPath refuses a
     * null context.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** file:// address of the album's cover, for Picasso; null when there is none. */
    public static String getAlbumArtUrl(String artist, String albumId) {
        String path = getAlbumArtPath(appContext, albumId);
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }

    /** The cover scaled to width x height, or null when there is none. */
    public static Bitmap getAlbumArt(Context context, long albumId, int width, int height) {
        String path = getAlbumArtPath(context, String.valueOf(albumId));
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while the halved image still covers width x height. For example,
        // 1200 x 1200 with a size of 300 goes 1, 2, 4 and stops at 4, which decodes 300 x 300.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The result is stretched to exactly width x height, so the aspect ratio is not kept.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static String getAlbumArtPath(Context context, String albumId) {
        if (context == null || TextUtils.isEmpty(albumId)) return null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Albums._ID + " = ?", new String[]{albumId}, null);
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                // A path stored in the column is used only while the file still exists on disk.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return null;
    }
}

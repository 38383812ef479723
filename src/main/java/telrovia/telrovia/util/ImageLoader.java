/*
 * Fills image views with album art, video frames and file thumbnails, and returns album covers as
 * bitmaps on the calling thread. View loads go through one Picasso instance built with an extra
 * request handler, which turns a "video" URI carrying a file path into a frame taken from that
 * video. Covers for widgets skip Picasso and come from AlbumArtHelper through a small in-memory
 * cache keyed by album id. Each view shows the drawable of its media kind while loading, on
 * failure, and when there is nothing to load.
 */
package telrovia.telrovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import telrovia.telrovia.R;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.utils.AlbumArtHelper;

/**
 * Album art, covers and thumbnails for the lists and the player. Views are filled through a
 * Picasso of its own that also makes video thumbnails; a view shows the type's icon while loading
 * and when there is no picture.
 */
public class ImageLoader {
    private static final int COVER_SIZE = 300;

    private final Context context;
    private final Picasso picasso;
    /**
     * Holds up to 20 covers, one count per entry, keyed by album id alone. A null cover is never
     * stored, so an album without a cover is looked up again on every call.
     */
    private final LruCache<String, Bitmap> covers = new LruCache<>(20);

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        picasso = new Picasso.Builder(this.context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Only URIs built by loadVideoThumbnail use the "video" scheme; every other
                // request falls through to Picasso's own handlers.
                return "video".equals(data.uri.getScheme());
            }

            @Override
            public Result load(Request request, int networkPolicy) throws IOException {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                // Throwing makes Picasso show the error drawable, ic_video, rather than leave the
                // view empty.
                if (bitmap == null) throw new IOException("No thumbnail for " + request.uri);
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            }
        }).build();
    }

    public void loadAlbumArt(String artist, String albumId, ImageView view) {
        // The lookup ignores the artist and goes by album id; when no cover file exists the URL is
        // null and the view is left with the ic_song placeholder.
        picasso.load(AlbumArtHelper.getAlbumArtUrl(artist, albumId))
                .placeholder(R.drawable.ic_song).error(R.drawable.ic_song).into(view);
    }

    public void loadVideoThumbnail(String path, ImageView view) {
        if (TextUtils.isEmpty(path)) {
            // Cancelling first stops a load started earlier for this possibly recycled view from
            // replacing the icon when it finishes.
            picasso.cancelRequest(view);
            view.setImageResource(R.drawable.ic_video);
            return;
        }
        // The path travels as the URI path so the handler above can read it back with getPath();
        // fit() waits for the view's size and scales the frame to it.
        picasso.load(new Uri.Builder().scheme("video").path(path).build())
                .placeholder(R.drawable.ic_video).error(R.drawable.ic_video).fit().centerCrop().into(view);
    }

    /** Thumbnail of a file, its kind told by the extension. */
    public void loadThumbnail(String path, ImageView view) {
        // The extension is lowered before the lookup. An unknown extension gives null, which is
        // passed on as "" so the file gets ic_file_empty.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileUtils.getExtension(path).toLowerCase(Locale.US));
        loadFileThumbnail(path, mime == null ? "" : mime, view);
    }

    /**
     * A file row: the type icon, the extension as label, and a thumbnail for images and videos
     * (hidden for the other files).
     */
    public void loadThumbnail(ImageView typeIcon, ImageView thumb, String ext, TextView typeLabel, String mime, String path) {
        typeIcon.setImageResource(iconFor(mime));
        typeLabel.setText(ext == null ? "" : ext.toUpperCase(Locale.US));
        // Any other type has its pending load cancelled and the thumbnail set to GONE, so the view
        // takes no room in the row.
        if (mime.startsWith("image/") || mime.startsWith("video/")) {
            thumb.setVisibility(View.VISIBLE);
            loadFileThumbnail(path, mime, thumb);
        } else {
            picasso.cancelRequest(thumb);
            thumb.setVisibility(View.GONE);
        }
    }

    /** Same as loadCover, for the widgets. */
    public Bitmap getArtwork(String artist, String albumId) {
        return loadCover(artist, albumId);
    }

    /** The album's cover at once (cached), or null when there is none. */
    public Bitmap loadCover(String artist, String albumId) {
        // An empty id returns null without touching the cache, and so does an id that is not a
        // number.
        if (TextUtils.isEmpty(albumId)) return null;
        Bitmap cover = covers.get(albumId);
        if (cover == null) {
            try {
                // A cache miss queries the media store and decodes the file on the calling thread.
                cover = AlbumArtHelper.getAlbumArt(context, Long.parseLong(albumId), COVER_SIZE, COVER_SIZE);
            } catch (NumberFormatException e) {
                return null;
            }
            if (cover != null) covers.put(albumId, cover);
        }
        return cover;
    }

    private void loadFileThumbnail(String path, String mime, ImageView view) {
        // An image with an empty path is not loaded; it drops to the last branch, where iconFor
        // gives ic_photos.
        if (mime.startsWith("image/") && !TextUtils.isEmpty(path)) {
            picasso.load(new File(path)).placeholder(R.drawable.ic_photos).error(R.drawable.ic_photos)
                    .fit().centerCrop().into(view);
        } else if (mime.startsWith("video/")) {
            loadVideoThumbnail(path, view);
        } else {
            picasso.cancelRequest(view);
            view.setImageResource(iconFor(mime));
        }
    }

    private static int iconFor(String mime) {
        // Only the prefix counts, so "video/mp4" and "video/webm" both give ic_video, while ""
        // gives ic_file_empty.
        if (mime == null) return R.drawable.ic_file_empty;
        if (mime.startsWith("video/")) return R.drawable.ic_video;
        if (mime.startsWith("audio/")) return R.drawable.ic_song;
        if (mime.startsWith("image/")) return R.drawable.ic_photos;
        return R.drawable.ic_file_empty;
    }
}

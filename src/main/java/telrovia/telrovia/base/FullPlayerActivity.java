/*
 * Shows full-size cover art for the current track in the full player. updateCover calls loadCover,
 * which first checks an LRU memory cache and skips keys whose load is already running. Otherwise
 * it runs a job on a single background thread. The job tries on-device album art for a numeric
 * album id and falls back to downloading the album URL scaled to 800x800. Results are posted back
 * to the main thread, which clears the key from loadingSet and shows the bitmap only if that item
 * is still the current track.
 */
package telrovia.telrovia.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import telrovia.telrovia.R;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.player_music.PlaybackState;
import telrovia.telrovia.utils.AlbumArtHelper;
import telrovia.telrovia.utils.UrlUtils;

public class FullPlayerActivity extends PlayerBarActivity {

    private ProgressBar progressBar;
    /**
     * Keyed by the hash of album URL plus album id; null until onCreate builds it and again after
     * onDestroy.
     */
    private LruCache<Long, Bitmap> bitmapCache;
    /**
     * Keys with a load in flight. It is added to in loadCover and removed only in runnables posted
     * to the handler, so it is touched on the main thread.
     */
    private Set<Long> loadingSet = new HashSet<Long>();
    private ExecutorService executor;
    private Handler handler = new Handler();

    /**
     * Gives "" when there is no queue or no current track, so a finished load is shown only if its
     * item's id is also empty.
     */
    private String currentItemId() {
        PlaybackState s = getPlayer().getPlayQueue();
        if (s != null) {
            MediaItem currentItem = s.getCurrentTrack();
            if (currentItem != null)
                return currentItem.getId();
        }
        return "";
    }

    public Bitmap getCachedCover(long key) {
        return bitmapCache != null ? bitmapCache.get(key) : null;
    }

    public void cacheCover(long key, Bitmap icon) {
        if (bitmapCache != null && icon != null)
            bitmapCache.put(key, icon);
    }

    @Override
    protected void updateCover(MediaItem item) {
        loadCover(item);
    }

    private void loadCover(final MediaItem item) {
        Log.i("FullPlayerActivity", "loadCover");

        songImage.setImageBitmap(null);
        progressBar.setVisibility(View.VISIBLE);

        final String albumId = item.getAlbumId();
        final String url = item.getAlbum();
        // String hashCode is an int widened to long, so different URL and id pairs can collide and
        // share a cover. A null part becomes "null": url null with albumId "12" hashes "null12".
        final long cacheKey = (url + albumId).hashCode();

        // load cover from cache if exist
        Bitmap b = getCachedCover(cacheKey);
        // A cache hit hides the spinner and shows the bitmap at once, with no background work.
        if (b != null) {
            Log.i("FullPlayerActivity", "from cach big cover");
            progressBar.setVisibility(View.GONE);
            songImage.setImageBitmap(b);
            return;
        }
        // A repeat request while that key is loading returns with the image cleared and the
        // spinner showing; the running load fills them in if the item is still current.
        if(loadingSet.contains(cacheKey)){
            Log.i("FullPlayerActivity","mLoadingSet");
            return;
        }
        // load cover from the device, falling back to the remote url
        loadingSet.add(cacheKey);
        final FullPlayerActivity activity = this;
        // The executor has one thread, so cover loads run one at a time in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An album id that is not a number (a remote item's) has no cover on the device,
                // so only the remote url is tried.
                Bitmap bm = albumId != null && albumId.matches("\\d+")
                        ? AlbumArtHelper.getAlbumArt(FullPlayerActivity.this, Long.valueOf(albumId), 800, 800) : null;
                // loadRemoteCover runs synchronously on this executor thread, so the network read
                // stays off the main thread.
                if (bm == null) {
                    loadRemoteCover(activity, item, url, cacheKey);
                    return;
                }
                // A local result is cached even if the track changes before it is shown.
                cacheCover(cacheKey, bm);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The key is removed whether or not the result is shown, so a later
                        // request for it can load again.
                        loadingSet.remove(cacheKey);

                        // A result for a track that is no longer current is not drawn, so a slow
                        // load cannot overwrite a newer cover.
                        if (item.getId().equals(currentItemId())) {
                            progressBar.setVisibility(View.GONE);
                            songImage.setImageBitmap(bm);
                        }
                        Log.i("FullPlayerActivity", "from execute local");
                    }
                });
            }
        });
    }

    /**
     * Runs on the executor thread; any failure leaves the bitmap null, and the image is cleared if
     * the item is still current.
     */
    private void loadRemoteCover(final FullPlayerActivity activity, final MediaItem item, final String url, final long cacheKey) {
        String resolvedUrl = UrlUtils.resolveUrl(url);
        InputStream in = null;
        Bitmap b = null;
        try {
            URL u = new URL(resolvedUrl);

            in = u.openConnection().getInputStream();
            b = BitmapFactory.decodeStream(in);
            if (b != null) {
                // The image is stretched to 800x800 whatever its aspect ratio. At 4 bytes per
                // pixel that is 2,560,000 bytes, so about three covers fit in the cache.
                b = Bitmap.createScaledBitmap(b, 800, 800, true);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        final Bitmap finalBitmap = b;
        if (activity != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingSet.remove(cacheKey);

                    if (item.getId().equals(currentItemId())) {
                        progressBar.setVisibility(View.GONE);
                        if (finalBitmap != null) {
                            Log.i("FullPlayerActivity", "from execute remote");
                            songImage.setImageBitmap(finalBitmap);
                            // Unlike the local path, a downloaded cover is cached only when it is
                            // shown.
                            cacheCover(cacheKey, finalBitmap);
                        } else {
                            songImage.setImageBitmap(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the executor is created before super.onCreate runs. bitmapCache is
        // created after it, and the null checks in getCachedCover and cacheCover cover a load
        // before that point.
        setContentView(R.layout.activity_full_player);
        executor = Executors.newSingleThreadExecutor();
        super.onCreate(savedInstanceState);

        progressBar = (ProgressBar) findViewById(R.id.loaderBar);

        // Each entry counts its bitmap's bytes, so the limit is 8 MB.
        bitmapCache = new LruCache<Long, Bitmap>(8 * (1024 * 1024)) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                return value.getByteCount();
            }
        };

        // Removes any click listener the base class may have set on the cover image.
        songImage.setOnClickListener(null);
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullPlayerActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
        bitmapCache.evictAll();
        // With the cache nulled, a cacheCover call from a task that is still finishing is skipped
        // by its null check.
        bitmapCache = null;
    }

}

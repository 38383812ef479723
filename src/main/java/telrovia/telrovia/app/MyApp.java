/*
 * Application class that builds the app-wide helpers when the process starts and hands them out
 * through a static instance. initialize loads settings, theme, the album-art helper and the image
 * loader, and publishes the instance. It then fills an album cache on a background thread, sets up
 * an analytics tracker and copies viewer flags into AppConfig. It also keeps a current tag, a set
 * of active item tags, the current music track and a lazily created MusicPlayer.
 */
package telrovia.telrovia.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import telrovia.telrovia.base.AppConfig;
import telrovia.telrovia.loader.AlbumLoader;
import telrovia.telrovia.utils.AlbumArtHelper;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.player_music.MusicPlayer;
import telrovia.telrovia.player_music.MusicTrack;
import telrovia.telrovia.player_music.MyPlayerService;

public class MyApp extends Application {

    private GoogleAnalytics analytics;
    private Tracker tracker;
    private static MyApp instance;
    private volatile MusicPlayer musicPlayer;
    private ImageLoader imageLoader;
    /**
     * Written by the loader thread; volatile, so other threads see the finished map as soon as the
     * reference is set.
     */
    private volatile HashMap<String, String> cache;
    private volatile String currentTag = "";
    /**
     * Used as a concurrent set of tags; the values are always empty strings.
     */
    private ConcurrentHashMap<String, String> activeItems = new ConcurrentHashMap<>();

    private MusicTrack currentTrack;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    private void initialize() {
        // Settings load before anything else, so their static fields hold stored values from here
        // on.
        AppSettings.instance.loadSettings(this);
        ThemeManager.init(this);
        AlbumArtHelper.init(this);
        imageLoader = new ImageLoader(this);
        // Set after settings, theme, art helper and image loader are built, so callers of
        // getInstance find them ready.
        instance = this;
        if (cache == null || cache.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cache = AlbumLoader.load(MyApp.this);
                }
            }).start();
        }

        analytics = GoogleAnalytics.getInstance(this);
        //Interval time for dispatching hits, in second(s)
        analytics.setLocalDispatchPeriod(1800);

        //Create new tracker (empty tracking ID)
        tracker = analytics.newTracker("");

        //Report uncaught exceptions
        tracker.enableExceptionReporting(true);

        //Collect the advertising ID
        tracker.enableAdvertisingIdCollection(true);

        //Track activity
        tracker.enableAutoActivityTracking(true);

        // AppConfig
        SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once at start, defaulting to true when unset; the player bar defaults to hidden.
        AppConfig.imageEnabled = settingPreferences.getBoolean("main_image_viewer", true);
        AppConfig.videoEnabled = settingPreferences.getBoolean("main_video_viewer", true);
        AppConfig.autoPlayNext = settingPreferences.getBoolean("switch_to_next_video", true);

        AppConfig.playerBarVisible = settingPreferences.getBoolean("settings_playbar_visible", false);
    }

    public HashMap<String, String> getCache() {
        // Until the background load finishes, each call returns a new empty map that is not kept,
        // so entries put into it are not seen by later calls.
        return cache == null ? new HashMap<String, String>() : cache;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public boolean isCurrentTag(String tag) {
        // The argument must not be null; the current tag starts as an empty string.
        return tag.equals(this.currentTag);
    }

    public void clearActiveItems() {
        activeItems.clear();
    }

    public boolean hasActiveItem(String tag) {
        return activeItems.containsKey(tag);
    }

    public void addActiveItem(String tag) {
        // putIfAbsent leaves an existing entry untouched, so adding a tag twice does no harm.
        activeItems.putIfAbsent(tag, "");
    }

    public void removeActiveItem(String tag) {
        activeItems.remove(tag);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public MusicPlayer getMusicPlayer() {
        // Created on the first request and reused afterwards.
        if (musicPlayer == null) {
            this.musicPlayer = new MusicPlayer();
        }
        return musicPlayer;
    }

    public MusicTrack getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(MusicTrack mt) {
        this.currentTrack = mt;
        // The player's own listener stays the service's relay; a running service forwards to mt,
        // and a service started later reads getCurrentTrack in its onCreate.
        if (MyPlayerService.instance != null) MyPlayerService.instance.setCallback(mt);
    }
}

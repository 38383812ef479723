/*
 * Keeps user settings in static fields that mirror the default SharedPreferences, so any class can
 * read them without a Context. loadSettings fills every settings field from its stored key or a
 * default, and MyApp.initialize calls it first. Each setter first updates its static field, then
 * commits the new value under the same key that loadSettings reads. The setters are instance
 * methods reached through the single instance field, while the two volumes are private and read
 * through static getters.
 */
package telrovia.telrovia.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
    /**
     * Defaults to true when the key was never saved.
     */
    public static boolean stopMusicWhenOpenVideo ;
    /**
     * Player volume, 100 when never saved; it is changed only through setVolume, so memory and
     * storage stay in step.
     */
    private static int volume;
    private static int videoVolume;
    public static boolean portraitModeOff;
    public static boolean sleepModeOff;
    /**
     * Layout choices are stored as plain ints whose meaning is set by the screens that read them.
     */
    public static int artistAlbumLayout;
    public static int musicLayout;
    public static int videoLayout;
    public static int imageLayout;
    public static int filesLayout;
    public static int folderLayout;
    public static int musicSortPosition;
    public static int videoSortPosition;
    public static int imageSortPosition;
    public static int folderSortPosition;
    public static int filesSortPosition;
    /**
     * The only instance, since the constructor is private; the setters and loadSettings are
     * reached through it.
     */
    public static AppSettings instance = new AppSettings();

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private AppSettings() {
    }

    public static int getVolume() {
        return volume;
    }

    public static int getVideoVolume() {
        return videoVolume;
    }

    public void setVolume(Context context, int volume) {
        AppSettings.volume = volume;
        // commit writes synchronously on the calling thread, unlike apply, so the value is stored
        // before this method returns.
        getPreferences(context.getApplicationContext()).edit().putInt("player_volum", volume).commit();
    }
    public void  setStopMusicWhenOpenVideo(Activity activity,boolean stop){
        stopMusicWhenOpenVideo=stop;
        getPreferences(activity.getApplicationContext()).edit().putBoolean("stop_play_music_when_open_video", stop).commit();
    }

    public void setVideoVolume(Context context, int volume) {
        AppSettings.videoVolume = volume;
        getPreferences(context.getApplicationContext()).edit().putInt("player_volum_video", volume).commit();
    }

    public void setPortraitModeOff(Context context, Boolean portraitModeOffFlag) {
        AppSettings.portraitModeOff = portraitModeOffFlag;
        getPreferences(context.getApplicationContext()).edit().putBoolean("portrait_mode_off", portraitModeOffFlag).commit();
    }

    public void setSleepModeOff(Context context, Boolean state) {
        AppSettings.sleepModeOff = state;
        getPreferences(context.getApplicationContext()).edit().putBoolean("sleep_mode_off", state).commit();
    }

    public void setArtistAlbumLayout(Activity activity, int layout) {
        AppSettings.artistAlbumLayout = layout;
        // Passing the activity reaches the same default preferences file as the application
        // context used by the volume setters, because that file is chosen per package.
        getPreferences(activity).edit().putInt("pref_layout_artist_album", layout).commit();
    }

    public void setMusicLayout(Activity activity, int layout) {
        AppSettings.musicLayout = layout;
        getPreferences(activity).edit().putInt("pref_layout_music", layout).commit();
    }
    public void setVideoLayout(Activity activity, int layout) {
        AppSettings.videoLayout = layout;
        getPreferences(activity).edit().putInt("pref_layout_video", layout).commit();
    }
    public void setImageLayout(Activity activity, int layout) {
        AppSettings.imageLayout = layout;
        getPreferences(activity).edit().putInt("pref_layout_image", layout).commit();
    }
    public void setFolderLayout(Activity activity, int layout) {
        AppSettings.folderLayout = layout;
        getPreferences(activity).edit().putInt("pref_layout_folders", layout).commit();
    }

    public void loadSettings(MyApp myApp) {
        portraitModeOff = getPreferences(myApp).getBoolean("portrait_mode_off", false);
        sleepModeOff = getPreferences(myApp).getBoolean("sleep_mode_off", false);
        stopMusicWhenOpenVideo=getPreferences(myApp).getBoolean("stop_play_music_when_open_video", true);
        // Volumes default to 100. Every layout defaults to 0 except the image layout, which
        // defaults to 1.
        volume = getPreferences(myApp).getInt("player_volum", 100);
        videoVolume = getPreferences(myApp).getInt("player_volum_video", 100);
        artistAlbumLayout = getPreferences(myApp).getInt("pref_layout_artist_album", 0);
        musicLayout = getPreferences(myApp).getInt("pref_layout_music", 0);
        videoLayout = getPreferences(myApp).getInt("pref_layout_video", 0);
        imageLayout = getPreferences(myApp).getInt("pref_layout_image", 1);
        filesLayout = getPreferences(myApp).getInt("pref_layout_files", 0);
        folderLayout = getPreferences(myApp).getInt("pref_layout_folders", 0);
        // Each key here must match its setter's key exactly, for example sort_position_music; a
        // mismatch would load the default on every start.
        musicSortPosition = getPreferences(myApp).getInt("sort_position_music", 0);
        videoSortPosition = getPreferences(myApp).getInt("sort_position_video", 0);
        imageSortPosition = getPreferences(myApp).getInt("sort_position_image", 0);
        filesSortPosition =getPreferences(myApp).getInt("sort_position_files", 0);
        folderSortPosition = getPreferences(myApp).getInt("sort_position_folder", 0);
        getPreferences(myApp).getInt("take_pictures_menu_position", 1);

    }

    public void setMusicSortPosition(Activity activity, int position) {
        // The in-memory value changes before the write, so readers see it even when commit returns
        // false.
        musicSortPosition = position;
        getPreferences(activity).edit().putInt("sort_position_music", position).commit();
    }

    public void setVideoSortPosition(Activity activity, int position) {
        videoSortPosition = position;
        getPreferences(activity).edit().putInt("sort_position_video", position).commit();
    }

    public void setImageSortPosition(Activity activity, int position) {
        imageSortPosition = position;
        getPreferences(activity).edit().putInt("sort_position_image", position).commit();
    }

    public void setFolderSortPosition(Activity activity, int position) {
        folderSortPosition = position;
        getPreferences(activity).edit().putInt("sort_position_folder", position).commit();
    }

}

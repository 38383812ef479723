/*
 * Holds theme colours and drawable ids in static fields, so adapters and player screens can read
 * them without resources at hand. applyTheme, run from init at startup, fills them: colours are
 * resolved to ARGB ints, while icons stay as resource ids for setImageResource. The stored theme
 * number is read and logged, but every assignment below is the same whatever its value.
 */
package telrovia.telrovia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import telrovia.telrovia.R;

public class ThemeManager {
    public static int theme;
    public static int blackColor;
    public static int whiteColor;
    public static int accentColor;
    public static int shuffleActiveIcon;
    public static int repeatActiveIcon;
    public static int playIcon;
    public static int pauseIcon;
    public static int stopIcon;
    public static int prevIcon;
    public static int nextIcon;
    public static int scrubberProgress;
    public static int scrubberControl;
    public static int shuffleIcon;
    public static int repeatIcon;

    public static int soundIcon;
    public static int soundOffIcon;
    public static int playlistIcon;
    public static int menuIcon;
    public static int menuWhiteIcon;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The background of a selected row: the accent colour at 40% opacity, so the row's text stays
     * readable.
     */
    public static int selectedRowColor() {
        // Example: an accent of 0xFF2196F3 keeps 0x2196F3 and takes alpha 0x66, giving 0x662196F3,
        // where 0x66 is 102 of 255. Before applyTheme runs, accentColor is 0 and the result is
        // translucent black.
        return (accentColor & 0x00FFFFFF) | 0x66000000;
    }

    public static void init(MyApp myApp) {
        applyTheme(myApp);
        Log.i("MyTheme", "" + theme);
    }

    public static void applyTheme(Context context) {
        // The theme number defaults to 1 when no choice was saved.
        theme = ThemeManager.getPreferences(context).getInt("theme", 1);
        Resources res = context.getResources();
            shuffleActiveIcon = R.drawable.ic_shuffle_active_white;
            repeatActiveIcon = R.drawable.ic_repeat_active_white;
            blackColor = res.getColor(R.color.black);
            whiteColor = res.getColor(R.color.white);
            accentColor = res.getColor(R.color.accent);
            playIcon = R.drawable.ic_play_blue;
            pauseIcon = R.drawable.ic_pause_blue;
            stopIcon = R.drawable.ic_stop_blue;
            prevIcon = R.drawable.ic_prev_blue;
            nextIcon = R.drawable.ic_next_blue;
            shuffleIcon = R.drawable.ic_shuffle_blue;
            repeatIcon = R.drawable.ic_repeat_blue;
            soundIcon = R.drawable.ic_sound_blue;
            soundOffIcon = R.drawable.ic_sound_off_blue;
            playlistIcon = R.drawable.ic_playlist_blue;
            menuIcon = R.drawable.ic_menu_blue;
            menuWhiteIcon = R.drawable.ic_menu_white;
            scrubberProgress = R.drawable.blue_scrubber_progress_horizontal_holo_light;
            scrubberControl = R.drawable.blue_scrubber_control_selector_holo_light;
    }
}

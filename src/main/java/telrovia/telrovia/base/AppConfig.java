package telrovia.telrovia.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import telrovia.telrovia.R;

/**
 * Base activity of the app's screens. The static flags mirror the settings that MyApp loads at
 * start; a section is shown in R.id.main with replaceFragment.
 */
public class AppConfig extends Activity {
    /**
     * settings_playbar_visible: the main layouts with the player bar always shown.
     */
    public static boolean playerBarVisible;
    /**
     * main_video_viewer: videos open in the app's own player instead of another app.
     */
    public static boolean videoEnabled;
    /**
     * main_image_viewer: images open in the app's own pager instead of another app.
     */
    public static boolean imageEnabled;
    /**
     * switch_to_next_video: the video player goes on with the next video of its list.
     */
    public static boolean autoPlayNext;

    /**
     * Shows a section in R.id.main without a back-stack entry. The list of the old section
     * lives in its R.id.conteiner at activity level, so it goes with it, together with a folder
     * list pushed on the back stack.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        // The pop is immediate, so the list it restores is already back in R.id.conteiner when
        // looked up below.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // replace only touches R.id.main, so the list in R.id.conteiner is removed explicitly.
        Fragment child = fm.findFragmentById(R.id.conteiner);
        if (child != null) {
            transaction.remove(child);
        }
        transaction.replace(R.id.main, fragment).commit();
    }
}

/*
 * Switches sections through the header's menu dialog and checks which fragment fills the main
 * container, the MDATA preference, and a text that the section shows. One clip and one song are
 * installed. The Favorites and Apps choices leave MDATA as it was, so only Video, Music and
 * Folders are remembered. The second test switches quickly between sections while background
 * loading is still pending, and expects the last choice to stay shown.
 */
package telrovia.telrovia;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import telrovia.telrovia.base.ChooseAppActivity;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.favorite.FavoriteFragment;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.music.MusicFragment;
import telrovia.telrovia.videolist.VideoCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.menu;

/** The header's menu button switches sections; Videos, Music and Folders are kept in MDATA. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void menuButtonSwitchesSectionsAndKeepsStartScreen() {
        // Installs one clip and one song, which appear as "clip" and "One".
        TestMedia.installClipAndSong(tmp.getRoot());
        MainActivity activity = TestMedia.launch().get();

        menu(activity, "Music");
        // Trace of MDATA: Music sets 2 and Folders sets 3. Favorites keeps that 3, so it is not
        // stored.
        assertSection(activity, MusicFragment.class, 2, "One");
        menu(activity, "Folders");
        assertSection(activity, MainFoldersFragment.class, 3, "Movies");
        menu(activity, "Favorites");
        assertSection(activity, FavoriteFragment.class, 3, null);

        menu(activity, "Apps");
        // Apps starts ChooseAppActivity over the app, and the Favorites fragment stays in the
        // container.
        TestMedia.start(activity, ChooseAppActivity.class);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof FavoriteFragment);

        menu(activity, "Video");
        assertSection(activity, VideoCategoryFragment.class, 1, "clip");
    }

    @Test
    public void videosLeftBeforeTheirCategoriesLoadStayQuiet() {
        TestMedia.installClipAndSong(tmp.getRoot());
        MainActivity activity = TestMedia.launch().get();
        menu(activity, "Music");
        // Video, and Music again at once, while the video categories are still loading.
        for (String section : new String[]{"Video", "Music"}) {
            activity.findViewById(R.id.menuButton).performClick();
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Each choice idles only the main looper, so the video categories have not finished
            // loading when Music is chosen again.
            dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(section));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Finishing the pending work must not replace Music or change MDATA.
        TestMedia.settle();
        assertSection(activity, MusicFragment.class, 2, "One");
    }

    private static void assertSection(MainActivity activity, Class<? extends Fragment> section,
            int mdata, String shownText) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main);
        assertEquals(section, shown.getClass());
        // Reads MDATA with a default of 1, which is also the value that Video stores.
        assertEquals(mdata, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MDATA", 1));
        if (shownText != null) {
            assertTrue(TestMedia.texts(activity.findViewById(R.id.conteiner)).contains(shownText));
        }
    }
}

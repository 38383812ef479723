package telrovia.telrovia;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import telrovia.telrovia.base.ChooseAppActivity;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.favorite.FavoriteFragment;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.music.MusicFragment;
import telrovia.telrovia.videolist.VideoCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the header's menu button switches sections; Videos, Music and Folders are kept in MDATA. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void menuButtonSwitchesSectionsAndKeepsStartScreen() {
        TestMedia.folder(new File(tmp.getRoot(), "Movies")).video("clip.mp4", 60000, 640, 360).write();
        TestMedia.folder(new File(tmp.getRoot(), "Music"))
                .song("one.mp3", "One", "Artist", "Album", "Rock", 180000).write();
        TestMedia.install(tmp.getRoot());
        MainActivity activity = TestMedia.launch().get();

        open(activity, "Music");
        assertSection(activity, MusicFragment.class, 2, "One");
        open(activity, "Folders");
        assertSection(activity, MainFoldersFragment.class, 3, "Movies");
        open(activity, "Favorites");
        assertSection(activity, FavoriteFragment.class, 3, null);

        open(activity, "Apps");
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertNotNull(apps);
        assertEquals(ChooseAppActivity.class.getName(), apps.getComponent().getClassName());
        Robolectric.buildActivity(ChooseAppActivity.class, apps).setup();
        TestMedia.settle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof FavoriteFragment);

        open(activity, "Video");
        assertSection(activity, VideoCategoryFragment.class, 1, "clip");
    }

    /** Taps the header's menu button and the named entry of the menu it opens. */
    static void open(MainActivity activity, String entry) {
        activity.findViewById(R.id.menuButton).performClick();
        TestMedia.settle();
        clickItem(ShadowAlertDialog.getLatestAlertDialog(), entry);
    }

    /** Clicks the entry with this label of a plain list dialog. */
    static void clickItem(AlertDialog dialog, String label) {
        assertTrue(dialog.isShowing());
        CharSequence[] items = shadowOf(dialog).getItems();
        int index = Arrays.asList(items).indexOf(label);
        assertTrue(label + " not in " + Arrays.toString(items), index >= 0);
        shadowOf(dialog).clickOnItem(index);
        TestMedia.settle();
    }

    private static void assertSection(MainActivity activity, Class<? extends Fragment> section,
            int mdata, String shownText) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main);
        assertEquals(section, shown.getClass());
        assertEquals(mdata, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MDATA", 1));
        if (shownText != null) {
            assertTrue(StartTest.texts(activity.findViewById(R.id.conteiner)).contains(shownText));
        }
    }
}

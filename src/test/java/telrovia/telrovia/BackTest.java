/*
 * Builds two folders, each holding one video, in a temporary root, starts MainActivity on them,
 * and presses Back four times from a state with a search and a selection open. Each press is
 * checked to undo exactly one layer: the selection, then the search, then the opened folder, and
 * only then to finish the activity.
 */
package telrovia.telrovia;

import android.app.Fragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.folders.FoldersFragment;
import telrovia.telrovia.folders.VideoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.*;

/** BaseFragment's Back: it closes a selection, then a search, then an opened folder, then the app. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backClosesSelectionThenSearchThenFolderThenLeaves() {
        folder(new File(tmp.getRoot(), "Movies")).video("holiday.mp4", 60000, 640, 360).write();
        folder(new File(tmp.getRoot(), "Clips")).video("zebra.mp4", 60000, 640, 360).write();
        install(tmp.getRoot());
        // The preference is written with commit() before launch, so the activity already sees it
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("MDATA", 3).commit();
        MainActivity activity = launch().get();
        EditText search = (EditText) activity.findViewById(R.id.searchField);

        activity.findViewById(R.id.searchButton).performClick();
        search.setText("i");
        settle();
        FoldersFragment folders = (FoldersFragment) child(activity);
        // The test takes whichever folder is listed first, so it does not depend on the sort order
        // or on which folders match the search.
        String folder = titles(list(activity)).get(0);
        select(activity, folder);
        assertTrue(folders.getFolderAdapter().isSelectionMode());

        // The first Back ends only the selection; the search field stays on screen.
        activity.onBackPressed();
        assertFalse(folders.getFolderAdapter().isSelectionMode());
        assertTrue(search.isShown());

        // The second Back closes the search and brings back the spinner layout without finishing
        // the activity.
        activity.onBackPressed();
        settle();
        assertFalse(search.isShown());
        assertTrue(activity.findViewById(R.id.spinnerLayout).isShown());
        assertFalse(activity.isFinishing());

        // Opening a folder swaps the child fragment for a VideoListFragment and puts the folder's
        // name in the header logo.
        tap(list(activity), folder);
        assertTrue(child(activity) instanceof VideoListFragment);
        assertEquals(folder, text(activity, R.id.logo));

        activity.onBackPressed();
        settle();
        assertTrue(child(activity) instanceof FoldersFragment);
        assertTrue(activity.findViewById(R.id.spinnerLayout).isShown());
        assertFalse(activity.isFinishing());

        // With nothing left to close, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The fragment currently shown in the R.id.conteiner container.
     */
    private static Fragment child(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.conteiner);
    }
}

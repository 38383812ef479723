package telrovia.telrovia;

import android.app.Fragment;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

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

/** BaseFragment's Back: it closes a selection, then a search, then an opened folder, then the app. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backClosesSelectionThenSearchThenFolderThenLeaves() {
        TestMedia.folder(new File(tmp.getRoot(), "Movies")).video("holiday.mp4", 60000, 640, 360).write();
        TestMedia.folder(new File(tmp.getRoot(), "Clips")).video("zebra.mp4", 60000, 640, 360).write();
        TestMedia.install(tmp.getRoot());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("MDATA", 3).commit();
        MainActivity activity = TestMedia.launch().get();
        EditText search = (EditText) activity.findViewById(R.id.searchField);

        activity.findViewById(R.id.searchButton).performClick();
        search.setText("i");
        TestMedia.settle();
        FoldersFragment folders = (FoldersFragment) child(activity);
        AbsListView list = (AbsListView) folders.getView().findViewById(R.id.grid);
        // A long press: the long click starts the selection, the click that ends it selects the row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(folders.getFolderAdapter().isSelectionMode());

        activity.onBackPressed();
        assertFalse(folders.getFolderAdapter().isSelectionMode());
        assertTrue(search.isShown());

        activity.onBackPressed();
        TestMedia.settle();
        assertFalse(search.isShown());
        assertTrue(activity.findViewById(R.id.spinnerLayout).isShown());
        assertFalse(activity.isFinishing());

        String folder = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestMedia.settle();
        assertTrue(child(activity) instanceof VideoListFragment);
        assertEquals(folder, ((TextView) activity.findViewById(R.id.logo)).getText().toString());

        activity.onBackPressed();
        TestMedia.settle();
        assertTrue(child(activity) instanceof FoldersFragment);
        assertTrue(activity.findViewById(R.id.spinnerLayout).isShown());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Fragment child(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.conteiner);
    }
}

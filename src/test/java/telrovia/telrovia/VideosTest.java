package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.base.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: the Videos section's categories, the list of the chosen one, and its sort order. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void categoriesListTheirVideosInTheChosenOrder() {
        TestMedia.folder(new File(tmp.getRoot(), "Movies"))
                .video("holiday.mp4", 120000, 640, 360).video("birthday.mp4", 30000, 640, 360).write();
        TestMedia.folder(new File(tmp.getRoot(), "Clips")).video("zebra.mp4", 60000, 640, 360).write();
        TestMedia.install(tmp.getRoot());
        MainActivity activity = TestMedia.launch().get();

        Spinner categories = (Spinner) activity.findViewById(R.id.spinnerType);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getCount(); i++) {
            names.add(String.valueOf(categories.getItemAtPosition(i)));
        }
        assertEquals(Arrays.asList("All videos", "Clips", "Movies"), names);
        assertEquals(Arrays.asList("birthday", "holiday", "zebra"), titles(activity));

        categories.setSelection(1);
        TestMedia.settle();
        assertEquals(Arrays.asList("zebra"), titles(activity));
        categories.setSelection(2);
        TestMedia.settle();
        assertEquals(Arrays.asList("birthday", "holiday"), titles(activity));

        SectionsTest.open(activity, "Sort");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView orders = (ListView) dialog.findViewById(R.id.grid);
        int zToA = indexOf(orders.getAdapter(), "Title (Z to A)");
        orders.performItemClick(null, zToA, zToA);
        TestMedia.settle();
        assertEquals(Arrays.asList("holiday", "birthday"), titles(activity));
        assertEquals(zToA, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("sort_position_video", 0));
    }

    private static int indexOf(ListAdapter adapter, String label) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(label + " is not a sort entry");
    }

    /** The titles of the video list's rows, top to bottom. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        AbsListView list = (AbsListView) activity.findViewById(R.id.conteiner).findViewById(R.id.grid);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}

/*
 * Checks under Robolectric that the Videos section offers All videos plus one category per folder,
 * that each category shows its own videos in title order, and that a chosen sort order is applied
 * and saved.
 */
package telrovia.telrovia;

import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import telrovia.telrovia.base.MainActivity;

import static org.junit.Assert.assertEquals;
import static telrovia.telrovia.TestMedia.*;

/** The Videos section's categories, the list of the chosen one, and its sort order. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void categoriesListTheirVideosInTheChosenOrder() {
        folder(new File(tmp.getRoot(), "Movies"))
                .video("holiday.mp4", 120000, 640, 360).video("birthday.mp4", 30000, 640, 360).write();
        // Two folders give two categories: Movies with two videos and Clips with one.
        folder(new File(tmp.getRoot(), "Clips")).video("zebra.mp4", 60000, 640, 360).write();
        install(tmp.getRoot());
        MainActivity activity = launch().get();

        // All videos comes first, then the folders in name order.
        assertEquals(Arrays.asList("All videos", "Clips", "Movies"),
                items((Spinner) activity.findViewById(R.id.spinnerType)));
        assertEquals(Arrays.asList("birthday", "holiday", "zebra"), titles(list(activity)));

        // Position 1 is Clips and position 2 is Movies, as in the list checked above.
        choose(activity, R.id.spinnerType, 1);
        assertEquals(Arrays.asList("zebra"), titles(list(activity)));
        choose(activity, R.id.spinnerType, 2);
        assertEquals(Arrays.asList("birthday", "holiday"), titles(list(activity)));

        sort(activity, "Title (Z to A)");
        assertEquals(Arrays.asList("holiday", "birthday"), titles(list(activity)));
        // The chosen order is saved under sort_position_video as 1; the 0 given here is only the
        // value returned if the key were absent.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("sort_position_video", 0));
    }
}

/*
 * Writes four fake videos whose durations, dates and sizes each give a different order, launches
 * the app on them, then picks every entry of the video sort dialog in turn and checks the titles
 * of the shown rows against the order expected for that entry.
 */
package telrovia.telrovia;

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

/** BaseMediaFragment.getSortOrder: each entry of the video sort dialog orders the videos as it says. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachVideoSortEntryGivesItsOrder() {
        // Written (dated) in this order; a file's size grows with its name.
        folder(new File(tmp.getRoot(), "Movies"))
                .video("dolphin.mp4", 30000, 640, 360).video("blueberries.mp4", 10000, 640, 360)
                .video("apple.mp4", 40000, 640, 360).video("cat.mp4", 20000, 640, 360).write();
        // Scans only after write(), so the store sees all four files; each file holds 5 bytes plus
        // its name, so cat.mp4 has 12 bytes and blueberries.mp4 has 20.
        install(tmp.getRoot());
        MainActivity activity = launch().get();

        String[][] expected = {
                {"Title (A to Z)", "apple", "blueberries", "cat", "dolphin"},
                {"Title (Z to A)", "dolphin", "cat", "blueberries", "apple"},
                {"Duration (shortest first)", "blueberries", "cat", "dolphin", "apple"},
                {"Duration (longest first)", "apple", "dolphin", "cat", "blueberries"},
                {"Date added (oldest first)", "dolphin", "blueberries", "apple", "cat"},
                {"Date added (newest first)", "cat", "apple", "blueberries", "dolphin"},
                {"Size (smallest first)", "cat", "apple", "dolphin", "blueberries"},
                {"Size (largest first)", "blueberries", "dolphin", "apple", "cat"},
        };
        // Fails if the dialog gains or loses an entry that this table does not cover.
        assertEquals(expected.length, activity.getResources().getStringArray(R.array.entries_media_sort_video).length);
        for (String[] order : expected) {
            sort(activity, order[0]);
            // subList(1, 5) drops the label, which also serves as the failure message.
            assertEquals(order[0], Arrays.asList(order).subList(1, 5), titles(list(activity)));
        }
    }
}

package telrovia.telrovia;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.base.MainActivity;

import static org.junit.Assert.assertEquals;

/** BaseMediaFragment.getSortOrder: each entry of the video sort array orders the videos as it says. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachVideoSortEntryGivesItsOrder() throws Exception {
        // Written (dated) in this order; a file's size grows with its name.
        TestMedia.folder(new File(tmp.getRoot(), "Movies"))
                .video("dolphin.mp4", 30000, 640, 360).video("blueberries.mp4", 10000, 640, 360)
                .video("apple.mp4", 40000, 640, 360).video("cat.mp4", 20000, 640, 360).write();
        TestMedia.install(tmp.getRoot());
        MainActivity activity = TestMedia.launch().get();
        BaseMediaFragment list = (BaseMediaFragment) activity.getFragmentManager().findFragmentById(R.id.conteiner);
        Method getSortOrder = BaseMediaFragment.class.getDeclaredMethod("getSortOrder");
        getSortOrder.setAccessible(true);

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
        String[] entries = activity.getResources().getStringArray(R.array.entries_media_sort_video);
        assertEquals(expected.length, entries.length);
        for (int i = 0; i < entries.length; i++) {
            AppSettings.instance.setVideoSortPosition(activity, i);
            String order = (String) getSortOrder.invoke(list);
            assertEquals(expected[i][0], entries[i]);
            assertEquals(entries[i] + ": " + order,
                    Arrays.asList(expected[i]).subList(1, 5), titles(activity, order));
        }
    }

    private static List<String> titles(MainActivity activity, String order) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE}, null, null, order)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }
}

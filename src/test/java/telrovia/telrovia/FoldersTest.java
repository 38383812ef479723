/*
 * The first test drives the Folders section through FoldersSession, choosing spinner types,
 * sorting, searching, opening a folder and going back. The second test writes a small tree of
 * files, sets the static AppSettings.folderSortPosition, and calls the loader's loadInBackground
 * directly on the test thread. Because the sort position is shared static state, the second test
 * sets it before every load it checks.
 */
package telrovia.telrovia;

import android.content.AsyncTaskLoader;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.folders.FoldersLoader;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.*;

/**
 * The Folders section lists each type's folders, sorts and searches them, opens one and Back
 * returns;
 * and the rules of FoldersLoader: grouping by folder and the eight sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void foldersOfEachTypeSearchOpenAndBack() throws Exception {
        final FoldersSession s = new FoldersSession();

        s.type(0);
        // Each row is "name | count items, size". The zip is not counted, so Pictures shows only
        // its two images.
        assertEquals(Arrays.asList("Pictures | 2 items, 20 B", "Songs | 2 items, 24 B", "Videos | 1 items, 13 B"),
                rows(list(s.activity)));
        s.type(1);
        assertEquals(Arrays.asList("Songs | 2 items, 24 B"), rows(list(s.activity)));
        s.type(3);
        assertEquals(Arrays.asList("Pictures | 2 items, 20 B"), rows(list(s.activity)));
        s.type(2);
        assertEquals(Arrays.asList("Videos | 1 items, 13 B"), rows(list(s.activity)));

        s.type(0);
        // Sorting is checked on the all-files list, which is why type 0 is chosen again first.
        sort(s.activity, "Name (Z to A)");
        assertEquals("[Videos, Songs, Pictures]", titles(list(s.activity)).toString());

        s.activity.findViewById(R.id.searchButton).performClick();
        ((EditText) s.activity.findViewById(R.id.searchField)).setText("vid");
        // The filter applies as the text changes, so the test waits until only one row remains.
        settleUntil(() -> list(s.activity).getChildCount() == 1);
        assertEquals(Arrays.asList("Videos | 1 items, 13 B"), rows(list(s.activity)));

        tap(list(s.activity), "Videos");
        // Inside a folder, the header shows the folder's name and the type spinner is hidden.
        assertEquals("Videos", text(s.activity, R.id.logo));
        assertFalse(s.shown(R.id.spinnerLayout));
        assertEquals(1, list(s.activity).getChildCount());
        assertTrue(rows(list(s.activity)).get(0).startsWith("clip"));

        s.activity.onBackPressed();
        settle();
        assertFalse(s.activity.isFinishing());
        assertFalse(s.shown(R.id.logo));
        assertTrue(s.shown(R.id.spinnerLayout));
        // After Back, all three folders are listed again, so the "vid" filter no longer applies.
        assertEquals(3, list(s.activity).getChildCount());
    }

    /**
     * Each folder gets its own files' ids, size, name, path and type; the orders are those of the
     * sort dialog's entries: name, name length, date and size, each ascending then descending;
     * the media store's cursor is closed.
     */
    @Test
    public void loaderGroupsByFolderAndSortsEightWays() throws Exception {
        // zz holds two 30 B songs and a subfolder s with one 5 B song, aaaa holds 10 B, and mmm
        // holds a 100 B song and a 1000 B image.
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "zz/x.mp3"), 30);
        write(new File(root, "zz/y.mp3"), 30);
        write(new File(root, "zz/s/w.mp3"), 5);
        write(new File(root, "aaaa/x.mp3"), 10);
        write(new File(root, "mmm/x.mp3"), 100);
        write(new File(root, "mmm/y.jpg"), 1000);
        // The folder dates are set after all the writes, because writing into a folder changes its
        // modified time. From oldest to newest the order is mmm, aaaa, zz, s.
        new File(root, "mmm").setLastModified(1000000000000L);
        new File(root, "aaaa").setLastModified(1100000000000L);
        new File(root, "zz").setLastModified(1200000000000L);
        new File(root, "zz/s").setLastModified(1300000000000L);
        install(root);

        AppSettings.folderSortPosition = 0;
        List<Folder> folders = load(MediaType2.MUSIC);
        // s is listed as a folder of its own, and zz's size of 60 is 30 + 30, without s's 5 bytes.
        assertEquals("aaaa mmm s zz", names(folders));
        Folder zz = folders.get(3);
        assertEquals(new File(root, "zz").getPath(), zz.getPath());
        assertEquals(zz.getPath(), zz.getId());
        assertEquals(MediaType2.MUSIC, zz.getMediaType());
        assertEquals(60, zz.getSize());
        assertEquals(2, zz.getIds().split(",").length);
        assertEquals(zz.getIds(), zz.getOther());
        // Under ALL_TYPES the image counts too, so mmm at index 1 weighs 100 + 1000 = 1100.
        assertEquals(1100, load(MediaType2.ALL_TYPES).get(1).getSize());

        // The orders follow from the data. By name length, s(1) zz(2) mmm(3) aaaa(4). By date, mmm
        // aaaa zz s. By music size, s 5, aaaa 10, zz 60, mmm 100, with the image left out.
        String[] orders = {"aaaa mmm s zz", "zz s mmm aaaa", "s zz mmm aaaa", "aaaa mmm zz s",
                "mmm aaaa zz s", "s zz aaaa mmm", "s aaaa zz mmm", "mmm zz aaaa s"};
        for (int position = 0; position < orders.length; position++) {
            AppSettings.folderSortPosition = position;
            assertEquals("order " + position, orders[position], names(load(MediaType2.MUSIC)));
        }

        // Each load closes the media store's cursor.
        KeepingStore keeping = keep(root);
        load(MediaType2.ALL_TYPES);
        assertTrue(keeping.allClosed());
    }

    private static void write(File file, int bytes) throws Exception {
        // mkdirs creates any missing parents, such as zz and zz/s for w.mp3.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    private static List<Folder> load(MediaType2 type) {
        // The loader is cast in order to call loadInBackground synchronously, so no loader manager
        // or background thread is involved.
        return ((AsyncTaskLoader<ArrayList<Folder>>) FoldersLoader.createLoader(
                RuntimeEnvironment.getApplication(), type)).loadInBackground();
    }

    private static String names(List<Folder> folders) {
        StringBuilder names = new StringBuilder();
        for (Folder folder : folders) {
            // Names are joined with single spaces and no leading separator, for example "aaaa mmm
            // s zz".
            names.append(names.length() == 0 ? "" : " ").append(folder.getName());
        }
        return names.toString();
    }
}

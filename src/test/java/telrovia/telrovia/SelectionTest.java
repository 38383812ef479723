/*
 * Runs the header menu's actions on two selected images at a time and checks the files on disk and
 * the lists shown. Four images are written under external storage together with empty Backup and
 * Moved folders. The app then opens on the Pictures folder. act selects rows, picks the
 * destination folder, confirms, and waits for the action's toast, because the actions finish in
 * the background. The favorites test makes a Trip playlist of the four images, removes two after
 * confirmation, and moves the other two to Home.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.layout.MoveToOtherPlaylistBatchActivity;
import telrovia.telrovia.model.MediaType2;

import static org.junit.Assert.*;
import static telrovia.telrovia.TestMedia.*;

/**
 * Two selected images, and what the header's menu does with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SelectionTest {

    /**
     * Robolectric's external storage directory, which is fresh for each test.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private final File pictures = new File(storage, "Pictures");
    private final File backup = new File(storage, "Backup");
    private final File moved = new File(storage, "Moved");

    private MainActivity launchOnPictures() {
        folder(pictures).image("a.jpg", 800, 600).image("b.jpg", 800, 600)
                .image("c.jpg", 800, 600).image("d.jpg", 800, 600).write();
        // The destination folders must exist for the folder pick. With &&, Moved is only created
        // once Backup was.
        assertTrue(backup.mkdirs() && moved.mkdirs());
        install(pictures);
        return launch().get();
    }

    @Test
    public void selectionIsCopiedZippedMovedAndDeleted() throws Exception {
        MainActivity main = launchOnPictures();
        menu(main, main.getString(R.string.folders));
        choose(main, R.id.spinnerType, 3);
        tap(list(main), "Pictures");
        // The images are listed in the reverse of the order they were written.
        assertEquals(Arrays.asList("d", "c", "b", "a"), titles(list(main)));

        act(main, R.string.copy_to_folder, "Backup", R.string.copied_to_folder, "a", "b");
        assertTrue(new File(backup, "a.jpg").isFile() && new File(backup, "b.jpg").isFile());
        // A copy leaves the original in Pictures.
        assertTrue(new File(pictures, "a.jpg").isFile());

        act(main, R.string.zip_to_folder, "Backup", R.string.added_to_the_archive, "a", "b");
        File[] zips = backup.listFiles((dir, name) -> name.endsWith(".zip"));
        // The archive sits beside the copies in Backup, so it is found by its extension.
        assertEquals(1, zips.length);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), entries(zips[0]));

        act(main, R.string.move_to_folder, "Moved", R.string.transferred_to_folder, "c", "d");
        assertTrue(new File(moved, "c.jpg").isFile() && new File(moved, "d.jpg").isFile());
        // A move removes the originals from Pictures.
        assertFalse(new File(pictures, "c.jpg").exists() || new File(pictures, "d.jpg").exists());

        select(main, "a", "b");
        menu(main, main.getString(R.string.delete));
        confirm();
        // Once the files are gone the folders come back; Pictures no longer lists them.
        settleUntil(() -> row(list(main), "Pictures") != null);
        assertFalse(new File(pictures, "a.jpg").exists() || new File(pictures, "b.jpg").exists());
        tap(list(main), "Pictures");
        List<String> left = titles(list(main));
        assertFalse(left.toString(), left.contains("a") || left.contains("b"));
    }

    @Test
    public void favoritesSelectionIsRemovedAfterAskingOrMovedToAnotherPlaylist() throws Exception {
        MainActivity main = launchOnPictures();
        List<String> ids = new ArrayList<>();
        for (String title : new String[]{"a", "b", "c", "d"}) {
            // Each image's store id is found by its title.
            ids.add(store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", title));
        }
        MediaDbUtils.createPlaylist(main, "Trip");
        MediaDbUtils.createPlaylist(main, "Home");
        MediaDbUtils.addTracksToPlaylist(main, ids, "Trip", MediaType2.PHOTO.name());
        // Favorites -> Images -> Trip.
        favorites(main, 2, 1);
        assertEquals(4, list(main).getCount());

        select(main, "a", "b");
        menu(main, main.getString(R.string.remove_from_favorite));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The favorite must still exist while the dialog is open.
        Thread.sleep(100);   // time enough for a removal that would not wait for the answer
        assertNotNull(MediaDbUtils.findFavorite(main, ids.get(0)));
        awaitFavoritesUpdate(main, TestMedia::confirm);
        // Confirming removes a and b, and the test waits for the list to refresh.
        assertEquals(Arrays.asList("c", "d"), sorted(titles(list(main))));

        select(main, "c", "d");
        menu(main, main.getString(R.string.move_to_other_playlist));
        Activity mover = start(main, MoveToOtherPlaylistBatchActivity.class);
        awaitFavoritesUpdate(main, () -> tap(list(mover), "Home"));
        assertTrue(mover.isFinishing());
        // Trip is now empty. Position 2 of the spinner is Home, after the all-favorites entry and
        // Trip.
        assertEquals(0, list(main).getCount());
        choose(main, R.id.spinnerLayout, 2);
        assertEquals(Arrays.asList("c", "d"), sorted(titles(list(main))));
    }

    /** Selects the rows, runs the menu's folder action on the storage's sub-folder, awaits its toast. */
    private static void act(MainActivity main, int action, String folder, int done, String... rows)
            throws Exception {
        select(main, rows);
        menu(main, main.getString(action));
        pick(folder);
        confirm();
        String expected = main.getString(done);
        // String.valueOf turns a missing toast into the string "null", so the wait keeps polling
        // instead of failing before any toast appears.
        settleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, for comparisons that do not depend on order.
        Collections.sort(list);
        return list;
    }

    /** The names of the archive's entries, each checked to hold the file of that name. */
    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(archive.entries())) {
                try (InputStream in = archive.getInputStream(entry)) {
                    assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).endsWith(entry.getName()));
                }
                names.add(entry.getName());
            }
        }
        // Sorted so that the result does not depend on the order of entries in the archive.
        Collections.sort(names);
        return names;
    }
}

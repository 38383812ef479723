package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.layout.MoveToOtherPlaylistBatchActivity;
import telrovia.telrovia.model.MediaType2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.FavoritesTest.*;

/**
 * J16: two selected images, and what the header's menu does with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SelectionTest {

    private final File storage = Environment.getExternalStorageDirectory();
    private final File pictures = new File(storage, "Pictures");
    private final File backup = new File(storage, "Backup");
    private final File moved = new File(storage, "Moved");

    private MainActivity launch() {
        TestMedia.folder(pictures).image("a.jpg", 800, 600).image("b.jpg", 800, 600)
                .image("c.jpg", 800, 600).image("d.jpg", 800, 600).write();
        assertTrue(backup.mkdirs() && moved.mkdirs());
        TestMedia.install(pictures);
        return TestMedia.launch().get();
    }

    @Test
    public void selectionIsCopiedZippedMovedAndDeleted() throws Exception {
        MainActivity main = launch();
        menu(main, main.getString(R.string.folders));
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(3);
        TestMedia.settle();
        tap(list(main), row(list(main), "Pictures"));
        assertEquals(Arrays.asList("d", "c", "b", "a"), titles(list(main)));

        act(main, R.string.copy_to_folder, "Backup", R.string.copied_to_folder, "a", "b");
        assertTrue(new File(backup, "a.jpg").isFile() && new File(backup, "b.jpg").isFile());
        assertTrue(new File(pictures, "a.jpg").isFile());

        act(main, R.string.zip_to_folder, "Backup", R.string.added_to_the_archive, "a", "b");
        File[] zips = backup.listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), FileTasksTest.entries(zips[0]));

        act(main, R.string.move_to_folder, "Moved", R.string.transferred_to_folder, "c", "d");
        assertTrue(new File(moved, "c.jpg").isFile() && new File(moved, "d.jpg").isFile());
        assertFalse(new File(pictures, "c.jpg").exists() || new File(pictures, "d.jpg").exists());

        select(main, "a", "b");
        menu(main, main.getString(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the files are gone the folders come back; Pictures no longer lists them.
        TestMedia.settleUntil(() -> row(list(main), "Pictures") != null);
        assertFalse(new File(pictures, "a.jpg").exists() || new File(pictures, "b.jpg").exists());
        tap(list(main), row(list(main), "Pictures"));
        List<String> left = titles(list(main));
        assertFalse(left.toString(), left.contains("a") || left.contains("b"));
    }

    @Test
    public void favoritesSelectionIsRemovedAfterAskingOrMovedToAnotherPlaylist() throws Exception {
        MainActivity main = launch();
        List<String> ids = new ArrayList<>();
        for (String title : new String[]{"a", "b", "c", "d"}) {
            ids.add(PlaylistsTest.id(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, title));
        }
        MediaDbUtils.createPlaylist(main, "Trip");
        MediaDbUtils.createPlaylist(main, "Home");
        MediaDbUtils.addTracksToPlaylist(main, ids, "Trip", MediaType2.PHOTO.name());
        // Favorites -> Images -> Trip.
        menu(main, main.getString(R.string.favorites));
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(2);
        TestMedia.settle();
        Spinner playlists = (Spinner) main.findViewById(R.id.spinnerLayout);
        playlists.setSelection(1);
        TestMedia.settle();
        assertEquals(4, list(main).getCount());

        select(main, "a", "b");
        menu(main, main.getString(R.string.remove_from_favorite));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        Thread.sleep(100);   // time enough for a removal that would not wait for the answer
        assertNotNull(MediaDbUtils.findFavorite(main, ids.get(0)));
        awaitFavoritesUpdate(main, () -> ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(Arrays.asList("c", "d"), sorted(titles(list(main))));

        select(main, "c", "d");
        menu(main, main.getString(R.string.move_to_other_playlist));
        Activity mover = start(main, MoveToOtherPlaylistBatchActivity.class);
        AbsListView targets = (AbsListView) mover.findViewById(R.id.grid);
        awaitFavoritesUpdate(main, () -> tap(targets, row(targets, "Home")));
        assertTrue(mover.isFinishing());
        assertEquals(0, list(main).getCount());
        playlists.setSelection(2);
        TestMedia.settle();
        assertEquals(Arrays.asList("c", "d"), sorted(titles(list(main))));
    }

    /** Selects the rows, runs the menu's folder action on the storage's sub-folder, awaits its toast. */
    private static void act(MainActivity main, int action, String folder, int done, String... rows)
            throws Exception {
        select(main, rows);
        menu(main, main.getString(action));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(folder));
        TestMedia.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String expected = main.getString(done);
        TestMedia.settleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}

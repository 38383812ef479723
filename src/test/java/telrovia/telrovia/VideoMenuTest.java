/*
 * Drives the menu of one row in the Videos list under Robolectric and checks both what the screens
 * show and what happens to the files on disk. Each test first calls launchOnTwoVideos, which
 * writes two fake videos into a fresh temporary Movies folder, installs that root and launches
 * MainActivity. It also sets the movies field that the disk checks read, so it must run before
 * them. From there a row's MenuVideoActivity is opened, and its picture, playlist, rename and
 * delete actions are followed back to the Videos list.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.image.PictureActivity;
import telrovia.telrovia.layout.MoveToPlaylistActivity;
import telrovia.telrovia.submenu.MenuVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.*;

/** The menu of a video in the Videos list. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {

    /**
     * JUnit makes a new folder before each test and removes it afterwards, so no test sees another
     * test's files or renames.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Movies folder written by launchOnTwoVideos; it is null until that runs.
     */
    private File movies;

    @Test
    public void menuShowsTheVideoAndAddsItToAPlaylist() throws Exception {
        MainActivity main = launchOnTwoVideos();
        Activity menu = rowMenu(main, "second", MenuVideoActivity.class);
        assertEquals("second", text(menu, R.id.title));
        assertEquals("Type: video/mp4", text(menu, R.id.mimeType));
        // 1280 x 720 comes from the width and height given to second.mp4 in launchOnTwoVideos.
        assertEquals("Resolution: 1280 x 720", text(menu, R.id.resolution));
        // Only the start of the size text is compared, which leaves its unit and rounding free.
        assertTrue(text(menu, R.id.size).startsWith("Size: 15"));

        // Its picture opens over the whole screen and a tap closes it.
        menu.findViewById(R.id.image).performClick();
        // Robolectric records an activity that a click starts without creating it, so the test
        // gets the PictureActivity here before tapping its image.
        Activity picture = start(menu, PictureActivity.class);
        picture.findViewById(R.id.image).performClick();
        assertTrue(picture.isFinishing());

        // Add to playlist, into a new playlist "Trips".
        menu.findViewById(R.id.addToFavorite).performClick();
        // The menu closes itself as soon as the playlist choice opens.
        assertTrue(menu.isFinishing());
        Activity chooser = start(menu, MoveToPlaylistActivity.class);
        namePlaylist(newPlaylist(chooser), chooser, "Trips");
        assertEquals("second added to the playlist", ShadowToast.getTextOfLatestToast());

        // Favorites, Video, playlist Trips: the video is there.
        assertEquals("Trips", favorites(main, 1, 1).getSelectedItem());
        assertEquals(Arrays.asList("second"), titles(list(main)));
    }

    @Test
    public void renameAndDeleteChangeTheListAndTheDisk() {
        MainActivity main = launchOnTwoVideos();

        // A new title alone: the list shows it, the file keeps its name.
        Activity menu = rowMenu(main, "second", MenuVideoActivity.class);
        AlertDialog rename = rename(menu);
        // The file-name field starts out with the current file name, without its extension.
        assertEquals("second", ((EditText) rename.findViewById(R.id.fileNameEdit)).getText().toString());
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("Beach");
        confirm();
        assertTrue(menu.isFinishing());
        // Beach now sorts ahead of first, so the row moved with its new title.
        assertEquals(Arrays.asList("Beach", "first"), titles(list(main)));
        // The file on disk keeps its old name because only the title changed.
        assertTrue(new File(movies, "second.mp4").isFile());

        // An empty title renames nothing.
        menu = rowMenu(main, "first", MenuVideoActivity.class);
        ((EditText) rename(menu).findViewById(R.id.titleEdit)).setText("  ");
        // A title of spaces alone is refused like an empty one, and the list stays as it was.
        confirm();
        assertEquals("The field is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Beach", "first"), titles(list(main)));

        // With "rename the file too" the file takes the title as its name.
        rename = rename(menu);
        ((CheckBox) rename.findViewById(R.id.fileNameCheckbox)).setChecked(true);
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("Sunset");
        confirm();
        assertEquals(Arrays.asList("Beach", "Sunset"), titles(list(main)));
        // The file takes the new title as its name and keeps its .mp4 extension, and the old file
        // no longer exists.
        assertFalse(new File(movies, "first.mp4").exists());
        assertTrue(new File(movies, "Sunset.mp4").isFile());

        // Delete, confirmed: gone from the list and the disk.
        menu = rowMenu(main, "Sunset", MenuVideoActivity.class);
        assertEquals("Sunset", text(menu, R.id.title));
        click(menu, R.id.delete);
        confirm();
        assertTrue(menu.isFinishing());
        assertEquals(Arrays.asList("Beach"), titles(list(main)));
        assertFalse(new File(movies, "Sunset.mp4").exists());
    }

    private MainActivity launchOnTwoVideos() {
        // first is 60 s at 640x360 and second is 70 s at 1280x720; the menu checks rely on these
        // values and on the title order first, second.
        movies = folder(new File(tmp.getRoot(), "Movies"))
                .video("first.mp4", 60000, 640, 360)
                .video("second.mp4", 70000, 1280, 720)
                .write();
        install(tmp.getRoot());
        MainActivity main = launch().get();
        assertEquals(Arrays.asList("first", "second"), titles(list(main)));
        return main;
    }

    private static AlertDialog rename(Activity menu) {
        click(menu, R.id.rename);
        // This works because the rename click shows its dialog at once, so the latest dialog is
        // the rename one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

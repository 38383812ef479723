package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.image.PictureActivity;
import telrovia.telrovia.layout.MakePlaylistActivity;
import telrovia.telrovia.layout.MoveToPlaylistActivity;
import telrovia.telrovia.submenu.MenuVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the menu of a video in the Videos list. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File movies;

    @Test
    public void menuShowsTheVideoAndAddsItToAPlaylist() throws Exception {
        MainActivity main = launchOnTwoVideos();
        Activity menu = openMenu(main, 1);
        assertEquals("second", text(menu, R.id.title));
        assertEquals("Type: video/mp4", text(menu, R.id.mimeType));
        assertEquals("Resolution: 1280 x 720", text(menu, R.id.resolution));
        assertTrue(text(menu, R.id.size).startsWith("Size: 15"));

        // Its picture opens over the whole screen and a tap closes it.
        menu.findViewById(R.id.image).performClick();
        Activity picture = Robolectric.buildActivity(PictureActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        picture.findViewById(R.id.image).performClick();
        assertTrue(picture.isFinishing());

        // Add to playlist, into a new playlist "Trips".
        menu.findViewById(R.id.addToFavorite).performClick();
        assertTrue(menu.isFinishing());
        final Activity chooser = Robolectric.buildActivity(MoveToPlaylistActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        TestMedia.settle();
        chooser.findViewById(R.id.newButton).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(chooser).getNextStartedActivityForResult();
        Activity make = Robolectric.buildActivity(MakePlaylistActivity.class, ask.intent).setup().get();
        ((EditText) make.findViewById(R.id.titleEdit)).setText("Trips");
        make.findViewById(R.id.ok).performClick();
        shadowOf(chooser).receiveResult(ask.intent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        final ListView playlists = (ListView) chooser.findViewById(R.id.grid);
        TestMedia.settleUntil(() -> playlists.getCount() == 1);
        playlists.performItemClick(playlists.getChildAt(0), 0, playlists.getItemIdAtPosition(0));
        TestMedia.settleUntil(() -> chooser.isFinishing());
        assertEquals("second added to the playlist", ShadowToast.getTextOfLatestToast());

        // Favorites, Video, playlist Trips: the video is there.
        SectionsTest.open(main, "Favorites");
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(1);
        TestMedia.settle();
        Spinner playlist = (Spinner) main.findViewById(R.id.spinnerLayout);
        assertEquals("Trips", playlist.getItemAtPosition(1));
        playlist.setSelection(1);
        TestMedia.settle();
        assertEquals(Arrays.asList("second"), VideosTest.titles(main));
    }

    @Test
    public void renameAndDeleteChangeTheListAndTheDisk() {
        MainActivity main = launchOnTwoVideos();

        // A new title alone: the list shows it, the file keeps its name.
        Activity menu = openMenu(main, 1);
        AlertDialog rename = openDialog(menu, R.id.rename);
        assertEquals("second", ((EditText) rename.findViewById(R.id.fileNameEdit)).getText().toString());
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("Beach");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertTrue(menu.isFinishing());
        assertEquals(Arrays.asList("Beach", "first"), VideosTest.titles(main));
        assertTrue(new File(movies, "second.mp4").isFile());

        // An empty title renames nothing.
        menu = openMenu(main, 1);
        rename = openDialog(menu, R.id.rename);
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("  ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertEquals("The field is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Beach", "first"), VideosTest.titles(main));

        // With "rename the file too" the file takes the title as its name.
        rename = openDialog(menu, R.id.rename);
        ((CheckBox) rename.findViewById(R.id.fileNameCheckbox)).setChecked(true);
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("Sunset");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertEquals(Arrays.asList("Beach", "Sunset"), VideosTest.titles(main));
        assertFalse(new File(movies, "first.mp4").exists());
        assertTrue(new File(movies, "Sunset.mp4").isFile());

        // Delete, confirmed: gone from the list and the disk.
        menu = openMenu(main, 1);
        assertEquals("Sunset", text(menu, R.id.title));
        openDialog(menu, R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertTrue(menu.isFinishing());
        assertEquals(Arrays.asList("Beach"), VideosTest.titles(main));
        assertFalse(new File(movies, "Sunset.mp4").exists());
    }

    private MainActivity launchOnTwoVideos() {
        movies = TestMedia.folder(new File(tmp.getRoot(), "Movies"))
                .video("first.mp4", 60000, 640, 360)
                .video("second.mp4", 70000, 1280, 720)
                .write();
        TestMedia.install(tmp.getRoot());
        MainActivity main = TestMedia.launch().get();
        assertEquals(Arrays.asList("first", "second"), VideosTest.titles(main));
        return main;
    }

    /** Taps the menu button of the Videos list's row and starts the menu it asks for. */
    private static Activity openMenu(MainActivity main, int row) {
        AbsListView videos = (AbsListView) main.findViewById(R.id.conteiner).findViewById(R.id.grid);
        videos.getChildAt(row).findViewById(R.id.menuButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MenuVideoActivity.class, intent).setup().get();
        TestMedia.settle();
        return menu;
    }

    private static AlertDialog openDialog(Activity menu, int action) {
        menu.findViewById(action).performClick();
        TestMedia.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

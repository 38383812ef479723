/*
 * Robolectric tests that build a temporary music folder, install it and launch MainActivity, then
 * switch sections through the menu with TestMedia helpers. The first test follows one playlist
 * from creation through rename to deletion, checking the Favorites spinner and list after each
 * step. The second test checks that the main looper's queue is empty once Favorites has been left.
 * The Config qualifier fixes the screen at 360 by 800 dp for both tests.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.layout.MoveToPlaylistBatchActivity;
import telrovia.telrovia.submenu.ActionFavoriteActivity;
import telrovia.telrovia.submenu.MenuMusicActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.*;

/**
 * Favorites by type and playlist, and the playlist's menu; a deleted playlist frees its items;
 * an update that comes as Favorites is left stops with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FavoritesTest {

    /**
     * Each test gets a fresh root folder, which is deleted afterwards, so the songs of one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songsAddedToNewPlaylistShowUnderItsNameWhichIsRenamedAndDeleted() throws Exception {
        // The three songs share artist, album and genre, so only their titles tell them apart in
        // the lists checked below.
        folder(new File(tmp.getRoot(), "Music"))
                .song("one.mp3", "One", "Ann", "Hits", "Pop", 180000)
                .song("two.mp3", "Two", "Ann", "Hits", "Pop", 180000)
                .song("three.mp3", "Three", "Ann", "Hits", "Pop", 180000)
                .write();
        // install runs before launch, because the launched activity is expected to list these
        // songs.
        install(tmp.getRoot());
        MainActivity main = launch().get();

        // Music: One and Two selected, added to a new playlist Road.
        menu(main, main.getString(R.string.music));
        select(main, "One", "Two");
        menu(main, main.getString(R.string.add_to_playlist));
        // The add action opens the batch chooser as its own activity, and start fetches it so the
        // new playlist can be named there.
        Activity chooser = start(main, MoveToPlaylistBatchActivity.class);
        namePlaylist(newPlaylist(chooser), chooser, "Road");

        // Favorites -> Music -> Road.
        menu(main, main.getString(R.string.favorites));
        Spinner playlistSpinner = (Spinner) main.findViewById(R.id.spinnerLayout);
        // Entry 0 is always the all-favorites item, so choosing position 1 selects Road.
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Road"), items(playlistSpinner));
        choose(main, R.id.spinnerLayout, 1);
        assertEquals(Arrays.asList("One", "Two"), titles(list(main)));

        // The playlist menu renames Road to Trip; the spinner follows.
        main.findViewById(R.id.actionButton).performClick();
        Activity action = start(main, ActionFavoriteActivity.class);
        action.findViewById(R.id.rename).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Trip");
        // confirm runs inside awaitFavoritesUpdate so that the spinner and list checks below see
        // main's refreshed Favorites.
        awaitFavoritesUpdate(main, TestMedia::confirm);
        assertTrue(action.isFinishing());
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Trip"), items(playlistSpinner));
        // The selection follows the renamed playlist rather than falling back to the all-favorites
        // entry.
        assertEquals("Trip", playlistSpinner.getSelectedItem());
        assertEquals(Arrays.asList("One", "Two"), titles(list(main)));

        // Deleting it removes it, with its favorites.
        main.findViewById(R.id.actionButton).performClick();
        action = start(main, ActionFavoriteActivity.class);
        action.findViewById(R.id.delete).performClick();
        awaitFavoritesUpdate(main, TestMedia::confirm);
        assertTrue(action.isFinishing());
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite)), items(playlistSpinner));
        // With the playlist gone, no favorites are left to show, so the list is empty.
        assertEquals(0, list(main).getCount());

        // Its songs are free again: One's menu offers Add to playlist.
        menu(main, main.getString(R.string.music));
        Activity oneMenu = rowMenu(main, "One", MenuMusicActivity.class);
        assertEquals(View.VISIBLE, oneMenu.findViewById(R.id.addToFavorite).getVisibility());
    }

    @Test
    public void updateComingAsFavoritesIsLeftStopsWithIt() {
        installClipAndSong(tmp.getRoot());
        MainActivity main = launch().get();
        menu(main, main.getString(R.string.favorites));
        // The broadcast is sent while Favorites is shown, and Video is opened before the looper
        // runs anything it scheduled.
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        menu(main, "Video");
        // Advancing the clock by five seconds runs any delayed work, and a next task time of zero
        // means nothing is left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}

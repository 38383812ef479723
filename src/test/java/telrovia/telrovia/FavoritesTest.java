package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.layout.MakePlaylistActivity;
import telrovia.telrovia.layout.MoveToPlaylistBatchActivity;
import telrovia.telrovia.submenu.ActionFavoriteActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: favorites by type and playlist, and the playlist's menu. Its helpers serve the tests of
 * playlists, selections and the app chooser too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FavoritesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songsAddedToNewPlaylistShowUnderItsNameWhichIsRenamedAndDeleted() throws Exception {
        TestMedia.folder(new File(tmp.getRoot(), "Music"))
                .song("one.mp3", "One", "Ann", "Hits", "Pop", 180000)
                .song("two.mp3", "Two", "Ann", "Hits", "Pop", 180000)
                .song("three.mp3", "Three", "Ann", "Hits", "Pop", 180000)
                .write();
        TestMedia.install(tmp.getRoot());
        MainActivity main = TestMedia.launch().get();

        // Music: One and Two selected, added to a new playlist Road.
        menu(main, main.getString(R.string.music));
        select(main, "One", "Two");
        menu(main, main.getString(R.string.add_to_playlist));
        Activity chooser = start(main, MoveToPlaylistBatchActivity.class);
        chooser.findViewById(R.id.newButton).performClick();
        Activity make = start(chooser, MakePlaylistActivity.class);
        ((EditText) make.findViewById(R.id.titleEdit)).setText("Road");
        make.findViewById(R.id.ok).performClick();
        shadowOf(chooser).receiveResult(make.getIntent(), shadowOf(make).getResultCode(),
                shadowOf(make).getResultIntent());
        AbsListView playlists = (AbsListView) chooser.findViewById(R.id.grid);
        TestMedia.settleUntil(() -> row(playlists, "Road") != null);
        tap(playlists, row(playlists, "Road"));
        TestMedia.settleUntil(chooser::isFinishing);

        // Favorites -> Music -> Road.
        menu(main, main.getString(R.string.favorites));
        Spinner playlistSpinner = (Spinner) main.findViewById(R.id.spinnerLayout);
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Road"), items(playlistSpinner));
        playlistSpinner.setSelection(1);
        TestMedia.settle();
        assertEquals(Arrays.asList("One", "Two"), titles(list(main)));

        // The playlist menu renames Road to Trip; the spinner follows.
        main.findViewById(R.id.actionButton).performClick();
        Activity action = start(main, ActionFavoriteActivity.class);
        action.findViewById(R.id.rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Trip");
        awaitFavoritesUpdate(main, () -> rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertTrue(action.isFinishing());
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Trip"), items(playlistSpinner));
        assertEquals("Trip", playlistSpinner.getSelectedItem());
        assertEquals(Arrays.asList("One", "Two"), titles(list(main)));

        // Deleting it removes it, with its favorites.
        main.findViewById(R.id.actionButton).performClick();
        action = start(main, ActionFavoriteActivity.class);
        action.findViewById(R.id.delete).performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        awaitFavoritesUpdate(main, () -> delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertTrue(action.isFinishing());
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite)), items(playlistSpinner));
        assertEquals(0, list(main).getCount());
    }

    /**
     * Runs an action whose result the app announces (ACTION_UPDATE_MAIN_FAVORITE, maybe from a
     * worker thread); waits for the favorites screen to rebuild its list a second later.
     */
    static void awaitFavoritesUpdate(Activity main, Runnable action) throws Exception {
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.conteiner);
        action.run();
        TestMedia.settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return main.getFragmentManager().findFragmentById(R.id.conteiner) != shown;
        });
    }

    /** Taps the header's menu button, then the entry with this label. */
    static void menu(Activity main, String label) {
        main.findViewById(R.id.menuButton).performClick();
        TestMedia.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(label);
        assertTrue(label, index >= 0);
        shadowOf(dialog).clickOnItem(index);
        TestMedia.settle();
    }

    /** A long press on the first row, then a tap on each (on a device, the press's release). */
    static void select(Activity main, String... titles) {
        AbsListView list = list(main);
        row(list, titles[0]).performLongClick();
        for (String title : titles) {
            tap(list, row(list, title));
        }
    }

    static AbsListView list(Activity main) {
        return (AbsListView) main.findViewById(R.id.grid);
    }

    /** The shown row with this title, or null. */
    static View row(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    static void tap(AbsListView list, View row) {
        assertNotNull(row);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestMedia.settle();
    }

    /** Creates, as the system would, the activity `from` started last, which must be a cls. */
    static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        TestMedia.settle();
        return started;
    }
}

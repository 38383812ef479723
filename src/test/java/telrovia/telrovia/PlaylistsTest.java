/*
 * Moves a favorite video to a new playlist through the app's own screens and checks both playlists
 * afterwards. Two videos are installed as the fake media store, and their store ids are added to a
 * playlist directly through MediaDbUtils. The video's row menu then starts the move screen, which
 * opens a dialog for the new playlist name. When the result comes back, the favorites list
 * refreshes and the row menu closes.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.layout.MoveToOtherPlaylistActivity;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.submenu.MenuVideoActivity;

import static org.junit.Assert.*;
import static telrovia.telrovia.TestMedia.*;

/**
 * A favorite video moved from its playlist into a new one, through its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlaylistsTest {

    /**
     * Holds the Movies folder that the fake media store is installed from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void favoriteMovedToNewPlaylistShowsThereAndNotInTheFirst() throws Exception {
        folder(new File(tmp.getRoot(), "Movies"))
                .video("clip.mp4", 60000, 640, 360).video("trailer.mp4", 60000, 640, 360).write();
        install(tmp.getRoot());
        MainActivity main = launch().get();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        MediaDbUtils.createPlaylist(main, "Home");
        // store looks up each video's id in the media store by its title.
        MediaDbUtils.addTracksToPlaylist(main, Arrays.asList(store(videos, "_id", "clip"),
                store(videos, "_id", "trailer")), "Home", MediaType2.VIDEO.name());

        // Favorites -> Video -> Home; clip's menu moves it.
        Spinner playlists = favorites(main, 1, 1);
        assertEquals(Arrays.asList("clip", "trailer"), titles(list(main)));
        Activity clipMenu = rowMenu(main, "clip", MenuVideoActivity.class);
        clipMenu.findViewById(R.id.moveFavorite).performClick();
        // The move option starts MoveToOtherPlaylistActivity, which start picks up as the next
        // started activity.
        Activity mover = start(clipMenu, MoveToOtherPlaylistActivity.class);

        // To a new playlist: an empty name is refused, " Away " comes back trimmed.
        Activity make = newPlaylist(mover);
        // OK with an empty name shows the empty_field toast and leaves the dialog activity open.
        make.findViewById(R.id.ok).performClick();
        assertEquals(main.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        namePlaylist(make, mover, " Away ");
        // The mover's result is sent back to the row menu, and the test waits until the favorites
        // list has refreshed.
        awaitFavoritesUpdate(main, () -> result(mover, clipMenu));
        assertTrue(clipMenu.isFinishing());

        // Home keeps trailer only; Away holds clip.
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Home", "Away"), items(playlists));
        assertEquals(Collections.singletonList("trailer"), titles(list(main)));
        // Position 2 is Away.
        choose(main, R.id.spinnerLayout, 2);
        assertEquals(Collections.singletonList("clip"), titles(list(main)));
    }
}

package telrovia.telrovia;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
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
import telrovia.telrovia.layout.MakePlaylistActivity;
import telrovia.telrovia.layout.MoveToOtherPlaylistActivity;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.submenu.MenuVideoActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.FavoritesTest.*;

/**
 * J15: a favorite video moved from its playlist into a new one, through its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlaylistsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void favoriteMovedToNewPlaylistShowsThereAndNotInTheFirst() throws Exception {
        TestMedia.folder(new File(tmp.getRoot(), "Movies"))
                .video("clip.mp4", 60000, 640, 360).video("trailer.mp4", 60000, 640, 360).write();
        TestMedia.install(tmp.getRoot());
        MainActivity main = TestMedia.launch().get();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        MediaDbUtils.createPlaylist(main, "Home");
        MediaDbUtils.addTracksToPlaylist(main, Arrays.asList(id(main, videos, "clip"), id(main, videos, "trailer")),
                "Home", MediaType2.VIDEO.name());

        // Favorites -> Video -> Home; clip's menu moves it.
        menu(main, main.getString(R.string.favorites));
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(1);
        TestMedia.settle();
        Spinner playlists = (Spinner) main.findViewById(R.id.spinnerLayout);
        playlists.setSelection(1);
        TestMedia.settle();
        assertEquals(Arrays.asList("clip", "trailer"), titles(list(main)));
        row(list(main), "clip").findViewById(R.id.menuButton).performClick();
        Activity clipMenu = start(main, MenuVideoActivity.class);
        clipMenu.findViewById(R.id.moveFavorite).performClick();
        Activity mover = start(clipMenu, MoveToOtherPlaylistActivity.class);

        // To a new playlist: an empty name is refused, " Away " comes back trimmed.
        mover.findViewById(R.id.newButton).performClick();
        Activity make = start(mover, MakePlaylistActivity.class);
        make.findViewById(R.id.ok).performClick();
        assertEquals(main.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        ((EditText) make.findViewById(R.id.titleEdit)).setText(" Away ");
        make.findViewById(R.id.ok).performClick();
        shadowOf(mover).receiveResult(make.getIntent(), shadowOf(make).getResultCode(),
                shadowOf(make).getResultIntent());
        AbsListView targets = (AbsListView) mover.findViewById(R.id.grid);
        TestMedia.settleUntil(() -> row(targets, "Away") != null);
        tap(targets, row(targets, "Away"));
        TestMedia.settleUntil(mover::isFinishing);
        awaitFavoritesUpdate(main, () -> shadowOf(clipMenu).receiveResult(mover.getIntent(),
                shadowOf(mover).getResultCode(), null));
        assertTrue(clipMenu.isFinishing());

        // Home keeps trailer only; Away holds clip.
        assertEquals(Arrays.asList(main.getString(R.string.all_favorite), "Home", "Away"), items(playlists));
        assertEquals(Collections.singletonList("trailer"), titles(list(main)));
        playlists.setSelection(2);
        TestMedia.settle();
        assertEquals(Collections.singletonList("clip"), titles(list(main)));
    }

    /** The media store id of the item with this title. */
    static String id(Activity activity, Uri uri, String title) {
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{"_id"}, "title = ?",
                new String[]{title}, null)) {
            assertTrue(title, c.moveToFirst());
            return c.getString(0);
        }
    }
}

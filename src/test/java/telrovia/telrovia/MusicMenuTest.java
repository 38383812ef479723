package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.submenu.MenuMusicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.*;

/**
 * The song menu of a Music row and the artist, album and genre pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() {
        // Ann has Alpha and Beta. Bob has Gamma, Delta and Epsilon, all on Third. Rock holds Alpha
        // and Gamma, Jazz holds Beta and Delta, and Epsilon has no genre.
        dir = folder(new File(tmp.getRoot(), "Music"))
                .song("alpha.mp3", "Alpha", "Ann", "First", "Rock", 180000)
                .song("beta.mp3", "Beta", "Ann", "Second", "Jazz", 200000)
                .song("gamma.mp3", "Gamma", "Bob", "Third", "Rock", 210000)
                .song("delta.mp3", "Delta", "Bob", "Third", "Jazz", 220000)
                .song("epsilon.mp3", "Epsilon", "Bob", "Third", "", 230000)
                .write();
        install(tmp.getRoot());
        // commit() writes the value at once, so it is stored before any test launches the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("MDATA", 2).commit();
    }

    @Test
    public void songMenuOpensPagesThatPlayAndBookmarkOnce() throws Exception {
        MainActivity main = launch().get();

        Activity menu = rowMenu(main, "Alpha", MenuMusicActivity.class);
        assertEquals("Alpha", text(menu, R.id.title));
        assertTrue(text(menu, R.id.artist).endsWith("Ann"));
        assertTrue(text(menu, R.id.album).endsWith("First"));
        assertTrue(text(menu, R.id.genre).endsWith("Rock"));
        // 180000 ms shows as 3:00.
        assertTrue(text(menu, R.id.duration).endsWith("3:00"));
        click(menu, R.id.info);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("Ann"));

        // Each entry holds the action, the page's expected logo, and then its expected titles in
        // order.
        Object[][] pages = {{R.id.goAlbum, "First", "Alpha"}, {R.id.goGenre, "Rock", "Alpha", "Gamma"},
                {R.id.goArtist, "Ann", "Alpha", "Beta"}};
        Activity window = null;
        for (Object[] page : pages) {
            // A page action finishes the menu, so a fresh menu is opened for every page after the
            // first.
            window = page(menu.isFinishing() ? rowMenu(main, "Alpha", MenuMusicActivity.class) : menu,
                    (Integer) page[0]);
            assertEquals(page[1], text(window, R.id.logo));
            assertEquals(Arrays.asList(page).subList(2, page.length), titles(list(window)));
        }

        // On the artist page: a song plays, the bookmark is stored once, the button then stays hidden.
        tap(list(window), "Beta");
        // The player is checked only after MyPlayerService has been run.
        runService(MyPlayerService.class, null);
        assertEquals("Beta", MyApp.getInstance().getMusicPlayer().getPlayQueue().getCurrentTrack().getTitle());
        assertTrue(MyApp.getInstance().getMusicPlayer().isPlaying());

        bookmark(window);
        // Reopening the same page's intent hides the bookmark button, and only one bookmark is
        // stored.
        assertEquals(View.GONE, open(window.getIntent()).findViewById(R.id.bookmarkButton).getVisibility());
        assertEquals(1, bookmarks());
    }

    /**
     * updateMediaMetadata through the edit dialog: a new artist shows in the Music list and moves
     * the song off the bookmarked page of its old artist, which the bookmark list still opens by
     * name; a new file name moves the file; an empty title is refused, here and in rename.
     */
    @Test
    public void editTagsChangesListsAndFileAndRefusesEmptyTitle() throws Exception {
        MainActivity main = launch().get();
        // Ann's artist page is bookmarked before Alpha's artist is changed.
        bookmark(page(rowMenu(main, "Alpha", MenuMusicActivity.class), R.id.goArtist));

        editTags(rowMenu(main, "Alpha", MenuMusicActivity.class), "Alpha", "Cid", "alpha");
        // The desc column shows the artists in list order; Alpha now shows Cid.
        assertEquals(Arrays.asList("Cid", "Ann", "Bob", "Bob", "Bob"), column(list(main), R.id.desc));

        menu(main, "Folders");
        choose(main, R.id.spinnerType, 4);
        // The bookmark keeps the name Ann, and opening it lists Ann's remaining song by that name.
        assertEquals(Arrays.asList("Ann"), titles(list(main, R.id.pageList)));
        tap(list(main, R.id.pageList), "Ann");
        Activity window = start(main, NewWindowActivity.class);
        assertEquals("Ann", text(window, R.id.logo));
        assertEquals(Arrays.asList("Beta"), titles(list(window)));
        assertEquals(View.GONE, window.findViewById(R.id.bookmarkButton).getVisibility());

        // The file name is given without an extension; the file keeps .mp3.
        editTags(rowMenu(window, "Beta", MenuMusicActivity.class), "Beta", "Ann", "beta-live");
        assertFalse(new File(dir, "beta.mp3").exists());
        assertTrue(new File(dir, "beta-live.mp3").isFile());
        assertEquals(new File(dir, "beta-live.mp3").getAbsolutePath(), song("_data", "Beta"));

        Activity menu = rowMenu(window, "Beta", MenuMusicActivity.class);
        // An empty title is refused: a toast is shown and the menu stays open.
        editTags(menu, "", "Dan", "beta-live");
        assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        click(menu, R.id.rename);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit)).setText(" ");
        confirm();
        assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // The refused edit wrote nothing, so Beta's artist is still Ann and not Dan.
        assertEquals("Ann", song("artist", "Beta"));
    }

    /**
     * The pages pick artist and album by id and genre by name; without an id, artist and album go
     * by name, and without a genre the page lists the songs that have none.
     */
    @Test
    public void pagesPickByIdAndFallBackToName() {
        launch();
        String annId = song("artist_id", "Alpha");
        String thirdId = song("album_id", "Gamma");
        // Ann's id with the name Bob lists Ann's songs: the id wins over the name.
        assertEquals(Arrays.asList("Alpha", "Beta"), pageTitles(MediaType.MEDIA_ARTIST, annId, "Bob", null));
        // An empty id falls back to the name Bob.
        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma"), pageTitles(MediaType.MEDIA_ARTIST, "", "Bob", null));
        // Third's album id wins over the name First.
        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma"), pageTitles(MediaType.MEDIA_ALBUM, thirdId, "First", null));
        // A null id falls back to the name Second.
        assertEquals(Arrays.asList("Beta"), pageTitles(MediaType.MEDIA_ALBUM, null, "Second", null));
        assertEquals(Arrays.asList("Beta", "Delta"), pageTitles(MediaType.MEDIA_GENRE, null, null, "Jazz"));
        // An empty genre lists the songs that have none, here only Epsilon.
        assertEquals(Arrays.asList("Epsilon"), pageTitles(MediaType.MEDIA_GENRE, null, null, ""));
        // Started without a page, the window opens with none.
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)).isFinishing());
    }

    /** The titles a page started as the song menu and the bookmark list start it shows. */
    private static List<String> pageTitles(MediaType page, String id, String name, String genre) {
        MediaItem track = new MediaItem();
        // One value serves as both artist and album id. The results above show that each page
        // reads only the id of its own type.
        track.setArtistId(id);
        track.setAlbumId(id);
        track.setArtist(name);
        track.setAlbum(name);
        track.setGenre(genre);
        // A genre page takes its name from the genre, the other pages from the name.
        track.setName(page == MediaType.MEDIA_GENRE ? genre : name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)
                .putExtra("EXTRA_TRACK", track).putExtra("EXTRA_PAGE", page);
        return titles(list(open(intent)));
    }

    /** Edit tags with that title, artist and file name (the box unticked), then OK. */
    private static void editTags(Activity menu, String title, String artist, String fileName) {
        click(menu, R.id.editTags);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.fileNameCheckbox)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) dialog.findViewById(R.id.artistEdit)).setText(artist);
        ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText(fileName);
        confirm();
    }

    /** The song menu's action that opens a page: the menu closes and the page opens. */
    private static Activity page(Activity menu, int action) {
        click(menu, action);
        // Opening a page must finish the menu.
        assertTrue(menu.isFinishing());
        return start(menu, NewWindowActivity.class);
    }

    private static Activity open(Intent page) {
        Activity window = Robolectric.buildActivity(NewWindowActivity.class, page).setup().get();
        // Settling lets the page finish loading before its list is read.
        settle();
        return window;
    }

    private static String song(String column, String title) {
        // The song is looked up in the audio store by its title.
        return store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column, title);
    }
}

package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.submenu.MenuMusicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the song menu of a Music row and the artist, album and genre pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() {
        dir = TestMedia.folder(new File(tmp.getRoot(), "Music"))
                .song("alpha.mp3", "Alpha", "Ann", "First", "Rock", 180000)
                .song("beta.mp3", "Beta", "Ann", "Second", "Jazz", 200000)
                .song("gamma.mp3", "Gamma", "Bob", "Third", "Rock", 210000)
                .song("delta.mp3", "Delta", "Bob", "Third", "Jazz", 220000)
                .song("epsilon.mp3", "Epsilon", "Bob", "Third", "", 230000)
                .write();
        TestMedia.install(tmp.getRoot());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("MDATA", 2).commit();
    }

    @Test
    public void songMenuOpensPagesThatPlayAndBookmarkOnce() throws Exception {
        MainActivity main = TestMedia.launch().get();

        Activity menu = openMenu(main, "Alpha");
        assertEquals("Alpha", text(menu, R.id.title));
        assertTrue(text(menu, R.id.artist).endsWith("Ann"));
        assertTrue(text(menu, R.id.album).endsWith("First"));
        assertTrue(text(menu, R.id.genre).endsWith("Rock"));
        assertTrue(text(menu, R.id.duration).endsWith("3:00"));
        menu.findViewById(R.id.info).performClick();
        TestMedia.settle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("Ann"));

        Object[][] pages = {{R.id.goAlbum, "First", "Alpha"}, {R.id.goGenre, "Rock", "Alpha", "Gamma"},
                {R.id.goArtist, "Ann", "Alpha", "Beta"}};
        Intent pageIntent = null;
        Activity window = null;
        for (Object[] page : pages) {
            pageIntent = openFromMenu(menu.isFinishing() ? openMenu(main, "Alpha") : menu, (Integer) page[0]);
            window = open(pageIntent);
            assertEquals(page[1], text(window, R.id.logo));
            assertEquals(Arrays.asList(page).subList(2, page.length), column(rows(window), R.id.title));
        }

        // On the artist page: a song plays, the bookmark is stored once, the button then stays hidden.
        View row = rows(window).get(1);
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        TestMedia.runService(MyPlayerService.class, null);
        assertEquals("Beta", MyApp.getInstance().getMusicPlayer().getPlayQueue().getCurrentTrack().getTitle());
        assertTrue(MyApp.getInstance().getMusicPlayer().isPlaying());

        bookmark(window);
        assertEquals(View.GONE, window.findViewById(R.id.bookmarkButton).getVisibility());
        assertEquals(View.GONE, open(pageIntent).findViewById(R.id.bookmarkButton).getVisibility());
        assertEquals(1, bookmarks());
    }

    /**
     * updateMediaMetadata through the edit dialog: a new artist shows in the Music list and moves
     * the song off the bookmarked page of its old artist, which the bookmark list still opens by
     * name; a new file name moves the file; an empty title is refused, here and in rename.
     */
    @Test
    public void editTagsChangesListsAndFileAndRefusesEmptyTitle() throws Exception {
        MainActivity main = TestMedia.launch().get();
        bookmark(open(openFromMenu(openMenu(main, "Alpha"), R.id.goArtist)));

        editTags(openMenu(main, "Alpha"), "Alpha", "Cid", "alpha");
        assertEquals(Arrays.asList("Cid", "Ann", "Bob", "Bob", "Bob"), column(rows(main), R.id.desc));

        main.findViewById(R.id.menuButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestMedia.settle();
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(4);
        TestMedia.settle();
        ListView pages = (ListView) main.findViewById(R.id.pageList);
        rows(main);
        assertEquals("Ann", ((TextView) pages.getChildAt(0).findViewById(R.id.title)).getText().toString());
        pages.performItemClick(pages.getChildAt(0), 0, pages.getItemIdAtPosition(0));
        Activity window = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Ann", text(window, R.id.logo));
        assertEquals(Arrays.asList("Beta"), column(rows(window), R.id.title));
        assertEquals(View.GONE, window.findViewById(R.id.bookmarkButton).getVisibility());

        Activity menu = openMenu(window, "Beta");
        editTags(menu, "Beta", "Ann", "beta-live");
        assertFalse(new File(dir, "beta.mp3").exists());
        assertTrue(new File(dir, "beta-live.mp3").isFile());
        assertEquals(new File(dir, "beta-live.mp3").getAbsolutePath(), store("_data", "Beta"));

        menu = openMenu(window, "Beta");
        editTags(menu, "", "Dan", "beta-live");
        assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.titleEdit)).setText(" ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        assertEquals("Ann", store("artist", "Beta"));
    }

    /**
     * The pages pick artist and album by id and genre by name; without an id, artist and album go
     * by name, and without a genre the page lists the songs that have none.
     */
    @Test
    public void pagesPickByIdAndFallBackToName() {
        TestMedia.launch();
        String annId = store("artist_id", "Alpha");
        String thirdId = store("album_id", "Gamma");
        assertEquals(Arrays.asList("Alpha", "Beta"), pageTitles(MediaType.MEDIA_ARTIST, annId, "Bob", null));
        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma"), pageTitles(MediaType.MEDIA_ARTIST, "", "Bob", null));
        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma"), pageTitles(MediaType.MEDIA_ALBUM, thirdId, "First", null));
        assertEquals(Arrays.asList("Beta"), pageTitles(MediaType.MEDIA_ALBUM, null, "Second", null));
        assertEquals(Arrays.asList("Beta", "Delta"), pageTitles(MediaType.MEDIA_GENRE, null, null, "Jazz"));
        assertEquals(Arrays.asList("Epsilon"), pageTitles(MediaType.MEDIA_GENRE, null, null, ""));
    }

    /** The titles a page started as the song menu and the bookmark list start it shows. */
    private static List<String> pageTitles(MediaType page, String id, String name, String genre) {
        MediaItem track = new MediaItem();
        track.setArtistId(id);
        track.setAlbumId(id);
        track.setArtist(name);
        track.setAlbum(name);
        track.setGenre(genre);
        track.setName(page == MediaType.MEDIA_GENRE ? genre : name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)
                .putExtra("EXTRA_TRACK", track).putExtra("EXTRA_PAGE", page);
        return column(rows(open(intent)), R.id.title);
    }

    /** Edit tags with that title, artist and file name (the box unticked), then OK. */
    private static void editTags(Activity menu, String title, String artist, String fileName) {
        menu.findViewById(R.id.editTags).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.fileNameCheckbox)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) dialog.findViewById(R.id.artistEdit)).setText(artist);
        ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText(fileName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
    }

    /** The page's bookmark button, confirmed; the bookmark is stored on a thread of its own. */
    private static void bookmark(Activity window) throws Exception {
        final View button = window.findViewById(R.id.bookmarkButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settleUntil(() -> button.getVisibility() == View.GONE);
    }

    private static Activity open(Intent page) {
        Activity window = Robolectric.buildActivity(NewWindowActivity.class, page).setup().get();
        TestMedia.settle();
        return window;
    }

    /** A column of the song with that title in the media store. */
    private static String store(String column, String title) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{column}, "title = ?",
                new String[]{title}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /** Clicks the menu button of the Music row with that title and starts the menu it asks for. */
    private static Activity openMenu(Activity list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.findViewById(R.id.menuButton).performClick();
                Intent intent = shadowOf(list).getNextStartedActivity();
                assertEquals(MenuMusicActivity.class.getName(), intent.getComponent().getClassName());
                Activity menu = Robolectric.buildActivity(MenuMusicActivity.class, intent).setup().get();
                TestMedia.settle();
                return menu;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent openFromMenu(Activity menu, int action) {
        menu.findViewById(action).performClick();
        TestMedia.settle();
        assertTrue(menu.isFinishing());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The rows the song list of the activity shows, laid out on a tall screen. */
    private static List<View> rows(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 4000);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.conteiner).findViewById(R.id.grid);
        List<View> rows = new ArrayList<View>();
        if (list == null) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> column(List<View> rows, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int bookmarks() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MyProvider.bookmarkUri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}

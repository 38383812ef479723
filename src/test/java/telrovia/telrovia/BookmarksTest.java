package telrovia.telrovia;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.model.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.*;

/**
 * A folder of all files is bookmarked once from its header, the bookmarks list reopens it
 * and its row menu removes it; and the bookmark rules of MediaDbUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    public void bookmarkFolderOnceReopenAndRemove() throws Exception {
        FoldersSession s = new FoldersSession();
        s.type(0);
        tap(list(s.activity), "Pictures");
        assertTrue(s.shown(R.id.bookmarkButton));
        click(s.activity, R.id.bookmarkButton);
        // Bookmarking asks first; confirm accepts the dialog.
        confirm();
        // The bookmark is saved later, so the test waits until one bookmark exists.
        settleUntil(() -> bookmarks() == 1);
        // Once the folder is bookmarked, its header no longer offers the button.
        assertFalse(s.shown(R.id.bookmarkButton));

        // back and in again: the folder is bookmarked already, so no button offers it twice
        s.activity.onBackPressed();
        settle();
        tap(list(s.activity), "Pictures");
        assertFalse(s.shown(R.id.bookmarkButton));
        s.activity.onBackPressed();
        settle();

        // On this page folderList shows the bookmarks, and the one saved above is the only row.
        s.type(4);
        assertEquals(Arrays.asList("Pictures"), rows(list(s.activity, R.id.folderList)));
        tap(list(s.activity, R.id.folderList), "Pictures");
        assertEquals("Pictures", text(s.activity, R.id.logo));
        assertFalse(s.shown(R.id.bookmarkButton));
        // the items Folders lists: the images, not the zip
        assertEquals(Arrays.asList("b", "a"), titles(list(s.activity)));
        s.activity.onBackPressed();
        settle();

        // The row menu asks before removing; confirm accepts.
        row(list(s.activity, R.id.folderList), "Pictures").findViewById(R.id.menuButton).performClick();
        settle();
        confirm();
        // The bookmark list is hidden once it is empty.
        settleUntil(() -> !s.shown(R.id.folderList));
        assertEquals(0, bookmarks());
    }

    /**
     * A folder bookmark is found by its path and type, a page bookmark by its name and type; each
     * remove takes away only its own.
     */
    @Test
    public void bookmarkRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Folder music = folder("/sdcard/Songs", MediaType2.MUSIC);
        assertFalse(MediaDbUtils.hasFolderInfo(activity, music));
        assertTrue(MediaDbUtils.addFolderInfo(activity, music));
        assertTrue(MediaDbUtils.hasFolderInfo(activity, folder("/sdcard/Songs", MediaType2.MUSIC)));
        // The same path saved with another type does not count as bookmarked.
        assertFalse(MediaDbUtils.hasFolderInfo(activity, folder("/sdcard/Songs", MediaType2.ALL_TYPES)));
        // A folder with the same name but a different path is a different bookmark.
        assertFalse(MediaDbUtils.hasFolderInfo(activity, folder("/sdcard/Other/Songs", MediaType2.MUSIC)));

        MediaItem artist = new MediaItem();
        artist.setName("Ann");
        artist.setId("7");
        assertTrue(MediaDbUtils.addFolderFavorite(activity, MediaType.MEDIA_ARTIST, artist));
        assertTrue(MediaDbUtils.hasFolderFavorite(activity, MediaType.MEDIA_ARTIST, artist));
        // The same artist does not count as bookmarked under another type.
        assertFalse(MediaDbUtils.hasFolderFavorite(activity, MediaType.MEDIA_ALBUM, artist));

        // Removing with the wrong type removes nothing; the music folder is stored under
        // FOLDER_MUSIC.
        assertFalse(MediaDbUtils.removeFolderById(activity, MediaType.FOLDER_VIDEO.name(), "/sdcard/Songs"));
        assertTrue(MediaDbUtils.removeFolderById(activity, MediaType.FOLDER_MUSIC.name(), "/sdcard/Songs"));
        assertFalse(MediaDbUtils.hasFolderInfo(activity, music));
        // Removing the folder leaves the artist's page bookmark in place.
        assertTrue(MediaDbUtils.hasFolderFavorite(activity, MediaType.MEDIA_ARTIST, artist));
        // A page bookmark is removed by its name, not by its id.
        assertTrue(MediaDbUtils.removeFolder(activity, MediaType.MEDIA_ARTIST.name(), "Ann"));
        assertEquals(0, bookmarks());
    }

    private static Folder folder(String path, MediaType2 type) {
        Folder folder = new Folder();
        folder.setPath(path);
        // The name is the last path segment, so "/sdcard/Songs" is named "Songs".
        folder.setName(path.substring(path.lastIndexOf('/') + 1));
        folder.setMediaType(type);
        folder.addItem("1", path + "/a.mp3");
        return folder;
    }
}

/*
 * Checks the playlist and favorite rules of MediaDbUtils and MyProvider against the app's
 * database, without any UI. Each test starts from the two playlists that makePlaylists creates.
 * Every check reads back through the content provider with strings, which queries one column or
 * SQL expression sorted by itself. Favorites are compared as sorted "track_id type" strings, so
 * row order in the database never matters.
 */
package telrovia.telrovia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;

import static org.junit.Assert.*;

/**
 * MediaDbUtils' playlist rules: a playlist's favorites follow its rename, go with its deletion or
 * stay without it, and move between playlists; an item of any type is stored by its media type;
 * an id in a provider URI picks its row.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * Robolectric gives each test a fresh application and database, so the playlists are created
     * again before each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Road holds songs 1 and 2 and video 1; Home holds song 3. */
    @Before
    public void makePlaylists() {
        MediaDbUtils.createPlaylist(context, "Road");
        MediaDbUtils.createPlaylist(context, "Home");
        MediaDbUtils.addTracksToPlaylist(context, Arrays.asList("1", "2"), "Road", MediaType2.MUSIC.name());
        // Id 1 is stored twice, once as MUSIC and once as VIDEO, and these count as two favorites
        // of Road.
        MediaDbUtils.addTracksToPlaylist(context, Arrays.asList("1"), "Road", MediaType2.VIDEO.name());
        MediaDbUtils.addTracksToPlaylist(context, Arrays.asList("3"), "Home", MediaType2.MUSIC.name());
    }

    @Test
    public void renameTakesTheFavoritesAlongAndRefusesEmptyOrTakenNames() {
        // A rename to a new name succeeds. An empty name or a name that is already used returns
        // false, and the later checks show that nothing changed.
        assertTrue(MediaDbUtils.renamePlaylist(context, "Road", "Trip"));
        assertFalse(MediaDbUtils.renamePlaylist(context, "Trip", ""));
        assertFalse(MediaDbUtils.renamePlaylist(context, "Trip", "Home"));
        assertEquals(Arrays.asList("Home", "Trip"), playlists());
        // All three of Road's favorites now answer to Trip, and Home's favorite is untouched.
        assertEquals(Arrays.asList("1 MUSIC", "1 VIDEO", "2 MUSIC"), favorites("Trip"));
        assertEquals(Arrays.asList("3 MUSIC"), favorites("Home"));
    }

    @Test
    public void deleteTakesOnlyThatPlaylistsFavorites() {
        assertTrue(MediaDbUtils.deletePlaylist(context, "Road"));
        // Deleting a playlist that no longer exists, or one with an empty name, returns false.
        assertFalse(MediaDbUtils.deletePlaylist(context, "Road"));
        assertFalse(MediaDbUtils.deletePlaylist(context, ""));
        assertEquals(Arrays.asList("Home"), playlists());
        assertEquals(Collections.<String>emptyList(), favorites("Road"));
        assertEquals(Arrays.asList("3 MUSIC"), favorites("Home"));
    }

    @Test
    public void moveTakesTheGivenFavoritesToAnotherPlaylist() {
        // One item: each favorite of the track, whatever its type.
        MediaItem song = new MediaItem();
        song.setTrackId("1");
        // The item has no type set, and still both favorites with track id 1, MUSIC and VIDEO,
        // move to Home.
        assertTrue(MediaDbUtils.movePlaylistTrack(context, song, "Home"));
        assertEquals(Arrays.asList("2 MUSIC"), favorites("Road"));
        assertEquals(Arrays.asList("1 MUSIC", "1 VIDEO", "3 MUSIC"), favorites("Home"));
        // A batch: the listed ids only.
        assertTrue(MediaDbUtils.movePlaylistTracks(context, "2,3", MediaType2.MUSIC.name(), "Road"));
        assertEquals(Arrays.asList("2 MUSIC", "3 MUSIC"), favorites("Road"));
        assertEquals(Arrays.asList("1 MUSIC", "1 VIDEO"), favorites("Home"));
        song.setTrackId("9");
        // An id with no favorite moves nothing, and both methods return false.
        assertFalse(MediaDbUtils.movePlaylistTrack(context, song, "Road"));
        assertFalse(MediaDbUtils.movePlaylistTracks(context, "9", MediaType2.MUSIC.name(), "Road"));
    }

    @Test
    public void deletedEntriesLeaveTheirFavoritesAndIdUrisPickOneRow() {
        // The playlist goes, but its favorite stays with an empty playlist name, which is why
        // favorites("") finds it.
        assertTrue(MediaDbUtils.deletePlaylistEntries(context, "Home"));
        assertEquals(Arrays.asList("Road"), playlists());
        assertEquals(Arrays.asList("3 MUSIC"), favorites(""));

        ContentResolver cr = context.getContentResolver();
        // Id 1 is Road, the first playlist created in the fresh database, as the query through
        // that URI confirms.
        Uri road = ContentUris.withAppendedId(MyProvider.playlistUri, 1);
        assertEquals(Arrays.asList("Road"), strings(road, "playlist_name", null));
        ContentValues values = new ContentValues();
        values.put("playlist_name", "Trip");
        // With no selection, update and delete through an id URI each touch exactly one row.
        assertEquals(1, cr.update(road, values, null, null));
        assertEquals(1, cr.delete(road, null, null));
        // The favorite is still there after its playlist row was deleted through the provider, and
        // an id segment on the favorites URI returns a single row.
        assertEquals(Arrays.asList("2 MUSIC"), strings(Uri.withAppendedPath(MyProvider.favoriteUri, "2"),
                "track_id || ' ' || type", null));
    }

    @Test
    public void anItemOfAnyTypeIsStoredByItsMediaType() {
        File root = Environment.getExternalStorageDirectory();
        // Writes an image under external storage and installs a store that records its cursors, so
        // the test can check afterwards that all of them were closed.
        TestMedia.folder(new File(root, "Pictures")).image("a.jpg", 800, 600).write();
        TestMedia.KeepingStore store = TestMedia.keep(root);
        MediaItem image = new MediaItem();
        image.setTrackId(TestMedia.store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", "a"));
        image.setType(MediaType2.ALL_TYPES.name());
        // An ALL_TYPES item is stored under its real media type, found from the store by its id,
        // so it becomes PHOTO.
        assertTrue(MediaDbUtils.addToPlaylist(context, image, "Home"));
        assertEquals(Arrays.asList("PHOTO"), strings(MyProvider.favoriteUri, "type",
                "track_id = ? AND playlist_name = ?", image.getTrackId(), "Home"));
        assertTrue(store.allClosed());
    }

    private List<String> playlists() {
        return strings(MyProvider.playlistUri, "playlist_name", null);
    }

    /** "track_id type" of each favorite of the playlist, by type (the provider groups by track). */
    private List<String> favorites(String playlist) {
        // One query per type, merged and then sorted. A playlist with no favorites gives an empty
        // list.
        List<String> favorites = new ArrayList<>();
        for (String type : new String[]{"MUSIC", "VIDEO"}) {
            favorites.addAll(strings(MyProvider.favoriteUri, "track_id || ' ' || type",
                    "playlist_name = ? AND type = ?", playlist, type));
        }
        Collections.sort(favorites);
        return favorites;
    }

    private List<String> strings(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection,
                args.length == 0 ? null : args, column)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}

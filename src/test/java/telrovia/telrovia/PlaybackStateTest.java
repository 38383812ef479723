package telrovia.telrovia;

import android.database.MatrixCursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.player_music.PlaybackState;
import telrovia.telrovia.player_music.PlaybackState.PlayMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The queue's rules: next and previous (by the user and on completion), shuffle, skip, and the
 * empty queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStateTest {

    /** A queue of songs "0".."count-1" (id = title), starting at start, as a song list builds it. */
    private static PlaybackState queue(int count, int start) {
        // Id and title are both i, so a title also gives the song's place in the original order.
        MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
        for (int i = 0; i < count; i++) {
            songs.addRow(new Object[]{i, String.valueOf(i), "/music/" + i + ".mp3"});
        }
        // The state must take what it needs while it is being built, because the cursor is closed
        // before any assertion runs.
        try {
            return new PlaybackState(songs, start);
        } finally {
            songs.close();
        }
    }

    private static String current(PlaybackState state) {
        MediaItem track = state.getCurrentTrack();
        // Null instead of a throw, so an ended queue can be checked with assertNull.
        return track == null ? null : track.getTitle();
    }

    @Test
    public void nextAndPreviousByTheUserAndOnCompletion() {
        PlaybackState state = queue(3, 1);
        assertEquals("1", current(state));
        state.moveToNext(false);
        assertEquals("2", current(state));
        // Next without repeat does not wrap around.
        state.moveToNext(false);                 // a user's next on the last song stays there
        assertEquals("2", current(state));
        state.moveToPrevious(false);
        state.moveToPrevious(false);
        state.moveToPrevious(false);             // and previous on the first
        assertEquals("0", current(state));

        // completion itself does not move: MusicPlayer's next right after moves one song
        state.onTrackCompleted(false);
        assertEquals("0", current(state));
        state.moveToNext(false);
        assertEquals("1", current(state));
        state.onTrackCompleted(false);
        state.moveToNext(false);
        state.onTrackCompleted(false);
        state.moveToNext(false);                 // the last song ended: the queue ends
        assertNull(current(state));

        state.setRepeat(true);                   // with repeat the ends join
        // Index 2 is the last of three songs. Completion plus next wraps to 0, and previous from 0
        // wraps back to 2.
        state.setCurrentIndex(2);
        state.onTrackCompleted(false);
        state.moveToNext(false);
        assertEquals("0", current(state));
        state.moveToPrevious(false);
        assertEquals("2", current(state));
    }

    @Test
    public void shuffleKeepsEveryTrackAndSkipFollowsThePlayOrder() {
        // Starts at 5, not 0, so keeping the playing song at the current index is a real check
        // through the shuffle.
        PlaybackState state = queue(20, 5);
        MediaItem playing = state.getCurrentTrack();
        List<MediaItem> before = new ArrayList<MediaItem>(state.getTracks());
        state.setPlayMode(PlayMode.SHUFFLE);
        assertEquals(PlayMode.SHUFFLE, state.getPlayMode());
        assertEquals(before, state.getTracks());   // storing the mode does not reshuffle
        state.shuffle();
        assertEquals(20, state.getTracks().size());
        // Together with the size of 20, equal sets mean that each track is still there exactly
        // once.
        assertEquals(new HashSet<MediaItem>(before), new HashSet<MediaItem>(state.getTracks()));
        assertSame(playing, state.getCurrentTrack());
        assertSame(playing, state.getTracks().get(state.getCurrentIndex()));

        state.setCurrentIndex(7);
        assertSame(state.getTracks().get(7), state.getCurrentTrack());
        // 20 is one past the last index.
        state.setCurrentIndex(20);               // outside the queue: ignored
        state.setCurrentIndex(-1);
        assertEquals(7, state.getCurrentIndex());

        // a new list keeps the mode, and in shuffle starts with the tapped song
        PlaybackState next = queue(20, 3);
        next.keepModeOf(state);
        assertEquals(PlayMode.SHUFFLE, next.getPlayMode());
        // In shuffle the tapped song "3" moves to index 0 instead of staying at 3.
        assertEquals(0, next.getCurrentIndex());
        assertEquals("3", current(next));
        // A set size of 20 shows that the reshuffled new queue still holds each song once.
        assertEquals(20, new HashSet<MediaItem>(next.getTracks()).size());
    }

    @Test
    public void anEmptyQueueHasNoTrackWhateverIsAsked() {
        // Both empty forms are checked: no songs at all, and an empty cursor.
        PlaybackState[] empties = {new PlaybackState(), queue(0, 0)};
        for (PlaybackState state : empties) {
            assertTrue(state.isEmpty());
            assertEquals(PlayMode.NORMAL, state.getPlayMode());
            // None of these calls may throw on an empty queue, whatever flag is passed.
            state.moveToNext(true);
            state.moveToPrevious(true);
            state.shuffle();
            state.onTrackCompleted(false);
            state.setCurrentIndex(0);
            assertNull(state.getCurrentTrack());
            assertTrue(state.getTracks().isEmpty());
        }
    }
}

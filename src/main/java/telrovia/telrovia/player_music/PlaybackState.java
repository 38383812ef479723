package telrovia.telrovia.player_music;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;

/**
 * The music queue in play order with its current position, play mode and repeat flag.
 */
public class PlaybackState {

    /**
     * In this class only the shuffle modes have an effect. Wrapping past either end follows the
     * separate repeat flag.
     */
    public enum PlayMode {
        NORMAL, REPEAT, SHUFFLE, SHUFFLE_AND_REPEAT
    }

    /**
     * Play order. Shuffling reorders this list in place.
     */
    private final ArrayList<MediaItem> tracks = new ArrayList<MediaItem>();
    /**
     * Always a valid index while the queue is non-empty; 0 when it is empty.
     */
    private int currentIndex = 0;
    private PlayMode playMode = PlayMode.NORMAL;
    private boolean repeat = false;
    /**
     * Set by onTrackCompleted and cleared by every move.
     */
    private boolean completed = false;
    private boolean replayCurrent = false;
    /**
     * Set when the last track finished without repeat. getCurrentTrack then reports null, which is
     * what stops MusicPlayer from starting anything after the end of the queue.
     */
    private boolean ended = false;

    public PlaybackState() {
    }

    /**
     * A queue of every song row of the cursor, in cursor order, starting at startPosition. The
     * cursor keeps its position.
     */
    public PlaybackState(Cursor songs, int startPosition) {
        if (songs != null) {
            // Restored after the copy, so the caller's cursor, such as the list adapter's, keeps
            // its row.
            int position = songs.getPosition();
            if (songs.moveToFirst()) {
                do {
                    tracks.add(readTrack(songs));
                } while (songs.moveToNext());
            }
            songs.moveToPosition(position);
        }
        // A start outside the rows keeps index 0: start 5 on three rows starts at the first row.
        if (startPosition >= 0 && startPosition < tracks.size()) {
            currentIndex = startPosition;
        }
    }

    /**
     * Builds the MediaItem of the audio row the cursor stands on; tag and id are both the _ID.
     */
    public static MediaItem readTrack(Cursor c) {
        MediaItem item = new MediaItem();
        String id = getString(c, MediaStore.Audio.Media._ID);
        item.setId(id);
        item.setTrackId(id);
        item.setType(MediaType2.MUSIC.name());
        item.setTitle(getString(c, MediaStore.Audio.Media.TITLE));
        item.setArtist(getString(c, MediaStore.Audio.Media.ARTIST));
        item.setArtistId(getString(c, MediaStore.Audio.Media.ARTIST_ID));
        item.setAlbum(getString(c, MediaStore.Audio.Media.ALBUM));
        item.setAlbumId(getString(c, MediaStore.Audio.Media.ALBUM_ID));
        // The genre column exists in the audio table from API 30 on.
        item.setGenre(getString(c, MediaStore.Audio.AudioColumns.GENRE));
        item.setPath(getString(c, MediaStore.Audio.Media.DATA));
        // A missing column gives duration "0".
        int durationIndex = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
        // DURATION is in milliseconds, MediaItem keeps whole seconds as text.
        item.setDuration(String.valueOf(durationIndex < 0 ? 0 : c.getLong(durationIndex) / 1000));
        return item;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // A missing column gives null instead of an error from the cursor.
        return index < 0 ? null : c.getString(index);
    }

    /**
     * A new list keeps the play mode and repeat flag of the queue it replaces; in a shuffle mode it
     * is shuffled with its current track moved to the front.
     */
    public void keepModeOf(PlaybackState previous) {
        if (previous == null) {
            return;
        }
        playMode = previous.getPlayMode();
        repeat = previous.repeat;
        if ((playMode == PlayMode.SHUFFLE || playMode == PlayMode.SHUFFLE_AND_REPEAT) && !tracks.isEmpty()) {
            // Tapped A B C at B: shuffle may give C B A with index 1. Moving B to the front gives
            // B C A with index 0, so the tapped song plays first.
            shuffle();
            tracks.add(0, tracks.remove(currentIndex));
            currentIndex = 0;
        }
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    public MediaItem getCurrentTrack() {
        // After the queue has ended, no track is current until a move or setCurrentIndex.
        if (tracks.isEmpty() || ended) {
            return null;
        }
        return tracks.get(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A read-only view that still shows later changes; the queue changes only through this class's
     * methods.
     */
    public List<MediaItem> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    /**
     * An index outside the queue is ignored.
     */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        currentIndex = index;
        // A direct pick also clears the completion state, so the next move is not treated as the
        // end of the queue.
        completed = false;
        replayCurrent = false;
        ended = false;
    }

    /**
     * Past the last track the queue goes back to the first one when repeat is on or force is set.
     * Otherwise a user's next stays on the last track, and the next after a completed last track
     * ends the queue.
     */
    public void moveToNext(boolean force) {
        // Both flags are read before being cleared, so a completion affects only the one move that
        // follows it.
        boolean afterCompletion = completed;
        boolean stay = replayCurrent;
        completed = false;
        replayCurrent = false;
        ended = false;
        // stay replays the same track, so the index is left unchanged.
        if (tracks.isEmpty() || stay) {
            return;
        }
        // On the last of three tracks, repeat or force goes to index 0, a user's next stays on
        // index 2, and the next after a completion ends the queue.
        if (currentIndex < tracks.size() - 1) {
            currentIndex++;
        } else if (repeat || force) {
            currentIndex = 0;
        } else if (afterCompletion) {
            ended = true;
        }
    }

    /**
     * Before the first track the queue goes to the last one when repeat is on or force is set,
     * otherwise it stays on the first.
     */
    public void moveToPrevious(boolean force) {
        // Going back never ends the queue and always clears the end state.
        completed = false;
        replayCurrent = false;
        ended = false;
        if (tracks.isEmpty()) {
            return;
        }
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeat || force) {
            currentIndex = tracks.size() - 1;
        }
    }

    /**
     * Only records that the current track played to its end; MusicPlayer moves on right after
     * with moveToNext, which then stays on this track when sameTrackAgain is set.
     */
    public void onTrackCompleted(boolean sameTrackAgain) {
        completed = true;
        replayCurrent = sameTrackAgain;
    }

    /**
     * Reorders the queue at random in place; the current track keeps being current at its new
     * position.
     */
    public void shuffle() {
        // MediaItem does not override equals, so indexOf finds this exact object even when the
        // same song is queued twice.
        MediaItem current = tracks.isEmpty() ? null : tracks.get(currentIndex);
        Collections.shuffle(tracks);
        if (current != null) {
            currentIndex = tracks.indexOf(current);
        }
    }

    public void setRepeat(boolean on) {
        repeat = on;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        // A null mode is ignored.
        if (mode != null) {
            playMode = mode;
        }
    }
}

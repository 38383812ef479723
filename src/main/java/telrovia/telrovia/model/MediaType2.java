package telrovia.telrovia.model;

/**
 * Kind of media a list, folder or favorite holds. The names are stored in the favorites table and
 * compared as text, so they must not change.
 */
public enum MediaType2 {
    /**
     * PlaybackState.readTrack gives every queued song MUSIC.
     */
    MUSIC, VIDEO, PHOTO, ALL_TYPES
}

package telrovia.telrovia.player_music;

import telrovia.telrovia.model.MediaItem;

/**
 * Callbacks from MusicPlayer. resumeCurrent consults onStarted and plays nothing when it returns
 * false.
 */
public interface MusicTrack {
    /**
     * Called on the track being paused
     */
    public void onPaused();

    /**
     * Reports the playback position in seconds
     */
    public void onProgress(int progress);

    /**
     * Notifies listeners the start of a new selected track
     *
     */
    public void onTrackStarted(MediaItem track);

    public void onError();

    public void onBufferingUpdate(int percent);

    public boolean onStarted();


    public void onStopped();
}

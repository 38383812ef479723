/*
 * Plays a queue of local audio files one at a time through a single MediaPlayer subclass that
 * remembers its track and its preparation state. Controls such as playNext, playPrevious, skipTo
 * and resumeCurrent move the PlaybackState and then go through play, which keeps, replaces or
 * creates the player. Preparation runs asynchronously, and a start requested meanwhile is deferred
 * until onPrepared. The listener is asked before every resume and receives progress, buffering,
 * start, pause, error and stop events; with no listener nothing plays. Completion advances the
 * queue by itself, so playback continues from track to track.
 */
package telrovia.telrovia.player_music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.model.MediaItem;

public class MusicPlayer {
    /**
     * Adds the queue item it was built for and two flags. preparing is true from prepareAsync
     * until onPrepared, and pendingStart records a play request made in that window, which pause
     * cancels.
     */
    private class TrackPlayer extends MediaPlayer {
        public MediaItem track;
        public boolean preparing = false;
        public boolean pendingStart = false;
    }

    private MusicTrack listener;
    /**
     * The single live player; it is null before the first play and after releasePlayer, so each
     * method that uses it checks for null first.
     */
    private TrackPlayer mediaPlayer;
    /**
     * Starts as an empty queue and is replaced only by setPlayQueue, and only with a non-empty
     * queue.
     */
    private PlaybackState playQueue = new PlaybackState();
    /**
     * Kept so play can reapply volume 0 whenever it starts a newly created player.
     */
    private boolean muted;

    /**
     * Reports whole seconds, e.g. a position of 65400 ms gives 65. It reposts itself every second
     * while a listener is set, and clearing the listener ends the loop after its next run.
     */
    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                if (mediaPlayer != null) {
                    listener.onProgress(mediaPlayer.getCurrentPosition() / 1000);
                }
                handler.postDelayed(this, 1000);
            }
        }

    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the ticker runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Returns null on an empty path, on an unreadable file or when setup throws, with the new
     * player released. All three report onError, the first two also onTrackStarted, then stop the
     * player.
     */
    private TrackPlayer createTrackPlayer(final MediaItem track, String dataPath) {
        final TrackPlayer player = new TrackPlayer();
        Log.d("|||", "current track path " + dataPath);
        if (dataPath == null || dataPath.length() == 0) {
            if (listener != null) {
                listener.onError();
                listener.onTrackStarted(playQueue.getCurrentTrack());
            }
            // stop releases the mediaPlayer field, not the player just created here, which is
            // released on the next line.
            stop();
            player.release();
            return null;
        }

        File f = new File(dataPath);

        if (!f.exists() || !f.canRead()) {
            if (listener != null) {
                listener.onError();
                listener.onTrackStarted(playQueue.getCurrentTrack());
            }
            stop();

        } else {

            try {
                player.setDataSource(dataPath);
                player.track = track;



                // On completion the queue advances, and playNext(false) moves to the next track
                // and resumes playback.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playQueue.onTrackCompleted(false);
                        playNext(false);
                    }
                });

                // If the queue moved on during preparation, the track check fails and this player
                // stays prepared but idle until play replaces it.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // FLAG preparation state over
                        player.preparing = false;
                        // Start only if this is still the current track and a start is pending
                        if (playQueue.getCurrentTrack() == player.track
                                && player.pendingStart) {
                            player.pendingStart = false;
                            resumeCurrent();
                        }
                    }
                });

                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int bufferPercent) {
                        if (listener != null) {
                            listener.onBufferingUpdate(bufferPercent);
                        }
                    }
                });

                // Returning true for unknown or -1 errors marks them handled, so MediaPlayer does
                // not call the completion listener. Other codes return false, after which
                // completion runs and the queue advances.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i("PlayerEngine", "PlayerEngineImpl fail, what ("
                                + what + ") extra (" + extra + ")");
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                                || what == -1) {
                            if (listener != null) {
                                listener.onError();
                            }
                            stop();
                            return true;

                        }
                        return false;
                    }
                });
                // Set before prepareAsync so that a play call arriving during preparation defers
                // the start instead of starting an unprepared player.
                player.preparing = true;
                player.prepareAsync();
                // onTrackStarted fires here, while preparation is still running, not when audio
                // begins.
                if (listener != null) {
                    listener.onTrackStarted(playQueue.getCurrentTrack());
                }
                return player;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onError();
            }
            stop();
        }

        player.release();
        return null;
    }

    // Stops and releases the current media player
    private void releasePlayer() {
        // stop throws IllegalStateException when the player's state does not allow it; the finally
        // block releases the player and clears the field regardless.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Do nothing, at least we did our best to stop everything at
                // this point !
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }
    }

    public PlaybackState.PlayMode getPlayMode() {
        return playQueue.getPlayMode();
    }

    /**
     * Position in milliseconds; ignored when no player exists.
     */
    public void seekTo(int miliseconds) {

        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(miliseconds);
    }


    /**
     * The existing player is kept only if its track is the queue's current track, compared by
     * reference with the queue rather than with the argument. Example: the first call creates a
     * preparing player, sets pendingStart and returns; onPrepared then calls resumeCurrent, which
     * comes back here, finds preparing false and starts.
     */
    public void play(MediaItem track, String path) {
        if (mediaPlayer == null) {
            mediaPlayer = createTrackPlayer(track, path);
        }
        if (mediaPlayer != null && mediaPlayer.track != playQueue.getCurrentTrack()) {
            // Stop and free up resources !
            releasePlayer();
            mediaPlayer = createTrackPlayer(track, path);
        }
        if (mediaPlayer == null) {

            return;
        }

        if (mediaPlayer.preparing) {
            mediaPlayer.pendingStart = true;
            Log.d("|||", "play() still preparing, start deferred");
            return;
        }
        // Nothing happens when already playing. removeCallbacks first keeps a single ticker
        // running across repeated resumes, and the volume is set before start so a new player
        // picks up mute and the saved level.
        if (!mediaPlayer.isPlaying()) {
            // Upon resume, update the progress track
            handler.removeCallbacks(progressTicker);
            handler.postDelayed(progressTicker, 1000);
            setVolume(muted ? 0 : AppSettings.getVolume());
            mediaPlayer.start();

        }
    }

    public void setListener(MusicTrack listener) {
        this.listener = listener;
    }

    public void setPlayMode(PlaybackState.PlayMode mode) {

        playQueue.setPlayMode(mode);
    }

    public void setPlayQueue(PlaybackState newQueue) {
        // If empty, Ignore the empty
        // queue
        if (!newQueue.isEmpty()) {
            playQueue = newQueue;

        }
    }


    /**
     * force is passed through to the queue, and the completion listener always passes false.
     */
    public void playNext(boolean force) {
        PlaybackState playQueue = this.playQueue;
        if (playQueue != null) {
            playQueue.moveToNext(force);
            resumeCurrent();
        }
    }

    public PlaybackState getPlayQueue() {
        return playQueue;
    }


    /**
     * Muted, each song starts at volume 0 until unmuting gives back the saved volume.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        setVolume(muted ? 0 : AppSettings.getVolume());
    }

    /**
     * vol is a percentage scaled to 0..1 for both channels, e.g. 75 gives 0.75. Without a player
     * the value is dropped, but play reapplies it on each start.
     */
    public void setVolume(int vol) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume((float) ((double) vol / 100), (float)((double)vol / 100));
    }



    public void playPrevious(boolean force) {
        PlaybackState playQueue = this.playQueue;
        if (playQueue != null) {
            playQueue.moveToPrevious(force);
            resumeCurrent();
        }
    }

    /**
     * Reports false during preparation even when a start is pending, so callers such as the
     * notification show the play state until the track actually starts.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        if (mediaPlayer.preparing) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * Index bounds are left to setCurrentIndex; true means the queue was moved, not that anything
     * started playing.
     */
    public boolean skipTo(int index) {
        PlaybackState playQueue = this.playQueue;
        if (playQueue != null) {
            playQueue.setCurrentIndex(index);
            resumeCurrent();
            return true;
        }
        return false;
    }

    public void pause() {

        if (mediaPlayer != null) {
            // During preparation, clearing pendingStart is enough to stop onPrepared from
            // starting; onPaused is not sent in that case.
            if (mediaPlayer.preparing) {
                mediaPlayer.pendingStart = false;
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (listener != null) {
                    listener.onPaused();
                }
            }
        }
    }

    /**
     * Plays the current track of the queue, if the listener allows playback.
     */
    public void resumeCurrent() {

        // onStarted acts as a gate, not a notice: returning false vetoes playback.
        if (listener == null || !listener.onStarted()) {
            return;
        }
        if (playQueue != null) {
            MediaItem track = playQueue.getCurrentTrack();

            if (track == null) {
                return;
            }
            play(track, track.getPath());
        }

    }

    /**
     * Releases the current player and notifies the listener
     */
    public void stop() {
        // onStopped is sent even when no player existed.
        releasePlayer();
        if (listener != null) {
            listener.onStopped();
        }
    }


}

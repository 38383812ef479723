/*
 * Lays a control overlay over a host's anchor view and drives a PlaybackControl through it:
 * buttons, the seek bar and the volume bar forward to the player, and each interaction calls
 * show(). show() re-reads the player's state and restarts a hide countdown on a main-thread
 * Handler. While the overlay is up, a self-reposting task refreshes the seek bar and both times
 * once a second; hide() cancels both tasks and tells the host through hideControls. setMediaPlayer
 * has to come before setAnchorView, because show() does nothing without a player. The seek bar
 * works in 1000 steps scaled against the video's duration.
 */
package telrovia.telrovia.player_video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaItem;

/**
 * Overlay of playback controls laid over an anchor view; it hides itself after a few seconds
 * without a touch.
 */
public class PlaybackController implements View.OnClickListener {

    /**
     * Implemented by the host that owns the video; the controller only calls into it. The toggle
     * methods receive the pressed button as an ImageView, and openTrackMenu receives the item
     * given to the constructor.
     */
    public interface PlaybackControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int ms);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        void rewind();
        void fastForward();
        void playPrevious();
        void playNext();
        void toggleLooping(ImageView view);
        void toggleFullscreen(ImageView view);
        void toggleOrientation(ImageView view);
        void setVolume(int volume);
        void togglePlaylist();
        void adjustAspect();
        void shrinkLayout();
        void openTrackMenu(MediaItem item);
        void hideControls();
    }

    /**
     * Milliseconds the overlay stays up after a plain show() with no further touch.
     */
    public static final int SHOW_TIMEOUT = 3000;
    /**
     * Seek bar range: positions are scaled to 0..1000, so one step is a thousandth of the
     * duration, for example 90 ms of a 90 second video.
     */
    private static final int SEEK_MAX = 1000;

    private final Context context;
    private final MediaItem item;
    private PlaybackControl player;
    private View root;
    private ImageButton playButton, rewindButton, forwardButton, loopButton;
    private SeekBar seekBar;
    private TextView currentTime, fullTime;
    /**
     * showing is set by the first show() and cleared only in hide(); dragging is true from the
     * start to the end of a seek-bar drag.
     */
    private boolean showing, dragging;
    /**
     * Posting to the main looper keeps both tasks on the UI thread, where they touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * show() posts this with its timeout and removes any earlier post first, so each show()
     * restarts the countdown.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    // Stops by itself once hidden, or once the overlay has left the window (a newer controller
    // replaced it, or the activity is gone).
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (showing && root.isAttachedToWindow()) {
                // A drag only skips the refresh; the loop keeps running, so updates resume when
                // the thumb is released.
                if (!dragging) {
                    updateProgress();
                }
                // Reposts itself once a second; hide() removes the pending post.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PlaybackController(Context context, MediaItem item) {
        this.context = context;
        this.item = item;
    }

    /** "m:ss", or "h:mm:ss" from one hour on; negative times show as 0:00. */
    public static String formatTime(int ms) {
        // Example: 3725000 ms gives 3725 s, which is hours 1, minutes 2, seconds 5, so "1:02:05";
        // 59999 ms truncates to 59 s and gives "0:59".
        int totalSeconds = Math.max(0, ms) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** Keeps a seek target within 0..duration; an unknown duration (0 or less) only stops at 0. */
    public static int clampSeek(int ms, int duration) {
        // Examples: (120000, 90000) gives 90000, (-500, 90000) gives 0, and (120000, 0) passes
        // 120000 through.
        if (duration > 0 && ms > duration) {
            return duration;
        }
        return Math.max(0, ms);
    }

    /**
     * Call this before setAnchorView: the first show() there returns early while player is null.
     */
    public void setMediaPlayer(PlaybackControl player) {
        this.player = player;
    }

    /** Attaches the overlay to the anchor, replacing the one a previous controller left there. */
    public void setAnchorView(ViewGroup view) {
        // findViewById searches the whole subtree, so the old overlay may sit deeper than the
        // anchor; it is removed from its own parent.
        View old = view.findViewById(R.id.playbackController);
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        // Inflating with the anchor as parent but attachToRoot false gives the root the anchor's
        // layout params; addView then attaches it.
        root = LayoutInflater.from(context).inflate(R.layout.playback_controller, view, false);
        view.addView(root);
        // The views must be bound before show(), which reads the buttons and the seek bar.
        initControls(root);
        show();
    }

    private void initControls(View v) {
        TextView titleView = (TextView) v.findViewById(R.id.title);
        String title = item.getTitle();
        // An empty or null title falls back to the item's name.
        titleView.setText(TextUtils.isEmpty(title) ? item.getName() : title);

        playButton = (ImageButton) v.findViewById(R.id.play);
        rewindButton = (ImageButton) v.findViewById(R.id.rewind);
        forwardButton = (ImageButton) v.findViewById(R.id.forward);
        loopButton = (ImageButton) v.findViewById(R.id.repeat);
        loopButton.setImageResource(ThemeManager.repeatIcon);
        ((ImageButton) v.findViewById(R.id.prev)).setImageResource(ThemeManager.prevIcon);
        ((ImageButton) v.findViewById(R.id.next)).setImageResource(ThemeManager.nextIcon);
        ((ImageButton) v.findViewById(R.id.playlist)).setImageResource(ThemeManager.playlistIcon);
        ((ImageButton) v.findViewById(R.id.menuButton)).setImageResource(ThemeManager.menuWhiteIcon);
        // Every clickable control routes through onClick, including those not kept in a field.
        int[] buttons = {R.id.play, R.id.rewind, R.id.forward, R.id.prev, R.id.next, R.id.repeat,
                R.id.fullscreen, R.id.orientation, R.id.playlist, R.id.zoomIn, R.id.zoomOut, R.id.menuButton};
        for (int id : buttons) {
            v.findViewById(id).setOnClickListener(this);
        }

        currentTime = (TextView) v.findViewById(R.id.currentTime);
        fullTime = (TextView) v.findViewById(R.id.fullTime);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves seek; setProgress from updateProgress also fires this callback,
                // with fromUser false.
                if (fromUser && player != null) {
                    int duration = player.getDuration();
                    // Progress maps back to time through long math, so duration times progress
                    // cannot overflow int; for example, progress 250 of a 90000 ms video seeks to
                    // 22500 ms.
                    seekTo((int) ((long) duration * progress / SEEK_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // A timeout of 0 keeps the overlay up for the whole drag, and dragging stops
                // progressTask from moving the thumb under the finger.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Releasing the thumb restarts the normal countdown.
                show();
            }
        });

        SeekBar volumeBar = (SeekBar) v.findViewById(R.id.volumSeekBar);
        volumeBar.setMax(100);
        // The bar starts full; the player's volume is set only when the user moves the bar.
        volumeBar.setProgress(100);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Kept open while dragging, as with the seek bar, but with no dragging flag, since
                // no task writes to this bar.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });

        // A touch anywhere on the overlay restarts the hide countdown.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                show();
                // Returning true consumes the touch, so it does not reach views beneath the
                // overlay.
                return true;
            }
        });
    }

    public void show() {
        show(SHOW_TIMEOUT);
    }

    /** A timeout of 0 keeps the controls up until hide() is called. */
    public void show(int timeout) {
        // Before setAnchorView and setMediaPlayer have both run, there is nothing to show.
        if (root == null || player == null) {
            return;
        }
        root.setVisibility(View.VISIBLE);
        // Button states are re-read from the player on every show rather than once.
        playButton.setEnabled(player.canPause());
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
        updateProgress();
        updatePausePlay();
        // Only the first show after a hide starts progressTask; posting it on every show would run
        // several loops at once.
        if (!showing) {
            showing = true;
            handler.post(progressTask);
        }
        // Removing first leaves at most one pending hide; a timeout of 0 or less leaves none.
        handler.removeCallbacks(hideTask);
        if (timeout > 0) {
            handler.postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        // Both tasks are removed before the guard, so a call while already hidden still clears
        // anything pending.
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(progressTask);
        if (root == null || !showing) {
            return;
        }
        showing = false;
        root.setVisibility(View.GONE);
        if (player != null) {
            // Tells the host that the controls are gone.
            player.hideControls();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Seeks to ms kept within the video's length. */
    public void seekTo(int ms) {
        // Clamps against the current duration, then refreshes the bar at once instead of waiting
        // for the next tick.
        player.seekTo(clampSeek(ms, player.getDuration()));
        updateProgress();
    }

    public void togglePausePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // The icon is set from isPlaying after the toggle.
        updatePausePlay();
    }

    public void toggleLoop() {
        player.toggleLooping(loopButton);
    }

    /** Moves the seek bar and both times to the player's position. */
    public void updateProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // Before the overlay is inflated, only the player is queried.
        if (seekBar != null) {
            // Example: position 22500 of 90000 ms gives 1000*22500/90000 = 250. A duration of 0 or
            // less leaves the bar at 0, and clamping keeps a position past the end at full.
            seekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * clampSeek(position, duration) / duration) : 0);
            // A buffer of 40 percent becomes 400 of 1000 on the secondary track.
            seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
            currentTime.setText(formatTime(position));
            fullTime.setText(formatTime(duration));
        }
    }

    private void updatePausePlay() {
        if (playButton != null) {
            // Shows the pause icon while playing and the play icon otherwise.
            playButton.setImageResource(player.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                togglePausePlay();
                break;
            // show() below moves the seek bar to the new position.
            case R.id.rewind:
                player.rewind();
                break;
            case R.id.forward:
                player.fastForward();
                break;
            // The next video brings its own controller, so this one is not shown again.
            case R.id.prev:
                player.playPrevious();
                return;
            case R.id.next:
                player.playNext();
                return;
            case R.id.repeat:
                toggleLoop();
                break;
            case R.id.fullscreen:
                player.toggleFullscreen((ImageView) v);
                break;
            case R.id.orientation:
                player.toggleOrientation((ImageView) v);
                break;
            case R.id.playlist:
                player.togglePlaylist();
                break;
            case R.id.zoomIn:
                player.adjustAspect();
                break;
            case R.id.zoomOut:
                player.shrinkLayout();
                break;
            case R.id.menuButton:
                player.openTrackMenu(item);
                break;
        }
        // Reached by every case except prev and next, and by unknown ids; it re-reads the player's
        // state and restarts the countdown.
        show();
    }
}

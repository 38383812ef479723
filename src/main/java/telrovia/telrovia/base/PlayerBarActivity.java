/*
 * Abstract base activity that drives the mini player bar on every screen built on it: the bar
 * shows the current track and holds playback, volume, shuffle and repeat controls. onCreate looks
 * up the bar's views, themes them through ThemeManager and wires them to one shared click
 * listener. Playback commands are not applied to the player here; they are sent as action intents
 * to MyPlayerService. In onResume a fresh MusicTrack listener is registered with MyApp, and its
 * callbacks keep the title, times, seek bar and play icon in step with the player. An
 * "ACTION_UPDATE_PLAYER_BAR" broadcast and each resume redraw the shuffle and repeat icons from
 * the player's current play mode.
 */
package telrovia.telrovia.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.image.PictureActivity;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.layout.TracksListActivity;
import telrovia.telrovia.player_music.MusicPlayer;
import telrovia.telrovia.player_music.MusicTrack;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_music.PlaybackState;
import telrovia.telrovia.submenu.MenuMusicActivity;

public abstract class PlayerBarActivity extends AppConfig {

    protected LinearLayout playerBar;

    private ImageButton menuPlayerButton;
    private ImageButton fullPlayerButton;

    protected ImageView songImage;
    private TextView titleView;
    private TextView albumView;
    private TextView artistView;

    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton soundButton;

    private TextView currentTimeView;
    private TextView fullTimeView;

    private ImageButton playlistButton;

    private RelativeLayout soundSection;

    private SeekBar seekBar;
    private SeekBar volumeSeekBar;

    private ToggleButton soundToggle;

    protected ImageLoader imageLoader;

    private MyApp app;
    private Handler uiHandler;

    /**
     * Listener registered with MyApp in onResume and rebuilt on every resume; onDestroy compares
     * it by identity with the app's current listener to decide whether to clear it.
     */
    private MusicTrack playerListener;

    /**
     * Shared by all bar controls. It reads the queue's current track before switching on the view
     * id, so the full-player, menu and cover cases do nothing when no track is current, while the
     * transport cases still send their intents.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MusicPlayer player = getPlayer();

            MediaItem track =player.getPlayQueue().getCurrentTrack();


            switch (v.getId()) {

                // Opens the full player with a fade, then dismisses the fragment shown in
                // R.id.main; if that fragment is not a BaseFragment (or there is none), the
                // instanceof check ends the case without a dismiss.
                case R.id.menuFullPlayerButton:

                    if (track != null) {
                        startActivity(new Intent(PlayerBarActivity.this, FullPlayerActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        Fragment fragment = getFragmentManager().findFragmentById(R.id.main);


                        if (fragment instanceof MainFoldersFragment && ((BaseFragment) fragment).dismiss()) {
                            return;
                        }

                        if (!(fragment instanceof BaseFragment)) {
                            return;

                        }

                        ((BaseFragment) fragment).dismiss();
                    }

                    break;

                case R.id.menuPlayerButton:
                    if (track != null) {
                        // The menu screen receives only the track's tag as "EXTRA_TRACK", not the
                        // track itself, unlike the cover case below, which passes the whole track.
                        startActivity(new Intent(PlayerBarActivity.this, MenuMusicActivity.class).putExtra("EXTRA_TRACK", track.getTag()));
                        track.refresh();
                    }

                    break;
                // Play, next and prev only start the service with an action string; the play icon
                // changes later through the listener's onStarted, onPaused and onStopped
                // callbacks.
                case R.id.play:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.toggle_play"));
                    break;

                case R.id.next:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.next"));
                    break;

                case R.id.prev:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.prev"));
                    break;

                case R.id.shuffle:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.shuffle"));

                    // The service handles the intent later, so getPlayMode() still returns the old
                    // mode here; the icon is set for the mode the toggle is about to produce
                    // (NORMAL becomes shuffle, so it shows the active icon).
                    switch (getPlayer().getPlayMode()) {
                        case NORMAL:
                        case REPEAT:
                            shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                            break;

                        case SHUFFLE:
                        case SHUFFLE_AND_REPEAT:
                            shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                            break;

                    }

                    break;

                case R.id.repeat:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.repeat"));

                    // Same timing as the shuffle case: the mode read here is the one before the
                    // toggle, so NORMAL and SHUFFLE, which are about to gain repeat, get the
                    // active icon.
                    switch (getPlayer().getPlayMode()) {
                        case NORMAL:
                        case SHUFFLE:
                            repeatButton.setImageResource(R.drawable.ic_repeat_active);
                            break;

                        case REPEAT:
                        case SHUFFLE_AND_REPEAT:
                            repeatButton.setImageResource(ThemeManager.repeatIcon);
                            break;

                    }

                    break;

                case R.id.playlist:
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing TracksListActivity in the task to
                    // the front and finishes the activities above it, rather than stacking another
                    // copy.
                    startActivity(new Intent(PlayerBarActivity.this, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;

                case R.id.imageSong:
                    if (track != null) {
                        startActivity(new Intent(PlayerBarActivity.this, PictureActivity.class).
                                putExtra("EXTRA_TRACK", track)
                                .putExtra("EXTRA_TYPE", MediaType2.MUSIC));
                    }
            }

        }
    };

    public LinearLayout getPlayerBar() {
        return playerBar;
    }

    /**
     * Cover is looked up by artist and album id through the shared ImageLoader; the track must be
     * non-null, and songImage and imageLoader must already be set in onCreate.
     */
    protected void updateCover(MediaItem track) {
        songImage.setImageBitmap(imageLoader.loadCover(track.getArtist(), track.getAlbumId()));
    }

    protected MusicPlayer getPlayer() {
        return app.getMusicPlayer();
    }

    /**
     * Called from onCreate after soundButton is found, since a listener is set on it here.
     * uiHandler is assigned only after this returns, but it is used only inside callbacks that
     * need user input, which come later.
     */
    protected void setupControls() {
        soundSection = (RelativeLayout) findViewById(R.id.soundSec);


        // Animates the panel's alpha from 0 to 1 over 1000 ms; the listener below sets it to GONE
        // when the animation ends.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(soundSection, View.ALPHA, 0f, 1f).setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                soundSection.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Hides the volume panel after a delay if it is still shown
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (soundSection.getVisibility() == View.VISIBLE) {
                    animator.start();
                }
            }
        };

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the panel schedules the delayed hide after 5000 ms; a second tap hides
                // it at once and cancels any running animation.
                if (soundSection.getVisibility() == View.GONE) {
                    soundSection.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(runnable, 5000);
                } else {
                    soundSection.clearAnimation();
                    soundSection.setVisibility(View.GONE);
                }
            }
        });

        volumeSeekBar = (SeekBar) findViewById(R.id.volumSeekBar);
        volumeSeekBar.setMax(100);
        // ACTION_DOWN cancels a pending hide so the panel stays while the user drags, and
        // ACTION_UP schedules it again 5 s later. Returning false lets the SeekBar still handle
        // the touch.
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    uiHandler.postDelayed(runnable, 5000);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    soundSection.clearAnimation();
                    soundSection.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(runnable);
                }
                return false;
            }
        });

        // Read before the change listener is attached, but applied with setProgress only after it,
        // so onProgressChanged pushes the saved level into the player at startup.
        int volumeProgress = AppSettings.getVolume();

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes as well as user drags, so any setProgress call on
                // this bar also changes the player volume.
                getPlayer().setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Saving here, not in onProgressChanged, writes the setting once per drag. Zero is
                // not saved: it turns the toggle off, and a later check restores the saved volume.
                if (progress != 0)
                    AppSettings.instance.setVolume(PlayerBarActivity.this, progress);
                // Dragging to 0 unchecks the toggle, which mutes the player and swaps both icons
                // to the sound-off drawable; any other level checks it again.
                soundToggle.setChecked(progress != 0);
            }
        });
        volumeSeekBar.setProgress(volumeProgress);


        // The toggle is found after the volume listener is attached; that listener touches
        // soundToggle only in onStopTrackingTouch, which needs a user drag.
        soundToggle = (ToggleButton) findViewById(R.id.soundImage);
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicPlayer player = getPlayer();
                if (isChecked) {
                    player.setMuted(false);

                    soundToggle.setButtonDrawable(ThemeManager.soundIcon);
                    soundButton.setImageResource(ThemeManager.soundIcon);
                } else {
                    // Muting sets the player volume to zero until unmuted; the saved setting keeps
                    // the earlier level.
                    player.setMuted(true);
                    soundButton.setImageResource(ThemeManager.soundOffIcon);
                    soundToggle.setButtonDrawable(ThemeManager.soundOffIcon);
                }
            }
        });
        // The initial drawable is the sound-on icon, set directly rather than through the
        // checked-change listener.
        soundToggle.setButtonDrawable(ThemeManager.soundIcon);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in seconds (max is set from getDurationSeconds), so seekTo gets
                // milliseconds. While dragging, only multiples of 10 seek; dragging from 37 to 43
                // seeks once, at 40, to 40000 ms.
                if (fromUser && progress % 10 == 0) {
                    getPlayer().seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The exact release position is always sought here, covering the seconds skipped
                // by the multiple-of-10 filter above.
                getPlayer().seekTo(seekBar.getProgress() * 1000);
            }
        });

        int scrubberProgress = ThemeManager.scrubberProgress;
        int scrubberControl = ThemeManager.scrubberControl;

        Resources res = getResources();

        // getDrawable is called separately for each bar, so the two bars get their own Drawable
        // objects rather than sharing one.
        seekBar.setProgressDrawable(res.getDrawable(scrubberProgress));
        volumeSeekBar.setProgressDrawable(res.getDrawable(scrubberProgress));
        seekBar.setThumb(res.getDrawable(scrubberControl));
        volumeSeekBar.setThumb(res.getDrawable(scrubberControl));
    }


    /**
     * The order matters: views are found first, then listeners and theme icons are set, then
     * setupControls, then the receiver is registered, and finally the handler used by the volume
     * panel callbacks is created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();

        playerBar = (LinearLayout) findViewById(R.id.playerBar);
        FileUtils.applyStyle(playerBar);

        menuPlayerButton = (ImageButton) findViewById(R.id.menuPlayerButton);
        fullPlayerButton = (ImageButton) findViewById(R.id.menuFullPlayerButton);

        playButton = (ImageButton) findViewById(R.id.play);
        nextButton = (ImageButton) findViewById(R.id.next);

        prevButton = (ImageButton) findViewById(R.id.prev);
        shuffleButton = (ImageButton) findViewById(R.id.shuffle);

        repeatButton = (ImageButton) findViewById(R.id.repeat);
        soundButton = (ImageButton) findViewById(R.id.sound);

        currentTimeView = (TextView) findViewById(R.id.currentTime);
        fullTimeView = (TextView) findViewById(R.id.fullTime);
        titleView = (TextView) findViewById(R.id.titleSong);
        albumView = (TextView) findViewById(R.id.albumSong);
        artistView = (TextView) findViewById(R.id.artistSong);

        // Consumes clicks so they do not reach views below the player
        findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        songImage = (ImageView) findViewById(R.id.imageSong);

        playlistButton = (ImageButton) findViewById(R.id.playlist);

        playButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        shuffleButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        playlistButton.setOnClickListener(clickListener);
        playerBar.setOnClickListener(clickListener);
        songImage.setOnClickListener(clickListener);
        menuPlayerButton.setOnClickListener(clickListener);

        // Null-checked because the layout in use may not contain a full-player button; the other
        // buttons are used without a check.
        if (fullPlayerButton != null) {
            fullPlayerButton.setOnClickListener(clickListener);
        }

        titleView.setTextColor(ThemeManager.whiteColor);
        playButton.setImageResource(ThemeManager.playIcon);
        menuPlayerButton.setImageResource(ThemeManager.menuWhiteIcon);
        playlistButton.setImageResource(ThemeManager.playlistIcon);
        soundButton.setImageResource(ThemeManager.soundIcon);
        shuffleButton.setImageResource(ThemeManager.shuffleIcon);
        repeatButton.setImageResource(ThemeManager.repeatIcon);
        nextButton.setImageResource(ThemeManager.nextIcon);
        prevButton.setImageResource(ThemeManager.prevIcon);

        setupControls();

        // Registered in onCreate and unregistered in onDestroy, so mode-icon refreshes keep
        // arriving while the activity is paused.
        registerReceiver(updateReceiver, updateFilter);

        uiHandler = new Handler();
    }

    /**
     * Only broadcasts with this exact action string reach the receiver, which redraws the shuffle
     * and repeat icons.
     */
    private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_PLAYER_BAR");
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshModeIcons();
        }
    };

    public void onDestroy() {
        unregisterReceiver(updateReceiver);
        // The app lets go of this screen's listener, unless a later screen has put its own.
        if (app.getCurrentTrack() == playerListener)
            app.setCurrentTrack(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new listener is built on each resume and then replaces whatever listener the app held,
        // so only the most recently resumed screen receives player callbacks.
        playerListener = new MusicTrack() {

            @Override
            public void onTrackStarted(MediaItem track) {
                if (track == null) return;

                // Records the playing track's tag in the app whenever the bar switches to a track.
                MyApp.getInstance().setCurrentTag(track.getTag());

                // Times reset to zero and the bar's max is set in seconds; onProgress passes
                // currentTime straight to setProgress, so it works in the same seconds unit.
                currentTimeView.setText(FileUtils.formatTime(0));
                fullTimeView.setText(FileUtils.formatTimeString(track.getDuration()));

                seekBar.setProgress(0);
                seekBar.setMax(track.getDurationSeconds());

                MusicPlayer player = getPlayer();
                if (player != null) {
                    // The player is null-checked here only; other methods in this class call
                    // getPlayer() without a check.
                    playButton.setImageResource(player.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
                }

                track.refresh();

                updateCover(track);

                titleView.setText(track.getTitle());
                albumView.setText(track.getAlbum());
                artistView.setText(track.getArtist());

                // Tells other screens that the playing track changed, so lists can mark the
                // playing row.
                sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));

                refreshModeIcons();
            }

            @Override
            public boolean onStarted() {
                playButton.setImageResource(ThemeManager.pauseIcon);
                return true;
            }

            @Override
            public void onPaused() {
                playButton.setImageResource(ThemeManager.playIcon);
            }

            @Override
            public void onProgress(int currentTime) {
                currentTimeView.setText(FileUtils.formatTime(currentTime));
                seekBar.setProgress(currentTime);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                // percent is a percentage of the track. For example, 50 with a max of 240
                // seconds gives a secondary progress of 120.
                int secondaryProgress = (int) (percent / 100f * seekBar.getMax());
                seekBar.setSecondaryProgress(secondaryProgress);
            }

            @Override
            public void onStopped() {
                playButton.setImageResource(ThemeManager.playIcon);
            }

            @Override
            public void onError() {
                // On a player error the bar asks the service to pause rather than calling the
                // player directly.
                if (PlayerBarActivity.this != null)
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.pause"));
            }
        };

        // Registering first and then replaying the current track fills the bar immediately on
        // resume instead of waiting for the next player event.
        app.setCurrentTrack(playerListener);

        PlaybackState state = getPlayer().getPlayQueue();

        if (state != null) {
            MediaItem track = state.getCurrentTrack();

            // A null track returns early inside onTrackStarted, so the bar keeps its previous
            // contents.
            playerListener.onTrackStarted(track);
        }

        refreshModeIcons();
    }

    /**
     * Maps each of the four play modes to a pair of icons: the active shuffle and repeat drawables
     * are fixed resources, while the inactive ones come from ThemeManager. A mode outside these
     * four cases leaves both icons unchanged.
     */
    private void refreshModeIcons() {
        switch (getPlayer().getPlayMode()) {
            case NORMAL:
                shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                repeatButton.setImageResource(ThemeManager.repeatIcon);
                break;

            case REPEAT:
                shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                break;

            case SHUFFLE:
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                repeatButton.setImageResource(ThemeManager.repeatIcon);
                break;

            case SHUFFLE_AND_REPEAT:
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                break;
        }
    }
}

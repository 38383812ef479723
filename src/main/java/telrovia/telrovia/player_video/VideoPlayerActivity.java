/*
 * Plays a list of local video files on a SurfaceView, using one MediaPlayer and a
 * PlaybackController overlay that calls back into the activity through the PlaybackControl
 * interface. onCreate rotates the incoming list so the chosen video sits at index 0, builds the
 * horizontal playlist and creates the player. The first surfaceCreated callback calls playVideo,
 * which loads and prepares the file, and onPrepared then wires up the controller and starts
 * playback. Each track change resets the player, then calls playVideo and refreshPlaylist, sharing
 * the position and currentVideo fields. The inBackground flag, set in onStop and cleared in
 * onResume, stops completion and surface recreation from starting a video while the activity is
 * hidden.
 */
package telrovia.telrovia.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.VideoArrayAdapter;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.base.AppConfig;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.submenu.MenuVideoActivity;
import telrovia.telrovia.views.HorizontalListView;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, PlaybackController.PlaybackControl {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private PlaybackController controller;
    private SurfaceHolder surfaceHolder;
    private int position;
    private ArrayList<MediaItem> videos;
    private MediaItem currentVideo;
    private boolean looping;
    private HorizontalListView playlistView;
    private int screenHeight, screenWidth;
    private boolean inBackground;
    private VideoArrayAdapter playlistAdapter;
    private boolean fullscreen = false;

    // Grows the surface only while it still fits within the screen bounds.
    private void scaleLayout(ViewGroup.LayoutParams lp, int heightStep, int widthStep) {
        // The bound is checked before the step is added, so the last step can overshoot. With
        // screenHeight 1080, a width of 1000 still grows to 1100, and only the next call is
        // refused.
        if (lp.width > screenHeight || lp.height > screenWidth)
            return;
        lp.width += widthStep;
        lp.height += heightStep;
    }

    // The resolution is stored as "width_height".
    private void applyOrientation(MediaItem item) {
        // On any API level below Jelly Bean, with an empty resolution, or when parsing fails,
        // control falls through to the landscape request at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String resolution = item.getResolution();
            if (!TextUtils.isEmpty(resolution)) {
                try {
                    int videoWidth;
                    int videoHeight;
                    // "1920_1080" gives 1920 by 1080, so landscape is requested. A value with no
                    // underscore or non-numeric parts throws, and the catch below falls back to
                    // landscape.
                    String[] widthAndHeight = resolution.split("_");
                    videoWidth = Integer.valueOf(widthAndHeight[0]);
                    videoHeight = Integer.valueOf(widthAndHeight[1]);
                    // A square size, or any zero or negative dimension, leaves the orientation as
                    // it is and still returns without the landscape fallback.
                    if (videoWidth > 0 && videoHeight > 0) {
                        if (videoWidth > videoHeight) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (videoHeight > videoWidth) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void playVideo(MediaItem item) {
        // A new controller is made for every video. surfaceCreated reads a non-null controller as
        // a sign that playback has already begun once.
        controller = new PlaybackController(this, item);
        try {
            applyOrientation(item);
            String path = item.getPath();
            // A missing file closes the player rather than skipping to the next entry.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // All callers set currentVideo to the item before this call, so the name shown is the
            // name of the video that failed.
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void updateScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
    }

    /**
     * stop then reset returns the player to the idle state, which setDataSource requires before a
     * new file is loaded.
     */
    private void resetPlayer() {
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    private void refreshPlaylist() {
        // Moves the highlight in the playlist strip to the video now at position.
        playlistAdapter.setSelectedPosition(position);
        playlistAdapter.notifyDataSetChanged();
    }

    // Zoom steps need pixel sizes, so MATCH_PARENT or WRAP_CONTENT give way to the current size.
    private ViewGroup.LayoutParams surfaceLayoutParams() {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Negative values are the MATCH_PARENT and WRAP_CONTENT constants, not pixel sizes.
        if (lp.width < 0 || lp.height < 0) {
            lp.width = surfaceView.getWidth();
            lp.height = surfaceView.getHeight();
        }
        return lp;
    }

    @Override
    public void adjustAspect() {
        ViewGroup.LayoutParams lp = surfaceLayoutParams();
        // The two ifs are not exclusive. A wide surface takes a step of 100 by 75, then fails the
        // second test and takes another 100 by 100. So 800x600 becomes 900x675 and then 1000x775.
        // A tall 600x800 becomes 675x900, and a square 500x500 becomes 600x600, each step subject
        // to the bound check in scaleLayout.
        if (lp.width > lp.height) {
            scaleLayout(lp, 75, 100);
        }
        if (lp.width < lp.height) {
            scaleLayout(lp, 100, 75);
        } else {
            scaleLayout(lp, 100, 100);
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    @Override
    public void toggleLooping(ImageView view) {
        // The flag is kept on the activity, so it is applied to the player here as it changes.
        looping = !looping;
        view.setImageResource(looping ? ThemeManager.repeatActiveIcon : ThemeManager.repeatIcon);
        if (mediaPlayer != null)
            mediaPlayer.setLooping(looping);
    }

    @Override
    public void openTrackMenu(final MediaItem item) {
        // Only the item's id is passed, and MenuVideoActivity reads it under "EXTRA_TRACK".
        startActivity(new Intent(this, MenuVideoActivity.class).putExtra("EXTRA_TRACK", item.getId()));
    }

    @Override
    public void rewind() {
        // Jumps 10 000 ms back from the current playback position.
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
    }

    @Override
    public void setVolume(int volume) {
        // Maps a 0 to 100 scale onto the player's 0.0 to 1.0 gain for both channels. For example,
        // 50 becomes 0.5.
        float v = (float) (volume / 100.0);
        mediaPlayer.setVolume(v, v);
    }

    @Override
    public void toggleOrientation(ImageView view) {
        // Requests the opposite of the orientation the current configuration reports.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void playPrevious() {
        // Because onCreate rotates the list so that the chosen video is at index 0, going back
        // from the first entry reaches -1 and closes the player. The player is reset before that
        // check, so playback stops either way.
        position--;
        resetPlayer();
        if (position >= 0) {
            currentVideo = videos.get(position);
            playVideo(currentVideo);
            refreshPlaylist();
        } else {
            finish();
        }
    }

    @Override
    public void toggleFullscreen(ImageView view) {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // When the flag is set, the surface is sized to the screen. The screen size is measured
        // only once in onCreate, so in landscape its width and height are swapped to match the
        // rotated display.
        if (fullscreen) {
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = screenWidth;
                lp.height = screenHeight;
            } else {
                lp.width = screenHeight;
                lp.height = screenWidth;
            }
        } else {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            // Until the player knows the video size, both values are 0. The surface then keeps its
            // size, but the flag and icon still flip.
            if (videoWidth > 0 && videoHeight > 0) {
                lp.width = videoWidth;
                lp.height = videoHeight;
            }
        }
        fullscreen = !fullscreen;
        if (view != null) {
            view.setImageResource(fullscreen ? R.drawable.ic_screen_toggle_full : R.drawable.ic_screen_toggle_small);
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void playNext() {
        // Past the last entry, the player is stopped and the activity finishes. That is also where
        // auto-play through the completion listener ends.
        position++;
        int size = videos.size();
        resetPlayer();
        if (position < size) {
            currentVideo = videos.get(position);
            playVideo(currentVideo);
            refreshPlaylist();
        } else {
            finish();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void shrinkLayout() {
        ViewGroup.LayoutParams lp = surfaceLayoutParams();
        // Nothing shrinks unless both sides exceed 200 px. As in adjustAspect, the ifs overlap:
        // 800x600 loses 100 by 75 and then another 100 by 100, ending at 600x425. A tall 600x800
        // ends at 525x700, and a square 500x500 ends at 400x400.
        if (lp.width > 200 && lp.height > 200) {
            if (lp.width > lp.height) {
                lp.width -= 100;
                lp.height -= 75;
            }
            if (lp.width < lp.height) {
                lp.width -= 75;
            } else {
                lp.width -= 100;
            }
            lp.height -= 100;
        }
        surfaceView.setLayoutParams(lp);
    }


    @Override
    public void hideControls() {

    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void togglePlaylist() {
        // Switches the playlist strip between shown and removed from layout.
        playlistView.setVisibility(playlistView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void fastForward() {
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays first. Visible controls are hidden along with the playlist, a
        // visible playlist alone is hidden, and only when neither is showing does back leave the
        // activity.
        boolean controlsShowing = controller != null && controller.isShowing();
        if (controlsShowing) {
            controller.hide();
        } else if (playlistView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        playlistView.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this window is showing, so long videos are not interrupted by
        // the display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateScreenSize();
        videos = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        position = getIntent().getIntExtra("EXTRA_POSITION", 0);
        // Rotate the list so that the selected video comes first.
        if (videos.size() > 1) {
            // The two subList views are copied into the new list before the field is replaced.
            // With [A, B, C, D] and position 2, the new list is [C, D, A, B] and position becomes
            // 0.
            List<MediaItem> fromPosition = videos.subList(position, videos.size());
            List<MediaItem> beforePosition = videos.subList(0, position);
            videos = new ArrayList<>();
            videos.addAll(fromPosition);
            videos.addAll(beforePosition);
        }
        position = 0;
        setContentView(R.layout.activity_video_player);
        surfaceView = (SurfaceView) findViewById(R.id.videoSurface);
        playlistView = (HorizontalListView) findViewById(R.id.hlv);

        playlistAdapter = new VideoArrayAdapter(VideoPlayerActivity.this, videos);
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // The listener's parameter shadows the field, so the field is named through the
                // outer instance.
                VideoPlayerActivity.this.position = position;
                currentVideo = videos.get(position);
                // The player must be reset before playVideo, because setDataSource is rejected
                // outside the idle state.
                resetPlayer();
                playVideo(currentVideo);
                playlistView.setVisibility(View.GONE);
                refreshPlaylist();
            }
        });
        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                MediaItem item = videos.get(position);
                openTrackMenu(item);
                // Returning true consumes the long press, so the item's click listener does not
                // also start playback.
                return true;
            }
        });
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        currentVideo = videos.get(position);
        // The player is created here but loads nothing. Playback waits for the surface, since the
        // video needs a display holder.
        mediaPlayer = new MediaPlayer();
        if (AppConfig.autoPlayNext)
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When playback completes while the activity is stopped, it does not advance
                    // to the next video.
                    if (!inBackground)
                        playNext();
                }
            });
    }

    @Override
    protected void onDestroy() {
        // The controller exists only after the first playVideo call, so it may still be null if
        // the activity closes before the surface was created.
        if (controller != null)
            controller.hide();
        resetPlayer();
        // After release, the player cannot be used again, so this must be the last call on it.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The controller gets this activity as its playback interface and is anchored to the
        // surface container. Only then does the video start.
        controller.setMediaPlayer(this);
        controller.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
        mediaPlayer.start();
    }

    @Override
    protected void onResume() {
        inBackground = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        mediaPlayer.getCurrentPosition();
        // Read by the completion listener and by surfaceCreated to tell a return from the
        // background apart from the first start.
        inBackground = true;
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null) {
            // Any touch the views do not consume brings the controls back. Returning false leaves
            // the event unhandled.
            controller.show();
        }
        return false;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached on every surface creation, including after returning from
            // the background, so the video again has a place to draw.
            mediaPlayer.setDisplay(holder);
            // Playback starts from the first surface creation because the player needs a display
            // holder first; a surface made again on the way back from the background only gets
            // the display, and the player, which has its video already, goes on.
            if (!inBackground && controller == null)
                playVideo(currentVideo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}

/*
 * Robolectric tests of the video player opened from the Videos list. The first test follows one
 * video through stopping the music, the controls, seeking, looping, rotation, zoom, the strip of
 * videos and moving on at the end. The second test checks the controller's time format and seek
 * limits, then looping and resuming after the background. Time is moved on with ShadowLooper, and
 * the play position follows that clock. openVideo stores the activity's controller in the player
 * field, which createSurface and the lifecycle calls use, so a video must be opened before either.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.base.AppConfig;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_video.PlaybackController;
import telrovia.telrovia.player_video.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.*;

/** The video player opened from the Videos list, and its controller. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openVideo and null before that, so createSurface and the lifecycle calls need a video
     * opened first.
     */
    private ActivityController<VideoPlayerActivity> player;

    @Test
    public void tappedVideoPlaysWithItsControls() throws Exception {
        // A song in its own Music folder, so that music is playing for the video to stop.
        folder(new File(tmp.getRoot(), "Music"))
                .song("one.mp3", "One", "Artist", "Album", "Rock", 180000).write();
        MainActivity main = launchOnThreeVideos();
        // A fresh install has both settings on.
        assertTrue(AppSettings.stopMusicWhenOpenVideo);
        assertTrue(AppConfig.autoPlayNext);

        menu(main, "Music");
        tap(list(main), "One");
        // runService is called with null here and with this controller again after the video
        // opens, so both calls work on one MyPlayerService.
        ServiceController<MyPlayerService> music = runService(MyPlayerService.class, null);
        assertTrue(MyApp.getInstance().getMusicPlayer().isPlaying());

        menu(main, "Video");
        assertEquals(Arrays.asList("first", "second", "third"), titles(list(main)));
        Activity activity = openVideo(main, "second");
        runService(MyPlayerService.class, music);
        // With stopMusicWhenOpenVideo on, opening the video stopped the song.
        assertFalse(MyApp.getInstance().getMusicPlayer().isPlaying());
        assertEquals("second", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playbackController).getVisibility());
        // second.mp4 is 70000 ms, which shows in m:ss as 1 minute 10 seconds.
        assertEquals("1:10", text(activity, R.id.fullTime));

        click(activity, R.id.next);
        assertEquals("third", title(activity));
        // prev goes back to second, so next and prev step along the list order.
        click(activity, R.id.prev);
        assertEquals("second", title(activity));

        // A drag of the seek bar to its middle: 35 s of 70.
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // getMax() / 2 is the midpoint whatever the bar's scale; for a 70000 ms video that is 35
        // s, shown as 0:35.
        bar.setProgress(bar.getMax() / 2);
        // The listener is called by hand with fromUser true, as for a finger's drag, because
        // SeekBar.setProgress from code reports fromUser false.
        drag.onProgressChanged(bar, bar.getMax() / 2, true);
        drag.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0:35", text(activity, R.id.currentTime));

        assertIcon(activity, R.id.repeat, ThemeManager.repeatIcon);
        // Each click on repeat switches between the plain icon and the active one.
        click(activity, R.id.repeat);
        assertIcon(activity, R.id.repeat, ThemeManager.repeatActiveIcon);
        click(activity, R.id.repeat);
        assertIcon(activity, R.id.repeat, ThemeManager.repeatIcon);

        // The wide video asks for landscape, and the device turns.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // New qualifiers alone change nothing for a running activity; configurationChange hands it
        // the landscape configuration, as a real turn of the device would.
        player.configurationChange();
        settle();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoSurface);
        // full is the surface size before any zoom, the size that the second fullscreen toggle
        // must give back.
        int[] full = size(surface);
        click(activity, R.id.zoomOut);
        int[] zoomedOut = size(surface);
        assertTrue(zoomedOut[0] < full[0] && zoomedOut[1] < full[1]);
        click(activity, R.id.zoomIn);
        int[] zoomedIn = size(surface);
        assertTrue(zoomedIn[0] > zoomedOut[0] && zoomedIn[1] > zoomedOut[1]);
        click(activity, R.id.zoomOut);
        // Robolectric's player does not know the video's own size, so the first toggle keeps the
        // surface; the second fills the screen.
        click(activity, R.id.fullscreen);
        assertIcon(activity, R.id.fullscreen, R.drawable.ic_screen_toggle_full);
        click(activity, R.id.fullscreen);
        assertIcon(activity, R.id.fullscreen, R.drawable.ic_screen_toggle_small);
        // Comparing the Arrays.toString forms shows both sizes in the failure message if they
        // differ.
        assertEquals(Arrays.toString(full), Arrays.toString(size(surface)));

        // The strip lists the three from the tapped one on; a tap on its second plays the third.
        click(activity, R.id.playlist);
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hlv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        List<String> stripTitles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            stripTitles.add(text(strip.getChildAt(i), R.id.title));
        }
        // The strip starts at the tapped video and wraps around: second, third, then first.
        assertEquals(Arrays.asList("second", "third", "first"), stripTitles);
        View second = strip.getChildAt(1);
        // The tap lands at the centre of the strip's second child, worked out from that child's
        // bounds.
        touch(strip, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        assertEquals("third", title(activity));
        // Choosing a video from the strip also hides the strip.
        assertEquals(View.GONE, strip.getVisibility());

        // When the third ends, the next one plays.
        ShadowLooper.idleMainLooper(81, TimeUnit.SECONDS);
        settle();
        assertEquals("first", title(activity));
        // Stops the service that runService created.
        music.destroy();
    }

    @Test
    public void controllerRules() {
        // Time display: m:ss, h:mm:ss from an hour on, never negative.
        assertEquals("0:00", PlaybackController.formatTime(-400));
        assertEquals("0:59", PlaybackController.formatTime(59999));
        assertEquals("10:05", PlaybackController.formatTime(605000));
        assertEquals("1:02:03", PlaybackController.formatTime(3723000));
        // Seeking stays within the video; an unknown length only stops at the start.
        assertEquals(0, PlaybackController.clampSeek(-10000, 60000));
        assertEquals(60000, PlaybackController.clampSeek(75000, 60000));
        assertEquals(75000, PlaybackController.clampSeek(75000, 0));

        // Loop on: the end of the video starts it again; loop off: the next one follows.
        Activity activity = openVideo(launchOnThreeVideos(), "first");
        click(activity, R.id.repeat);
        // first is 60 s long: with repeat on, 90 s in it has looped once and is 30 s into its
        // second play, hence 0:30 below.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // The tap is expected to show the controls, which are checked to be visible before their
        // title and time are read.
        touch(activity.getWindow().getDecorView(), 10, 10);   // above the controls
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playbackController).getVisibility());
        assertEquals("first", title(activity));
        assertEquals("0:30", text(activity, R.id.currentTime));
        click(activity, R.id.repeat);
        // 30 s were left of first; 31 s passes its end, and with repeat off the next video,
        // second, follows.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        settle();
        assertEquals("second", title(activity));

        // Back from the background (a new surface), the video goes on where it was.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five seconds into second, the position is kept so it can be compared after the return.
        int at = player.get().getCurrentPosition();
        // The activity goes through leaving for the background and coming back, then gets a new
        // surface as the platform would give it.
        player.pause().stop().restart().start().resume();
        createSurface();
        // No toast appears on the return.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten more seconds of looper time move the position by exactly 10000 ms from where it was
        // left, so playback resumed at that spot.
        assertEquals(at + 10000, player.get().getCurrentPosition());
    }

    private MainActivity launchOnThreeVideos() {
        // Three videos of 60, 70 and 80 s, all 640x360, whose titles list as first, second, third.
        folder(new File(tmp.getRoot(), "Movies"))
                .video("first.mp4", 60000, 640, 360)
                .video("second.mp4", 70000, 640, 360)
                .video("third.mp4", 80000, 640, 360)
                .write();
        install(tmp.getRoot());
        return launch().get();
    }

    /** Taps the video in the Videos list and starts the player it asks for, surface and all. */
    private Activity openVideo(MainActivity main, String title) {
        tap(list(main), title);
        // Under Robolectric the tap only records the intent, and the player is built from that
        // same intent, so it gets what the list sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs the activity through create, start and resume and makes it visible.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        createSurface();
        return player.get();
    }

    /** The platform creates the surface each time the window shows; Robolectric leaves that to us. */
    private void createSurface() {
        SurfaceView surface = (SurfaceView) player.get().findViewById(R.id.videoSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks does not
        // break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        settle();
    }

    /** A finger's tap at x, y of the view. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one downTime, and the up comes 50 ms later at the same point, so
        // together they form a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static int[] size(View view) {
        settle();
        return new int[]{view.getWidth(), view.getHeight()};
    }

    private static String title(Activity activity) {
        // The title is read from inside the playback controller, so another view with the same id
        // cannot answer.
        return text(activity.findViewById(R.id.playbackController), R.id.title);
    }

    private static void assertIcon(Activity activity, int id, int icon) {
        ImageView view = (ImageView) activity.findViewById(id);
        // The drawable's shadow tells which resource it was built from, so icons are compared by
        // resource id rather than by image.
        assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Drives the music player through its visible controls and checks the player and each surface that
 * mirrors it. Every test starts from the MusicSession rule with Bravo tapped, so the player is
 * playing with the queue Alpha, Bravo, Charlie. Each click goes through click, which lets the
 * service handle what the click sent before anything is asserted. Icons are compared by the
 * resource id their drawable was created from, the notification is rebuilt from its content views,
 * and widgets are made through the shadow widget manager that this class installs.
 */
package telrovia.telrovia;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.player_music.MusicPlayer;
import telrovia.telrovia.player_music.PlaybackState.PlayMode;
import telrovia.telrovia.views.PlayerWidget;
import telrovia.telrovia.views.PlayerWidgetNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bar's, the notification's and the widgets' controls, stop, and a phone call; then the
 * service's cycling of the play mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerControlsTest.WidgetManager.class)
public class PlayerControlsTest {

    /** The device's update by provider, which Robolectric's widget manager lacks. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Turns an update by provider into an update of each widget id of that provider, so a
            // widget made by widget() receives the views the app pushes by provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Per test, a fresh temporary music folder, a launched app on the Music section, and the
     * service destroyed afterwards.
     */
    @Rule
    public final MusicSession music = new MusicSession();

    private MusicPlayer player;

    @Before
    public void start() {
        music.tap("Bravo");
        // Read after the tap, once the service has handled the first command, so later checks see
        // the player that command set up.
        player = MyApp.getInstance().getMusicPlayer();
    }

    private void click(View root, int id) {
        // The service runs right after the click; without it the player and the views would not
        // yet reflect the click when the next line asserts.
        root.findViewById(id).performClick();
        music.run();
    }

    private static int icon(View root, int id) {
        // Compares icons as resource ids, so the bar's drawables and the notification's theme
        // icons can both be checked with assertEquals.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        NotificationManager manager =
                (NotificationManager) music.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null once nothing is posted under that id, which is how the stop below is seen to remove
        // the notification.
        return shadowOf(manager).getNotification(9123);
    }

    private View notificationView() {
        // Builds a fresh view from the latest posted notification on each call, so its icons show
        // the current state and its buttons fire whatever the app bound to them.
        return notification().contentView.apply(music.activity, new FrameLayout(music.activity));
    }

    private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // Each call creates another widget of that provider and returns its inflated view.
        return shadowOf(AppWidgetManager.getInstance(music.activity)).getViewFor(
                shadowOf(AppWidgetManager.getInstance(music.activity)).createWidget(provider, layout));
    }

    @Test
    public void barNotificationWidgetsStopAndACall() {
        View bar = music.activity.findViewById(R.id.player);
        // Trace: next from Bravo gives Charlie, then two previous steps give Bravo and then Alpha,
        // and playback continues throughout.
        click(bar, R.id.next);
        assertEquals("Charlie", music.bar(R.id.titleSong));
        click(bar, R.id.prev);
        click(bar, R.id.prev);
        assertEquals("Alpha", music.bar(R.id.titleSong));
        assertTrue(player.isPlaying());

        // The bar shows its own drawables, while the notification takes its icons from
        // ThemeManager, so each surface is checked against its own source.
        click(bar, R.id.shuffle);
        assertEquals(R.drawable.ic_shuffle_active, icon(bar, R.id.shuffle));
        assertEquals(ThemeManager.shuffleActiveIcon, icon(notificationView(), R.id.shuffle));
        assertEquals(ThemeManager.repeatIcon, icon(notificationView(), R.id.repeat));
        click(bar, R.id.repeat);
        assertEquals(R.drawable.ic_repeat_active, icon(bar, R.id.repeat));
        assertEquals(ThemeManager.repeatActiveIcon, icon(notificationView(), R.id.repeat));

        // Play on the notification acts as a pause here, and the bar's button switches to the play
        // icon.
        click(notificationView(), R.id.play);
        assertFalse(player.isPlaying());
        assertEquals(ThemeManager.playIcon, icon(bar, R.id.play));
        View widget = widget(PlayerWidget.class, R.layout.widget_player);
        click(widget, R.id.play);
        assertTrue(player.isPlaying());

        // A ringing call alone pauses playback. settle lets the call-state listener run before the
        // check.
        shadowOf((TelephonyManager) music.activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        TestMedia.settle();
        assertFalse(player.isPlaying());

        click(bar, R.id.play);
        assertTrue(player.isPlaying());
        // Stop on the second widget stops playback, cancels the notification and makes the service
        // stop itself.
        click(widget(PlayerWidgetNew.class, R.layout.widget_player_new), R.id.stop);
        assertFalse(player.isPlaying());
        assertNull(notification());
        assertTrue(shadowOf(music.service.get()).isStoppedBySelf());
    }

    /**
     * Muted, the next song and a pause then play stay silent, until unmuting gives the volume back;
     * so too after the volume bar was dragged to zero.
     */
    @Test
    public void muteHoldsUntilUnmuted() {
        View bar = music.activity.findViewById(R.id.player);
        click(bar, R.id.sound);
        click(bar, R.id.soundImage);
        // The second click on the sound image mutes the player, so its volume reads zero.
        assertEquals(0f, volume(), 0);
        click(bar, R.id.next);
        click(bar, R.id.play);
        click(bar, R.id.play);
        assertTrue(player.isPlaying());
        // Neither the next song nor the pause and play restore the volume, and the bar keeps the
        // sound-off icon.
        assertEquals(0f, volume(), 0);
        assertEquals(ThemeManager.soundOffIcon, icon(bar, R.id.sound));
        click(bar, R.id.soundImage);
        assertEquals(1f, volume(), 0);

        SeekBar volumeBar = (SeekBar) bar.findViewById(R.id.volumSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volumeBar).getOnSeekBarChangeListener();
        // Start and stop tracking around setProgress reproduce a user's drag. A drag to zero
        // counts as muted, so the sound image afterwards restores full volume.
        drag.onStartTrackingTouch(volumeBar);
        volumeBar.setProgress(0);
        drag.onStopTrackingTouch(volumeBar);
        assertEquals(0f, volume(), 0);
        click(bar, R.id.soundImage);
        assertEquals(1f, volume(), 0);
    }

    private float volume() {
        // The left volume that the shadow records from the player's private mediaPlayer, read by
        // reflection.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).getLeftVolume();
    }

    /** Shuffle and repeat each flip their half of the mode, through all eight steps. */
    @Test
    public void shuffleAndRepeatCycleThePlayMode() {
        View bar = music.activity.findViewById(R.id.player);
        // Trace from NORMAL: repeat gives REPEAT, repeat again gives NORMAL. At step 5 shuffle
        // turns REPEAT into SHUFFLE_AND_REPEAT, and at step 6 repeat turns that into SHUFFLE.
        int[] buttons = {R.id.repeat, R.id.repeat, R.id.shuffle, R.id.shuffle, R.id.repeat,
                R.id.shuffle, R.id.repeat, R.id.repeat, R.id.shuffle};
        PlayMode[] modes = {PlayMode.REPEAT, PlayMode.NORMAL, PlayMode.SHUFFLE, PlayMode.NORMAL,
                PlayMode.REPEAT, PlayMode.SHUFFLE_AND_REPEAT, PlayMode.SHUFFLE,
                PlayMode.SHUFFLE_AND_REPEAT, PlayMode.REPEAT};
        for (int i = 0; i < buttons.length; i++) {
            click(bar, buttons[i]);
            assertEquals("step " + i, modes[i], player.getPlayMode());
        }
    }
}

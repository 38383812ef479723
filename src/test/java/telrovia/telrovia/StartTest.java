/*
 * Launches the app on one video and one song and checks that the saved MDATA preference picks the
 * start screen: unset gives the video categories, 2 gives music and 3 gives folders. Along the way
 * it checks the player bar and the banner, that the launch starts SetupService, and that a
 * storage-shared broadcast makes the app ask MyPlayerService to stop. assertStart checks a screen
 * by its fragment's class, by one text under the content area and by the player view.
 */
package telrovia.telrovia;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.music.MusicFragment;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.service.SetupService;
import telrovia.telrovia.videolist.VideoCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch shows the start screen chosen by MDATA, the player bar and the banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launchShowsStartScreenOfMdataWithPlayerBar() {
        TestMedia.installClipAndSong(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();

        // MDATA unset: Videos, with its categories and the videos of the first one (all videos).
        MainActivity activity = TestMedia.launch().get();
        assertStart(activity, VideoCategoryFragment.class, "clip");
        Spinner categories = (Spinner) activity.findViewById(R.id.spinnerType);
        assertEquals(2, categories.getCount());
        assertEquals("All videos", ((TextView) categories.getSelectedView()).getText().toString());
        assertTrue(activity.findViewById(R.id.play).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());

        // Drains every start recorded so far, so the next getNextStartedService below can only
        // return one that the broadcast caused.
        List<String> services = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(SetupService.class.getName()));
        // The media-mount receiver: storage shared over USB stops the music.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        // Runs the main looper so the receiver gets the broadcast before the recorded starts are
        // read.
        TestMedia.settle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        assertEquals(MyPlayerService.class.getName(), stop.getComponent().getClassName());
        assertEquals("telrovia.telrovia.player.stop", stop.getAction());

        // commit() writes at once, so the next launch, a fresh MainActivity, reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MDATA", 2).commit();
        assertStart(TestMedia.launch().get(), MusicFragment.class, "One");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MDATA", 3).commit();
        assertStart(TestMedia.launch().get(), MainFoldersFragment.class, "Movies");
    }

    /** The start screen is a screen, shows the text, and the player bar is shown with it. */
    private static void assertStart(MainActivity activity, Class<? extends Fragment> screen, String text) {
        Fragment start = activity.getFragmentManager().findFragmentById(R.id.main);
        // The fragment is passed as the message, so a failure names the screen that was shown
        // instead.
        assertTrue(String.valueOf(start), screen.isInstance(start));
        // texts() gathers text only from visible views, and contains() needs a whole text equal to
        // this one.
        assertTrue(TestMedia.texts(activity.findViewById(R.id.conteiner)).contains(text));
        assertTrue(activity.findViewById(R.id.player).isShown());
    }
}

package telrovia.telrovia;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

/** J1: the launch shows the start screen chosen by MDATA, the player bar and the banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launchShowsStartScreenOfMdataWithPlayerBar() {
        TestMedia.folder(new File(tmp.getRoot(), "Movies")).video("clip.mp4", 60000, 640, 360).write();
        TestMedia.folder(new File(tmp.getRoot(), "Music"))
                .song("one.mp3", "One", "Artist", "Album", "Rock", 180000).write();
        TestMedia.install(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();

        // MDATA unset: Videos, with its categories and the videos of the first one (all videos).
        MainActivity activity = TestMedia.launch().get();
        Fragment start = activity.getFragmentManager().findFragmentById(R.id.main);
        assertTrue(String.valueOf(start), start instanceof VideoCategoryFragment);
        Spinner categories = (Spinner) start.getView().findViewById(R.id.spinnerType);
        assertEquals(2, categories.getCount());
        assertEquals("All videos", ((TextView) categories.getSelectedView()).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.conteiner)).contains("clip"));
        assertShown(activity.findViewById(R.id.player));
        assertShown(activity.findViewById(R.id.play));
        assertShown(activity.findViewById(R.id.adView));

        List<String> services = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(SetupService.class.getName()));
        // The media-mount receiver: storage shared over USB stops the music.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        TestMedia.settle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        assertEquals(MyPlayerService.class.getName(), stop.getComponent().getClassName());
        assertEquals("telrovia.telrovia.player.stop", stop.getAction());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MDATA", 2).commit();
        activity = TestMedia.launch().get();
        start = activity.getFragmentManager().findFragmentById(R.id.main);
        assertTrue(String.valueOf(start), start instanceof MusicFragment);
        assertTrue(texts(activity.findViewById(R.id.conteiner)).contains("One"));
        assertShown(activity.findViewById(R.id.player));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MDATA", 3).commit();
        activity = TestMedia.launch().get();
        start = activity.getFragmentManager().findFragmentById(R.id.main);
        assertTrue(String.valueOf(start), start instanceof MainFoldersFragment);
        assertTrue(texts(activity.findViewById(R.id.conteiner)).contains("Movies"));
        assertShown(activity.findViewById(R.id.player));
    }

    private static void assertShown(View view) {
        assertNotNull(view);
        assertTrue(view.isShown());
    }

    /** The texts shown by the text views under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}

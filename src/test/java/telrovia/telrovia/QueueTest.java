package telrovia.telrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import telrovia.telrovia.base.FullPlayerActivity;
import telrovia.telrovia.layout.TracksListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.MusicSession.text;

/**
 * J8: the queue list shows the queue with the playing song marked and skips to a tapped one; the
 * full player opens on the playing song.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicSession music;

    @Before
    public void start() {
        music = new MusicSession(tmp.getRoot());
    }

    @After
    public void stop() {
        music.close();
    }

    /** Clicks a button of the main screen's bar and opens the activity it starts. */
    private <T extends Activity> T open(int button, Class<T> cls) {
        music.activity.findViewById(button).performClick();
        Intent intent = shadowOf(music.activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestMedia.settle();
        return activity;
    }

    @Test
    public void queueListSkipsToATappedSongAndTheFullPlayerShowsIt() throws Exception {
        music.tap(1);

        TracksListActivity queue = open(R.id.playlist, TracksListActivity.class);
        ListView list = (ListView) queue.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1200);
        assertEquals(3, list.getChildCount());
        String[] titles = {"Alpha", "Bravo", "Charlie"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.title));
            assertEquals(i == 1 ? R.drawable.drop_shadow_row : R.color.white,
                    shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertTrue(queue.isFinishing());
        music.run();
        assertEquals("Charlie", music.bar(R.id.titleSong));

        FullPlayerActivity full = open(R.id.menuFullPlayerButton, FullPlayerActivity.class);
        assertEquals("Charlie", text(full.findViewById(R.id.player), R.id.titleSong));
        assertEquals("Ann", text(full.findViewById(R.id.player), R.id.artistSong));
        final ImageView cover = (ImageView) full.findViewById(R.id.imageSong);
        TestMedia.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BitmapDrawable) cover.getDrawable()).getBitmap() != null;
            }
        });
        assertEquals(View.GONE, full.findViewById(R.id.loaderBar).getVisibility());
    }
}

/*
 * Checks the queue screen and the full player against the music session. After Bravo is tapped,
 * the queue screen lists the songs in list order and marks the playing one by its row background.
 * A tap on a row closes the screen, and after the service runs, the bar shows that song. The full
 * player then shows the same song and loads its cover asynchronously into a byte-counted cache.
 */
package telrovia.telrovia;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import telrovia.telrovia.base.FullPlayerActivity;
import telrovia.telrovia.layout.TracksListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.*;

/**
 * The queue list shows the queue with the playing song marked and skips to a tapped one; the
 * full player opens on the playing song.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Rule
    public final MusicSession music = new MusicSession();

    @Test
    public void queueListSkipsToATappedSongAndTheFullPlayerShowsIt() throws Exception {
        // This builds the queue Alpha, Bravo, Charlie with Bravo current.
        music.tap("Bravo");

        music.activity.findViewById(R.id.playlist).performClick();
        TracksListActivity queue = start(music.activity, TracksListActivity.class);
        AbsListView list = list(queue, R.id.list);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(list));
        for (int i = 0; i < 3; i++) {
            // Only row 1, Bravo, has the playing row's shadow, and the others have a white
            // background.
            assertEquals(i == 1 ? R.drawable.drop_shadow_row : R.color.white,
                    shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertTrue(queue.isFinishing());
        // Closing the queue only sends the skip, and the service must run before the bar changes.
        music.run();
        assertEquals("Charlie", music.bar(R.id.titleSong));

        music.activity.findViewById(R.id.menuFullPlayerButton).performClick();
        FullPlayerActivity full = start(music.activity, FullPlayerActivity.class);
        assertEquals("Charlie", text(full.findViewById(R.id.player), R.id.titleSong));
        assertEquals("Ann", text(full.findViewById(R.id.player), R.id.artistSong));
        ImageView cover = (ImageView) full.findViewById(R.id.imageSong);
        // The cover is decoded in the background, so the test waits until the image view has a
        // bitmap and then checks that the loader is hidden.
        settleUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
        assertEquals(View.GONE, full.findViewById(R.id.loaderBar).getVisibility());
        // The cover cache counts bytes: an 800 x 800 cover takes 2.56 MB of its 8 MB.
        assertEquals(800 * 800 * 4, ((LruCache<?, ?>) ReflectionHelpers.getField(full, "bitmapCache")).size());
    }
}

/*
 * The MusicSession rule sets up the Music section before each test. The test taps the second song
 * and then checks the player's state, the player bar's fields and colours, and which list row
 * shows the play mark.
 */
package telrovia.telrovia;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.player_music.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.list;
import static telrovia.telrovia.TestMedia.titles;

/**
 * The Music section lists the songs; a tap plays the tapped one, the bar shows it and its row
 * is marked.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {

    /**
     * JUnit applies the rule around each test, so every test gets its own session.
     */
    @Rule
    public final MusicSession music = new MusicSession();

    @Test
    public void tappingTheSecondSongPlaysItAndTheBarShowsIt() {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(list(music.activity)));

        music.tap("Bravo");

        MusicPlayer player = MyApp.getInstance().getMusicPlayer();
        assertTrue(player.isPlaying());
        // The playing track is identified by its file path, which confirms that the tapped row's
        // song is the one playing.
        assertTrue(player.getPlayQueue().getCurrentTrack().getPath().endsWith("b.mp3"));
        assertEquals("Bravo", music.bar(R.id.titleSong));
        assertEquals("Bob", music.bar(R.id.artistSong));
        assertEquals("Second", music.bar(R.id.albumSong));
        assertEquals("3:20", music.bar(R.id.fullTime));
        View bar = music.activity.findViewById(R.id.playerBar);
        // The bar's background is read as a ColorDrawable, and the title must differ from it in
        // colour.
        assertNotEquals(((ColorDrawable) bar.getBackground()).getColor(),
                ((TextView) bar.findViewById(R.id.titleSong)).getCurrentTextColor());

        AbsListView list = list(music.activity);
        // Rows are checked by child position, and only row 1, Bravo, shows the play image.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.playImageView).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.playImageView).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.playImageView).getVisibility());
    }
}

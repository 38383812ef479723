package telrovia.telrovia;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.image.ImagePagerActivity;
import telrovia.telrovia.submenu.MenuFileActivity;

import static org.junit.Assert.assertEquals;
import static telrovia.telrovia.TestMedia.*;

/**
 * A folder's image grid opens the pager at the tapped image, a swipe shows the next one, and
 * an image's menu opens its album page, which lists that folder's images; bookmarked, the page
 * opens again from the bookmarks list.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Test
    public void pagerSwipesAndAlbumPageListsTheFolder() throws Exception {
        FoldersSession s = new FoldersSession();
        // Position 3 shows images only.
        s.type(3);
        tap(list(s.activity), "Pictures");
        assertEquals("[b, a]", titles(list(s.activity)).toString());
        tap(list(s.activity), "b");

        Activity pager = start(s.activity, ImagePagerActivity.class);
        // Opened from the images type, the title has no extension; opened from all files, the
        // pager shows b.jpg.
        assertEquals("b", text(pager, R.id.title));
        assertEquals("1 / 2", text(pager, R.id.number));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1, true);
        // Settling lets the smooth scroll finish, so the title and counter are updated for page 2.
        settle();
        assertEquals("a", text(pager, R.id.title));
        assertEquals("2 / 2", text(pager, R.id.number));

        pager.findViewById(R.id.menuButton).performClick();
        Activity menu = start(pager, MenuFileActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.album).getVisibility());
        menu.findViewById(R.id.album).performClick();
        Activity album = start(menu, NewWindowActivity.class);
        assertEquals("Pictures", text(album, R.id.logo));
        // The album page lists a before b, which is the reverse of the grid.
        assertEquals("[a, b]", titles(list(album)).toString());

        // the album page bookmarked, then reopened from the bookmarks list's page rows
        bookmark(album);
        // Position 4 shows the bookmarks.
        s.type(4);
        // Bookmarked pages are listed in pageList, not in the main list.
        tap(list(s.activity, R.id.pageList), "Pictures");
        Activity reopened = start(s.activity, NewWindowActivity.class);
        assertEquals("Pictures", text(reopened, R.id.logo));
        assertEquals("[a, b]", titles(list(reopened)).toString());
    }
}

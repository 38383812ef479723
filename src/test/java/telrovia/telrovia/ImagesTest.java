package telrovia.telrovia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.image.ImagePagerActivity;
import telrovia.telrovia.submenu.MenuFileActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: a folder's image grid opens the pager at the tapped image, a swipe shows the next one, and
 * an image's menu opens its album page, which lists that folder's images; bookmarked, the page
 * opens again from the bookmarks list.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Test
    public void pagerSwipesAndAlbumPageListsTheFolder() throws Exception {
        FoldersSession s = new FoldersSession();
        s.type(3);
        s.tap(R.id.grid, "Pictures");
        assertEquals("[b, a]", titles(s.list(R.id.grid)).toString());
        s.tap(R.id.grid, "b");

        Intent intent = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        assertEquals("b", text(pager, R.id.title));
        assertEquals("1 / 2", text(pager, R.id.number));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1, true);
        TestMedia.settle();
        assertEquals("a", text(pager, R.id.title));
        assertEquals("2 / 2", text(pager, R.id.number));

        pager.findViewById(R.id.menuButton).performClick();
        intent = shadowOf(pager).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MenuFileActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.album).getVisibility());
        menu.findViewById(R.id.album).performClick();
        intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), intent.getComponent().getClassName());
        final Activity album = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        TestMedia.settle();
        assertEquals("Pictures", text(album, R.id.logo));
        assertEquals("[a, b]", titles(list(album)).toString());

        // the album page bookmarked, then reopened from the bookmarks list's page rows
        album.findViewById(R.id.bookmarkButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settleUntil(() -> album.findViewById(R.id.bookmarkButton).getVisibility() == View.GONE);
        s.type(4);
        s.tap(R.id.pageList, "Pictures");
        intent = shadowOf(s.activity).getNextStartedActivity();
        Activity reopened = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        TestMedia.settle();
        assertEquals("Pictures", text(reopened, R.id.logo));
        assertEquals("[a, b]", titles(list(reopened)).toString());
    }

    private static AbsListView list(Activity activity) {
        AbsListView grid = (AbsListView) activity.findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        return grid;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}

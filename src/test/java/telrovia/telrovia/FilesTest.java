package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import telrovia.telrovia.image.ImagePagerActivity;
import telrovia.telrovia.submenu.MenuFileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: in a folder's file list the zip unzips into a folder chosen with FolderChooser, an image
 * opens in the pager, and the file menu renames a file.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void zipUnzipsImageOpensMenuRenames() throws Exception {
        FoldersSession s = new FoldersSession();
        s.type(0);
        s.tap(R.id.grid, "Pictures");
        assertEquals(Arrays.asList("c", "b", "a"), titles(s));

        // the zip: a folder chooser from the storage root, into Videos, OK
        s.tap(R.id.grid, "c");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.root.getPath(), shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Videos"));
        TestMedia.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File unzipped = new File(s.root, "Videos/d.jpg");
        TestMedia.settleUntil(() -> unzipped.isFile());
        assertEquals("fake d.jpg", new String(Files.readAllBytes(unzipped.toPath()), "UTF-8"));

        // an image: the pager from it on, among the images only
        s.tap(R.id.grid, "b");
        Intent pager = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        Activity photos = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals("b.jpg", ((TextView) photos.findViewById(R.id.title)).getText().toString());
        assertEquals("1 / 2", ((TextView) photos.findViewById(R.id.number)).getText().toString());

        // the file menu of a: rename the file
        s.row(R.id.grid, "a").findViewById(R.id.menuButton).performClick();
        Intent menuIntent = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(MenuFileActivity.class.getName(), menuIntent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MenuFileActivity.class, menuIntent).setup().get();
        assertEquals("a", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        menu.findViewById(R.id.rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.fileNameEdit)).setText("renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.settle();
        assertTrue(menu.isFinishing());
        assertTrue(new File(s.root, "Pictures/renamed.jpg").isFile());
        assertFalse(new File(s.root, "Pictures/a.jpg").exists());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{new File(s.root, "Pictures/renamed.jpg").getPath()}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    private static java.util.List<String> titles(FoldersSession s) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (String row : s.rows(R.id.grid)) {
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }
}

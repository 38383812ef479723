package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import telrovia.telrovia.image.ImagePagerActivity;
import telrovia.telrovia.submenu.MenuFileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrovia.telrovia.TestMedia.*;

/**
 * In a folder's file list a song goes to another app (none here, so a message says so), an
 * image opens in the pager, and the file menu renames a file.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void songGoesOutImageOpensMenuRenames() throws Exception {
        FoldersSession s = new FoldersSession();
        // Position 0 shows all files, so both Songs and Pictures are listed.
        s.type(0);
        tap(list(s.activity), "Songs");
        tap(list(s.activity), "One");
        // No app handles the mp3 here, so tapping it gives a toast and does not start an activity.
        assertEquals(s.activity.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());
        // Back leaves Songs' file list for the folder list.
        s.activity.onBackPressed();
        settle();

        // the zip is not listed
        tap(list(s.activity), "Pictures");
        // Titles have no extension and c.zip is missing; b comes before a.
        assertEquals(Arrays.asList("b", "a"), titles(list(s.activity)));

        // an image: the pager from it on, among the images only
        tap(list(s.activity), "b");
        Activity photos = start(s.activity, ImagePagerActivity.class);
        assertEquals("b.jpg", text(photos, R.id.title));
        // The count covers only the two images, with b first.
        assertEquals("1 / 2", text(photos, R.id.number));

        // the file menu of a: rename the file
        Activity menu = rowMenu(s.activity, "a", MenuFileActivity.class);
        assertEquals("a", text(menu, R.id.title));
        click(menu, R.id.rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.fileNameEdit)).setText("renamed");
        confirm();
        assertTrue(menu.isFinishing());
        assertTrue(new File(s.root, "Pictures/renamed.jpg").isFile());
        assertFalse(new File(s.root, "Pictures/a.jpg").exists());
        // The store row still found by the old title a now holds the new path.
        assertEquals(new File(s.root, "Pictures/renamed.jpg").getPath(),
                store(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA, "a"));
    }
}

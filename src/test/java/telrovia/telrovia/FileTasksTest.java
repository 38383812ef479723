/*
 * Each test runs one FileUtils task with a bare Robolectric Activity as its context, waits through
 * awaitToast for the task's closing toast, and then inspects the temporary folder. The file helper
 * writes each source file with its own name as its content, so read shows where a file's bytes
 * came from. Toasts are reset after each wait, which lets a single test run two tasks in a row and
 * tell their messages apart.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import telrovia.telrovia.fileutil.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the copy, move and zip tasks leave on disk and tell the user when not all goes well (the
 * selection test sees them succeed).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A plain activity that has been set up is enough to give the tasks a context, toasts and
     * started activities, and each test instance gets its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void copyCopiesWhatItCan() throws Exception {
        File to = tmp.newFolder("to");
        // gone.txt is never written, so one of the two copies fails and the count in the toast is
        // 1.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("a.txt"), tmp.getRoot() + "/gone.txt"));
        FileUtils.copyFiles(activity, to.getPath(), paths);
        assertTrue(awaitToast(R.string.copied_to_folder).startsWith("1 "));
        assertEquals("a.txt", read(new File(to, "a.txt")));
        // A copy leaves its source in place.
        assertTrue(new File(tmp.getRoot(), "a.txt").isFile());
        // A target that is a file takes nothing.
        FileUtils.copyFiles(activity, file("blocked"), paths);
        awaitToast(R.string.cannot_copy_files);
    }

    @Test
    public void moveNeitherOverwritesNorMakesTheFolder() throws Exception {
        File to = tmp.newFolder("to");
        // An empty a.txt already sits in the target, so the move must skip a.txt, move only b.txt,
        // and report a count of 1.
        Files.write(new File(to, "a.txt").toPath(), new byte[0]);
        ArrayList<Pair<String, String>> items = new ArrayList<>(Arrays.asList(
                Pair.create("1", file("a.txt")), Pair.create("2", file("b.txt"))));
        FileUtils.moveFiles(activity, to.getPath(), items);
        assertTrue(awaitToast(R.string.transferred_to_folder).startsWith("1 "));
        assertEquals("", read(new File(to, "a.txt")));
        assertEquals("a.txt", read(new File(tmp.getRoot(), "a.txt")));
        assertEquals("b.txt", read(new File(to, "b.txt")));
        assertFalse(new File(tmp.getRoot(), "b.txt").exists());
        // The target folder does not exist, so the move fails and a.txt stays where it was.
        FileUtils.moveFiles(activity, tmp.getRoot() + "/none", items);
        awaitToast(R.string.cannot_move_files);
        assertTrue(new File(tmp.getRoot(), "a.txt").isFile());
    }

    @Test
    public void zipIntoMissingFolderFails() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("a.txt"), file("b.txt")));
        FileUtils.zipFilesToArchive(activity, tmp.getRoot() + "/none", paths, "both");
        awaitToast(R.string.cannot_zip_files);
        assertFalse(new File(tmp.getRoot(), "none").exists());
    }

    @Test
    public void shareSendsTheArchiveByItsPath() throws Exception {
        // One activity is registered as handling ACTION_SEND for application/zip, which gives the
        // share a target to start.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/zip"), mail);
        FileUtils.shareZipFiles(activity, new ArrayList<>(Arrays.asList(file("a.txt"))), "one");
        TestMedia.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri zip = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The archive is named after the given name "one" and placed under "Share Zip" on external
        // storage, and the stream extra carries its file path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Share Zip/one.zip").getPath(), zip.getPath());
    }

    /** Waits for the task's closing toast, which holds this text; returns it and forgets the toasts. */
    private String awaitToast(int text) throws Exception {
        String expected = activity.getString(text);
        // String.valueOf turns a missing toast into "null", so the wait keeps going until the
        // expected text appears.
        TestMedia.settleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
        String toast = ShadowToast.getTextOfLatestToast();
        // Resetting the toasts keeps a later wait from matching this toast again.
        ShadowToast.reset();
        return toast;
    }

    /** A file of the temporary folder holding its own name; returns its path. */
    private String file(String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // The content is the name's UTF-8 bytes, for example 5 bytes for "a.txt".
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

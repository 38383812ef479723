package telrovia.telrovia;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import telrovia.telrovia.base.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folders tests' device: on the external storage, Songs (two songs), Videos (one video) and
 * Pictures (two images and a zip holding one more image), the app launched and the Folders section
 * opened from the section menu.
 */
final class FoldersSession {

    final File root = Environment.getExternalStorageDirectory();
    final MainActivity activity;

    FoldersSession() throws Exception {
        TestMedia.folder(new File(root, "Songs"))
                .song("one.mp3", "One", "Ann", "First", "Rock", 180000)
                .song("two.mp3", "Two", "Ann", "First", "Rock", 200000)
                .write();
        TestMedia.folder(new File(root, "Videos")).video("clip.mp4", 60000, 640, 360).write();
        TestMedia.folder(new File(root, "Pictures"))
                .image("a.jpg", 800, 600).image("b.jpg", 800, 600).file("c.zip").write();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "Pictures/c.zip")))) {
            zip.putNextEntry(new ZipEntry("d.jpg"));
            zip.write("fake d.jpg".getBytes("UTF-8"));
        }
        TestMedia.install(root);
        activity = TestMedia.launch().get();
        activity.findViewById(R.id.menuButton).performClick();
        TestMedia.settle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);   // Folders
        TestMedia.settle();
    }

    /** Picks the folders spinner entry: 0 all files, 1 music, 2 video, 3 images, 4 bookmarks. */
    void type(int position) {
        ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(position);
        TestMedia.settle();
    }

    AbsListView list(int id) {
        AbsListView list = (AbsListView) activity.findViewById(id);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    /** The texts of each shown row of the list, joined by " | " (title first). */
    List<String> rows(int id) {
        AbsListView list = list(id);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            texts(list.getChildAt(i), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown row of the list whose title is the text. */
    View row(int id, String title) {
        AbsListView list = list(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + title + " in " + rows(id));
        return null;
    }

    /** A tap on the row whose title is the text. */
    void tap(int id, String title) {
        AbsListView list = list(id);
        View row = row(id, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestMedia.settle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

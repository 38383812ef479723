/*
 * Fills the media store from a folder given as a system property, launches the app as the launcher
 * does, and reports the start screen two ways: a PNG drawn from the window's decor view and a list
 * of the texts it shows, ordered top to bottom. The store counts printed first show what the scan
 * found. The screen must be measured and laid out before it is drawn and before its texts are
 * gathered, since collectTexts skips views of zero size.
 */
package telrovia.telrovia;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app on a folder of media, as a user would on a device holding it:
 * <pre>mvn test -Dtest=Start -Dmedia=DIR -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * prints the texts the start screen shows and writes it to target/start-screen.png. Its name
 * keeps it out of the plain `mvn test` run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        // Stops with the value it got when the property is missing or does not name a folder.
        if (media == null || !new File(media).isDirectory()) {
            throw new IllegalArgumentException("give a media folder: -Dmedia=DIR (got " + media + ")");
        }
        File dir = new File(media).getAbsoluteFile();
        TestMedia.install(dir);
        System.out.println("Media store filled from " + dir + ": "
                + count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) + " songs, "
                + count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) + " videos, "
                + count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) + " images, "
                + count(MediaStore.Files.getContentUri("external")) + " files in all");

        Activity activity = TestMedia.launch().get();
        // Covers and thumbnails arrive from the image loader's own threads.
        Thread.sleep(500);
        // Runs what the sleep let arrive on the main looper, plus any waiting AsyncTasks.
        TestMedia.settle();

        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // At the configured w360dp-h640dp-xhdpi, a density of 2 gives 720 x 1280 pixels, and
        // EXACTLY makes the window fill them.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        System.out.println("Screen image: " + png);
    }

    /**
     * Counts rows by querying only _id, and closes the cursor even when getCount throws.
     */
    private static int count(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"_id"}, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Prints each shown text (or, for a view without text, its description), top to bottom. */
    private static void printTexts(View screen) {
        List<Object[]> texts = new ArrayList<Object[]>();
        collectTexts(screen, texts);
        // Sorts by window y, then by x: a text at (300, 100) comes before one at (0, 120). The
        // sort is stable, so texts at the same spot keep their tree order.
        Collections.sort(texts, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                int[] pa = (int[]) a[0];
                int[] pb = (int[]) b[0];
                return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
            }
        });
        for (Object[] text : texts) {
            System.out.println("  " + text[1]);
        }
    }

    private static void collectTexts(View view, List<Object[]> texts) {
        // Returning here also skips the whole subtree, so children of a hidden or zero-sized group
        // never print.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // A TextView is known by its text only; the content description is read only for other
        // views.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view.getContentDescription();
        // Texts made only of whitespace are left out.
        if (text != null && text.toString().trim().length() > 0) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            texts.add(new Object[]{location, nameOf(view) + ": " + text});
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static String nameOf(View view) {
        // Names the view by its id's resource entry name when that resolves, and otherwise by its
        // class, such as TextView.
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        return view.getClass().getSimpleName();
    }
}

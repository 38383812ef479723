/*
 * Runs the app in Robolectric with three fake launchable apps, opens the Apps chooser from the
 * header menu, and checks its list, its filter and what a tap launches. Apps exist only as entries
 * in the shadow package manager, which gives each one a launcher activity named pkg.Main with a
 * fixed label.
 */
package telrovia.telrovia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import telrovia.telrovia.base.ChooseAppActivity;
import telrovia.telrovia.base.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telrovia.telrovia.TestMedia.*;

/**
 * The header menu's Apps lists the launchable apps, filters them by name, launches one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AppChooserTest {

    @Test
    public void listsFiltersAndLaunchesApps() throws Exception {
        // The apps are installed out of order, so the alphabetical list expected below shows that
        // the chooser sorts rows by label.
        install("org.example.notes", "Notes");
        install("org.example.camera", "Camera");
        install("org.example.calendar", "Calendar");
        TestMedia.install();
        MainActivity main = launch().get();

        menu(main, main.getString(R.string.apps));
        ChooseAppActivity chooser = start(main, ChooseAppActivity.class);
        // Without the app itself.
        assertEquals(Arrays.asList("Calendar", "Camera", "Notes"), titles(list(chooser)));

        ((EditText) chooser.findViewById(R.id.filter)).setText("CA");
        // The filter result is waited for rather than checked at once. "CA" matches "Calendar" and
        // "Camera" regardless of case, while "Notes" has no "ca".
        settleUntil(() -> list(chooser).getCount() == 2);
        assertEquals(Arrays.asList("Calendar", "Camera"), titles(list(chooser)));

        tap(list(chooser), "Camera");
        // The launch goes to the component registered by install: the package plus ".Main".
        assertEquals(new ComponentName("org.example.camera", "org.example.camera.Main"),
                shadowOf(chooser).getNextStartedActivity().getComponent());
        assertTrue(chooser.isFinishing());

        // An app whose launcher activity is gone since the list was made starts nothing.
        menu(main, main.getString(R.string.apps));
        ChooseAppActivity again = start(main, ChooseAppActivity.class);
        // The activity is removed after the chooser has built its list, so the Notes row is still
        // shown but no longer resolves.
        shadowOf(main.getPackageManager()).removeActivity(
                new ComponentName("org.example.notes", "org.example.notes.Main"));
        tap(list(again), "Notes");
        // No activity is started, yet the chooser still finishes.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    /** Puts an app with a launcher activity pkg.Main in the device's package manager. */
    private static void install(String pkg, String label) {
        // The PackageInfo and the ActivityInfo share one ApplicationInfo, and the ACTION_MAIN
        // filter with CATEGORY_LAUNCHER is what makes the activity count as launchable;
        // nonLocalizedLabel becomes the title the chooser lists.
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.nonLocalizedLabel = label;
        main.applicationInfo = app.applicationInfo;
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.installPackage(app);
        device.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        device.addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
    }
}

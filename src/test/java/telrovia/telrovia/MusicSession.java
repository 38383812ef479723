package telrovia.telrovia;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.player_music.MyPlayerService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music tests' device: three songs of two artists (listed by title: Alpha, Bravo, Charlie)
 * with their album cover,
 * the app launched, the Music section opened from the section menu, and the player service run
 * for whatever the app starts.
 */
final class MusicSession {

    final MainActivity activity;
    ServiceController<MyPlayerService> service;

    MusicSession(File root) {
        TestMedia.folder(new File(root, "Music"))
                .song("b.mp3", "Bravo", "Bob", "Second", "Pop", 200000)
                .song("a.mp3", "Alpha", "Ann", "First", "Rock", 185000)
                .song("c.mp3", "Charlie", "Ann", "First", "Rock", 215000)
                .image("albumart.jpg", 600, 600)
                .write();
        TestMedia.install(root);
        activity = TestMedia.launch().get();
        activity.findViewById(R.id.menuButton).performClick();
        TestMedia.settle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);   // Music
        TestMedia.settle();
    }

    ListView list() {
        ListView list = (ListView) activity.findViewById(R.id.grid);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    /** A tap on the list's row at position, then the player service runs what it was sent. */
    void tap(int position) {
        ListView list = list();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        run();
    }

    /** Runs the service commands the app sent since the last call. */
    void run() {
        TestMedia.settle();
        service = TestMedia.runService(MyPlayerService.class, service);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A text of the player bar. */
    String bar(int id) {
        return text(activity.findViewById(R.id.player), id);
    }

    void close() {
        if (service != null) {
            service.destroy();
        }
    }
}

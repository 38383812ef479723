package telrovia.telrovia;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.player_music.MyPlayerService;

/**
 * The music tests' device, a rule: three songs of two artists (listed by title: Alpha, Bravo,
 * Charlie) with their album cover in a temporary folder, the app launched, the Music section opened
 * from the section menu, and the player service run for whatever the app starts.
 */
final class MusicSession extends ExternalResource {

    /**
     * Deleted in after(), so each test gets fresh songs and cover.
     */
    private final TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;
    ServiceController<MyPlayerService> service;

    @Override
    protected void before() throws Exception {
        tmp.create();
        File root = tmp.getRoot();
        // Written with Bravo first, out of title order, so the Alpha, Bravo, Charlie order the
        // tests expect comes from the app and not from the order of the files.
        TestMedia.folder(new File(root, "Music"))
                .song("b.mp3", "Bravo", "Bob", "Second", "Pop", 200000)
                .song("a.mp3", "Alpha", "Ann", "First", "Rock", 185000)
                .song("c.mp3", "Charlie", "Ann", "First", "Rock", 215000)
                .image("albumart.jpg", 600, 600)
                .write();
        TestMedia.install(root);
        activity = TestMedia.launch().get();
        TestMedia.menu(activity, "Music");
    }

    /** A tap on the song with this title, then the player service runs what it was sent. */
    void tap(String title) {
        TestMedia.tap(TestMedia.list(activity), title);
        run();
    }

    /** Runs the service commands the app sent since the last call. */
    void run() {
        TestMedia.settle();
        // Kept so that after() can destroy it. It stays null until the first run.
        service = TestMedia.runService(MyPlayerService.class, service);
    }

    /** A text of the player bar. */
    String bar(int id) {
        return TestMedia.text(activity.findViewById(R.id.player), id);
    }

    @Override
    protected void after() {
        // Null when the test never ran a service command.
        if (service != null) {
            service.destroy();
        }
        tmp.delete();
    }
}

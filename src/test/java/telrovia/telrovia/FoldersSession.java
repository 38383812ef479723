package telrovia.telrovia;

import android.os.Environment;
import android.view.View;

import java.io.File;

import telrovia.telrovia.base.MainActivity;

/**
 * The folders tests' device: on the external storage, Songs (two songs), Videos (one video) and
 * Pictures (two images and a zip, which Folders does not list), the app launched and the Folders
 * section opened from the section menu.
 */
final class FoldersSession {

    /**
     * Every folder is made under the external storage root, which is also what install() is given.
     */
    final File root = Environment.getExternalStorageDirectory();
    final MainActivity activity;

    /**
     * All files are written before install(root), and the app is launched only after that.
     */
    FoldersSession() throws Exception {
        TestMedia.folder(new File(root, "Songs"))
                .song("one.mp3", "One", "Ann", "First", "Rock", 180000)
                .song("two.mp3", "Two", "Ann", "First", "Rock", 200000)
                .write();
        TestMedia.folder(new File(root, "Videos")).video("clip.mp4", 60000, 640, 360).write();
        TestMedia.folder(new File(root, "Pictures"))
                .image("a.jpg", 800, 600).image("b.jpg", 800, 600).file("c.zip").write();
        TestMedia.install(root);
        activity = TestMedia.launch().get();
        TestMedia.menu(activity, "Folders");
    }

    /** Picks the folders spinner entry: 0 all files, 1 music, 2 video, 3 images, 4 bookmarks. */
    void type(int position) {
        TestMedia.choose(activity, R.id.spinnerType, position);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

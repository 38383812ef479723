package telrovia.telrovia;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;
import telrovia.telrovia.base.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device around the app, for the start and the tests: the media store stand-in (stubs/mediastore)
 * filled from a folder, the decoder that tells Robolectric's MediaPlayer how long each file plays,
 * and the launch of the app as the launcher does it. Robolectric has already created MyApp when a
 * test body runs; install() then puts the device's media store in place of Robolectric's empty one.
 */
public final class TestMedia {

    private static MediaStoreProvider store;
    private static PausedExecutorService background;

    private TestMedia() {
    }

    /**
     * Registers the stand-ins: an empty media store for authority "media" and the decoder. Loaders
     * and other AsyncTasks then run when settle() runs them, so a test sees their results.
     */
    public static MediaStoreProvider install() {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return decode(source);
            }
        });
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return store;
    }

    /** install(), then fills the media store by scanning dir as the device's media scanner does. */
    public static MediaStoreProvider install(File dir) {
        install();
        store.scan(dir);
        return store;
    }

    /** The media store of the last install(). */
    public static MediaStoreProvider store() {
        return store;
    }

    /** Scans what the app handed to MediaScannerConnection.scanFile since the last call. */
    public static void runMediaScanner() {
        for (String path : new ArrayList<String>(ShadowMediaScannerConnection.getSavedPaths())) {
            store.scan(new File(path));
        }
        ShadowMediaScannerConnection.reset();
    }

    /**
     * Starts MainActivity as the launcher does (MAIN/LAUNCHER intent; created, started, resumed,
     * visible) and settles its loaders.
     */
    public static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static int startId = 0;

    /**
     * Robolectric records started services but does not run them: this runs, in order, the starts
     * of cls asked for since the last call (a bar button, a PendingIntent...), creating the service
     * at the first (running null until then), and settles after each. Starts of other services stay
     * recorded.
     */
    public static <T extends Service> ServiceController<T> runService(Class<T> cls,
            ServiceController<T> running) {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> others = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !cls.getName().equals(intent.getComponent().getClassName())) {
                others.add(intent);
                continue;
            }
            if (running == null) {
                running = Robolectric.buildService(cls, intent).create();
            }
            running.withIntent(intent).startCommand(0, ++startId);
            settle();
        }
        for (Intent other : others) {
            app.startService(other);
        }
        return running;
    }

    /** Runs the main looper and the waiting AsyncTasks (loaders) until neither has work left. */
    public static void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((background == null || background.runAll() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * Settles until the condition holds, for work the app does on threads of its own (a bookmark
     * written, an archive unzipped, a list filtered); fails after five seconds.
     */
    public static void settleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still not so after 5 s");
            }
            settle();
        }
        settle();
    }

    /** Starts a folder of fake media files; write() creates it. */
    public static MediaFolder folder(File dir) {
        return new MediaFolder(dir);
    }

    /**
     * The decoder: a song or video plays as long as the store's duration says, if its file exists.
     * Read at setDataSource time, so renamed or rescanned files play too.
     */
    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        Context context = RuntimeEnvironment.getApplication();
        Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "_data", "media_type", "duration"},
                "media_type IN (2, 3) AND duration > 0", null, null);
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                File file = new File(c.getString(1));
                Uri media = c.getInt(2) == 2 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                if (file.isFile() && (source.equals(DataSource.toDataSource(file.getPath()))
                        || source.equals(DataSource.toDataSource(context, Uri.fromFile(file)))
                        || source.equals(DataSource.toDataSource(context,
                                ContentUris.withAppendedId(media, c.getLong(0)))))) {
                    return new ShadowMediaPlayer.MediaInfo(c.getInt(3), 0);
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * A folder of fake media files (a few bytes each) with the media.tsv that holds their tags.
     * Each file is dated one minute after the one written before it (in any folder), so date order
     * is the order written.
     */
    public static final class MediaFolder {

        private static long nextDate = 1700000000000L;

        private final File dir;
        private final List<String[]> rows = new ArrayList<String[]>();

        private MediaFolder(File dir) {
            this.dir = dir;
        }

        public MediaFolder song(String name, String title, String artist, String album,
                String genre, int durationMs) {
            return add(name, title, artist, album, genre, String.valueOf(durationMs), "", "");
        }

        public MediaFolder video(String name, int durationMs, int width, int height) {
            return add(name, "", "", "", "", String.valueOf(durationMs), String.valueOf(width),
                    String.valueOf(height));
        }

        public MediaFolder image(String name, int width, int height) {
            return add(name, "", "", "", "", "", String.valueOf(width), String.valueOf(height));
        }

        /** Any other file: no tags. */
        public MediaFolder file(String name) {
            return add(name, "", "", "", "", "", "", "");
        }

        private MediaFolder add(String... row) {
            rows.add(row);
            return this;
        }

        /** Writes the files and media.tsv; returns the folder. */
        public File write() {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            try (Writer tsv = new OutputStreamWriter(new FileOutputStream(
                    new File(dir, MediaStoreProvider.TAGS_FILE)), StandardCharsets.UTF_8)) {
                tsv.write("file\ttitle\tartist\talbum\tgenre\tduration\twidth\theight\n");
                for (String[] row : rows) {
                    File file = new File(dir, row[0]);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(("fake " + row[0]).getBytes(StandardCharsets.UTF_8));
                    }
                    file.setLastModified(nextDate);
                    nextDate += 60000L;
                    StringBuilder line = new StringBuilder();
                    for (String cell : row) {
                        line.append(line.length() == 0 ? "" : "\t").append(cell == null ? "" : cell);
                    }
                    tsv.write(line + "\n");
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + dir, e);
            }
            return dir;
        }
    }
}

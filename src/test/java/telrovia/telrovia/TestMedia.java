package telrovia.telrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.layout.MakePlaylistActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device around the app, for the start and the tests: the media store stand-in (stubs/mediastore)
 * filled from a folder, the decoder that tells Robolectric's MediaPlayer how long each file plays,
 * and the launch of the app as the launcher does it. Robolectric has already created MyApp when a
 * test body runs; install() then puts the device's media store in place of Robolectric's empty one.
 * Then the steps a user takes on the app's screens (menu(), tap(), start()...), one helper each
 * for all the tests.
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
        // Registered under the "media" authority, so the app's media queries reach this provider
        // in place of Robolectric's empty one.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Gives MediaPlayer a duration for each file of the store; see decode().
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return decode(source);
            }
        });
        // A new executor on each install(); AsyncTasks wait in it until settle() runs them.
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

    /** In place of the media store: one filled from dir that keeps the cursors it hands out. */
    public static KeepingStore keep(File dir) {
        // Only registers the provider: store() and runMediaScanner() still use the store of the
        // last install().
        KeepingStore keeping = Robolectric.setupContentProvider(KeepingStore.class, MediaStoreProvider.AUTHORITY);
        keeping.scan(dir);
        return keeping;
    }

    /** The media store, keeping each cursor it hands out, to see that the app closes them. */
    public static final class KeepingStore extends MediaStoreProvider {
        private final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor c = super.query(uri, projection, selection, args, order);
            cursors.add(c);
            return c;
        }

        public boolean allClosed() {
            for (Cursor c : cursors) {
                if (!c.isClosed()) {
                    return false;
                }
            }
            // False when nothing was queried, so a test whose app never queried does not pass.
            return !cursors.isEmpty();
        }
    }

    /** Scans what the app handed to MediaScannerConnection.scanFile since the last call. */
    public static void runMediaScanner() {
        // Copied because reset() below clears the saved paths; paths saved during the scans are
        // cleared with them.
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
        // MAIN/LAUNCHER with NEW_TASK, the intent a launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * Shared by all services and calls, so every start gets a new, rising id; the first is 1.
     */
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
        // Drains every recorded start. Others are restarted only after the loop, because
        // restarting them inside it would read them again forever.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent with no component counts as another service's.
            if (intent.getComponent() == null
                    || !cls.getName().equals(intent.getComponent().getClassName())) {
                others.add(intent);
                continue;
            }
            if (running == null) {
                // Created once, with the first matching intent; later starts reuse the same
                // instance.
                running = Robolectric.buildService(cls, intent).create();
            }
            running.withIntent(intent).startCommand(0, ++startId);
            // Settling after each start lets one start's effects land before the next, as they
            // would on a device.
            settle();
        }
        for (Intent other : others) {
            app.startService(other);
        }
        return running;
    }

    /** Runs the main looper and the waiting AsyncTasks (loaders) until neither has work left. */
    public static void settle() {
        // Capped at 100 rounds, so work that keeps posting more cannot hang the test; after the
        // cap it returns without failing.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A background task may post to the main looper, so it counts as settled only when no
            // task ran and the looper is still idle.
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
        // The condition is checked first. The 10 ms sleeps give the app's own threads time to run,
        // and settle() delivers what they posted.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still not so after 5 s");
            }
            settle();
        }
        // Runs what the thread posted while the condition turned true.
        settle();
    }

    /** Taps the header's menu button, then its entry with this label. */
    public static void menu(Activity activity, String label) {
        click(activity, R.id.menuButton);
        pick(label);
    }

    /** Clicks the entry with this label of the list dialog shown last. */
    public static void pick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // items.contains uses equals, so the label must equal an item of the same type, such as a
        // String item.
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(label + " not in " + items, items.contains(label));
        shadowOf(dialog).clickOnItem(items.indexOf(label));
        settle();
    }

    /** OK of the dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The section menu's Sort, then the order with this label. */
    public static void sort(Activity activity, String label) {
        menu(activity, activity.getString(R.string.sort));
        // The sort dialog shows its own list with id grid, not dialog items, so pick() cannot
        // reach it.
        ListView orders = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
        for (int i = 0; i < orders.getCount(); i++) {
            if (label.equals(orders.getItemAtPosition(i))) {
                // Clicked with no row view; the position is passed as the id.
                orders.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        fail(label + " is not a sort entry");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Creates, as the system would, the activity `from` started last, which must be a cls. */
    public static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return started;
    }

    /** Hands what the started activity finished with to the activity that started it. */
    public static void result(Activity started, Activity to) {
        // The started activity's intent is passed as the request intent, matching the start made
        // for a result.
        shadowOf(to).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    public static AbsListView list(Activity activity) {
        return list(activity, R.id.grid);
    }

    /** The list or grid with this id, laid out on 720 x 1200 so that its rows are there. */
    public static AbsListView list(Activity activity, int id) {
        AbsListView list = (AbsListView) activity.findViewById(id);
        assertNotNull(list);
        // Rows exist only after layout, and only the ones that fit 720 x 1200 become children;
        // row(), column() and rows() see just those.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    /** The shown row of the list whose title is this, or null. */
    public static View row(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares against any CharSequence, so styled titles match too.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static void tap(AbsListView list, String title) {
        View row = row(list, title);
        assertNotNull("no row " + title + " in " + texts(list), row);
        // The adapter position comes from the view, because child index and position differ once
        // the list scrolls.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A long press on the first row, then a tap on each (on a device, the press's release). */
    public static void select(Activity activity, String... titles) {
        AbsListView list = list(activity);
        // The long press starts selection; the taps, the first title included, then select each
        // row.
        row(list, titles[0]).performLongClick();
        for (String title : titles) {
            tap(list, title);
        }
    }

    /** The menu button of the row with this title, and the menu activity cls it starts. */
    public static <T extends Activity> T rowMenu(Activity activity, String title, Class<T> cls) {
        View row = row(list(activity), title);
        assertNotNull("no row " + title, row);
        row.findViewById(R.id.menuButton).performClick();
        return start(activity, cls);
    }

    /**
     * Favorites from the section menu, then its type (0 music, 1 video, 2 images) and its playlist
     * (0 all favorites, then one per playlist); returns the playlists' spinner.
     */
    public static Spinner favorites(Activity main, int type, int playlist) {
        menu(main, main.getString(R.string.favorites));
        choose(main, R.id.spinnerType, type);
        return choose(main, R.id.spinnerLayout, playlist);
    }

    /** Picks the entry at position of the spinner with this id. */
    public static Spinner choose(Activity activity, int spinner, int position) {
        Spinner view = (Spinner) activity.findViewById(spinner);
        view.setSelection(position);
        settle();
        return view;
    }

    /** A page's bookmark button, confirmed; the page stores the bookmark on a thread of its own. */
    public static void bookmark(Activity page) throws Exception {
        View button = page.findViewById(R.id.bookmarkButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        confirm();
        // Waits for the page to hide the button, which it does after storing the bookmark.
        settleUntil(() -> button.getVisibility() == View.GONE);
    }

    /** A playlist chooser's New button: the MakePlaylistActivity it starts. */
    public static Activity newPlaylist(Activity chooser) {
        chooser.findViewById(R.id.newButton).performClick();
        return start(chooser, MakePlaylistActivity.class);
    }

    /** The name typed and OK; the chooser then lists the playlist and takes it. */
    public static void namePlaylist(Activity make, Activity chooser, String name) throws Exception {
        ((EditText) make.findViewById(R.id.titleEdit)).setText(name);
        make.findViewById(R.id.ok).performClick();
        result(make, chooser);
        // Looked up by the trimmed name, so a name typed with outer spaces is expected to be
        // listed without them.
        settleUntil(() -> row(list(chooser), name.trim()) != null);
        tap(list(chooser), name.trim());
        // The chooser finishes after taking the playlist.
        settleUntil(chooser::isFinishing);
    }

    /**
     * Runs an action whose result the app announces (ACTION_UPDATE_MAIN_FAVORITE, maybe from a
     * worker thread); waits for the favorites screen to rebuild its list a second later.
     */
    public static void awaitFavoritesUpdate(Activity main, Runnable action) throws Exception {
        // Taken before the action; a rebuild shows as a new fragment instance, compared by
        // identity.
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.conteiner);
        action.run();
        settleUntil(() -> {
            // Advances the main looper's clock 250 ms per check, so the rebuild due a second later
            // runs after about four checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return main.getFragmentManager().findFragmentById(R.id.conteiner) != shown;
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the view with this id in the list's shown rows. */
    public static List<String> column(AbsListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    public static List<String> titles(AbsListView list) {
        return column(list, R.id.title);
    }

    /** The texts of each shown row of the list, joined by " | " (title first). */
    public static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The texts shown under the view, empty ones left out. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /** A column of the item with this title in the media store. */
    public static String store(Uri uri, String column, String title) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{column}, "title = ?", new String[]{title}, null)) {
            // The first row with this title is used; the test fails if there is none.
            assertTrue(title, c.moveToFirst());
            return c.getString(0);
        }
    }

    /** How many folders and pages are bookmarked. */
    public static int bookmarks() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MyProvider.bookmarkUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The media store of a video (Movies/clip, 1 min) and a song (Music/One, 3 min) under root. */
    public static void installClipAndSong(File root) {
        folder(new File(root, "Movies")).video("clip.mp4", 60000, 640, 360).write();
        folder(new File(root, "Music")).song("one.mp3", "One", "Artist", "Album", "Rock", 180000).write();
        install(root);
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
        // Media types 2 and 3 are audio and video. duration > 0 leaves out images and other files.
        Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "_data", "media_type", "duration"},
                "media_type IN (2, 3) AND duration > 0", null, null);
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                File file = new File(c.getString(1));
                Uri media = c.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // The file must exist, and the source may be its path, its file: Uri, or its
                // content Uri in the audio or video table by _id.
                if (file.isFile() && (source.equals(DataSource.toDataSource(file.getPath()))
                        || source.equals(DataSource.toDataSource(context, Uri.fromFile(file)))
                        || source.equals(DataSource.toDataSource(context,
                                ContentUris.withAppendedId(media, c.getLong(0)))))) {
                    // The store's duration, with no preparation delay.
                    return new ShadowMediaPlayer.MediaInfo(c.getInt(3), 0);
                }
            }
        } finally {
            c.close();
        }
        // No file matched the source.
        return null;
    }

    /**
     * A folder of fake media files (a few bytes each) with the media.tsv that holds their tags.
     * Each file is dated one minute after the one written before it (in any folder), so date order
     * is the order written.
     */
    public static final class MediaFolder {

        /**
         * Shared by every MediaFolder, so dates only grow across folders; the third file written
         * is this value plus 120000.
         */
        private static long nextDate = 1700000000000L;

        private final File dir;
        private final List<String[]> rows = new ArrayList<String[]>();

        private MediaFolder(File dir) {
            this.dir = dir;
        }

        public MediaFolder song(String name, String title, String artist, String album,
                String genre, int durationMs) {
            // Cell order must match the header written in write().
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
            // An existing folder is reused, but media.tsv is rewritten with only this folder's
            // rows.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            try (Writer tsv = new OutputStreamWriter(new FileOutputStream(
                    new File(dir, MediaStoreProvider.TAGS_FILE)), StandardCharsets.UTF_8)) {
                tsv.write("file\ttitle\tartist\talbum\tgenre\tduration\twidth\theight\n");
                for (String[] row : rows) {
                    File file = new File(dir, row[0]);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // A file's size is 5 bytes plus its name in UTF-8; cat.mp4 is 12 bytes.
                        out.write(("fake " + row[0]).getBytes(StandardCharsets.UTF_8));
                    }
                    // Set after the content is written and closed, since the write itself would
                    // set the modification time.
                    file.setLastModified(nextDate);
                    nextDate += 60000L;
                    StringBuilder line = new StringBuilder();
                    for (String cell : row) {
                        // Empty cells are kept, so every line has all eight columns; null is
                        // written as empty.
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

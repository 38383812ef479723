/*
 * Static helpers for the app's file screens: preference access on the activity's private
 * preferences, text formatting of sizes, times and dates, view fades and styling, and file
 * actions. Copy, move, zip, share-zip and unzip each check their input here, create a Handler on
 * the calling thread and start a worker thread running the matching task. Those tasks call back
 * into writeZip, unzip, scanAndRefresh or updateFavoritesHelper, then post a notifier to the
 * Handler. Opening a file builds an ACTION_VIEW intent from its file URI and guessed MIME type,
 * except for .zip archives, which go to a folder chooser and are unzipped there.
 */
package telrovia.telrovia.fileutil;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.service.SetupService;

public class FileUtils {


    /**
     * Activity.getPreferences is private to this activity class, so a value written from another
     * activity is not seen here. The put*Pref methods below write to the same store.
     */
    public static int getIntPref(Activity activity, String key, int defValue) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /* ****************************************************************** *
     * *** FILE
     * ****************************************************************** */
    private static Intent buildViewIntent(Context mContext, File f) {

        // The MIME type is guessed only from the extension in the URI text. For an unknown
        // extension guessContentTypeFromName returns null, and the intent then carries no type.
        Uri data = Uri.fromFile(f);
        String mimeType = URLConnection.guessContentTypeFromName(data.toString());

        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(data, mimeType);
        return i;
    }

    /**
     * Splits whole seconds into minutes and seconds, and pads only the seconds: 65 gives 1:05, and
     * 600 gives 10:00.
     */
    public static String formatTime(int time) {
        String minutes = "" + time / 60;
        String seconds = "" + time % 60;

        //Ensure leading zeroes
        if (Integer.parseInt(seconds) < 10)
            seconds = "0" + seconds;

        return minutes + ":" + seconds;
    }

    public static String formatFileSize(long size) {
        String displayedSize;

        if (size < 1024) {
            displayedSize = size + " B";
        } else {
            // unit is the power of 1024 at or below size. For 1536, log(1536)/log(1024) is about
            // 1.06, so unit is 1, the prefix is K and the text is 1.5 KB. String.format uses the
            // default locale, so the decimal mark can be a comma.
            int unit = (int) (Math.log(size) / Math.log(1024));
            char pre = ("KMGTPE").charAt(unit - 1);

            displayedSize = String.format("%.1f %sB", size / Math.pow(1024, unit), pre);
        }
        return displayedSize;
    }

    /**
     * s is in seconds since the epoch, and 1000 * s is done in long arithmetic because s is long.
     * The output is day, short month and year in the default locale.
     */
    public static String formatDate(long s, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()
        );
        Date date = new Date(1000 * s);
        return dateFormat.format(date);
    }

    public static String getStringPref(Activity activity, String key, String defValue) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        String value = prefs.getString(key, defValue);

        if (value == null)
            value = defValue;
        return value;
    }

    /**
     * Removes every forward slash, so /Music/Rock/ becomes MusicRock.
     */
    public static String removeSlashes(String folder) {
        return folder.replaceAll("/", "");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setTextShadow(int color, TextView view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setShadowLayer(1.0f, 1.0f, 1.0f, color);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above the launcher activity if it is already
     * in the task. The calling activity is not finished here, and the fade resources replace the
     * default transition.
     */
    public static void restartApp(final Activity mActivity) {
        Intent mStartActivity = mActivity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());

        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(mStartActivity);

        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    public static void copyFiles(final Activity activity, String targetPath, ArrayList<String> filePaths) {
        if (TextUtils.isEmpty(targetPath) || filePaths == null || filePaths.isEmpty()) {
            Toast.makeText(activity, R.string.cannot_copy_files, Toast.LENGTH_SHORT).show();
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // with one, normally the UI thread. The task posts all its toasts there. The same rule
        // holds for every method below that creates a Handler.
        Handler handler = new Handler();
        File targetDir = new File(targetPath);
        new Thread(new CopyFilesTask(filePaths, targetDir, handler, activity, targetPath)).start();
    }

    public static void zipFilesToArchive(final Activity activity, String toLocation,
                                         ArrayList<String> filePaths, String zipName) {
        if (TextUtils.isEmpty(toLocation) || filePaths == null || filePaths.isEmpty()) {
            Toast.makeText(activity, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler();
        // ZipArchiveTask writes the archive as toLocation/zipName.zip.
        new Thread(new ZipArchiveTask(filePaths, toLocation, zipName, handler, activity)).start();
    }


    public static void shareZipFiles(final Activity activity, ArrayList<String> filesToZip, String nameOfZipArchive) {
        if (filesToZip == null || filesToZip.isEmpty()) {
            Toast.makeText(activity, R.string.cannot_zip_files, Toast.LENGTH_SHORT).show();
            return;
        }
        //Creating directory for sharing only
        String toLocation = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Share Zip";
        Handler handler = new Handler();
        File targetDir = new File(toLocation);

        // The result of mkdirs is not read here. If the folder is still missing, writeZip fails to
        // open the file and ZipShareTask reports the exception.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        new Thread(
                new ZipShareTask(filesToZip, toLocation, nameOfZipArchive, handler, activity)).start();
    }


    /**
     * duration is in milliseconds. The single-argument vibrate call needs the VIBRATE permission.
     */
    public static void vibrate(Context context, int duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    /**
     * The keyboard is hidden for the window that holds the EditText, so the field must be attached
     * to a window.
     */
    public static void hideKeyboard(Context mContext, EditText edittext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public static void openFile(final Context mContext, final String curFile) {
        if (TextUtils.isEmpty(curFile)) {
            Toast.makeText(mContext, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        final File f = new File(curFile);
        // Each failed check shows one toast and returns, so launchFile only sees an existing,
        // readable file.
        if (!f.exists()) {
            Toast.makeText(mContext, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;

        }

        //No read permissions
        if (!f.canRead()) {
            Toast.makeText(mContext, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent i = buildViewIntent(mContext, f);
        launchFile(mContext, curFile, i);
    }

    private static void launchFile(final Context context, final String curFile, final Intent i) {

        // Only the all-lower and all-upper endings match. A name such as a.Zip goes on as an
        // ordinary view intent.
        if (curFile.endsWith(".zip") || curFile.endsWith(".ZIP")) {
            // Archives are unzipped into a folder picked by the user
            Toast.makeText(context, R.string.unzip_archive, Toast.LENGTH_SHORT).show();
            // The chooser hands back the chosen folder, and unzipFile checks both that folder and
            // the archive again before the worker starts.
            FolderChooser folderChooser = new FolderChooser(context, new FolderChooser.OnChosenDirListener() {
                @Override
                public void onChosenDir(String chosenDir) {
                    Log.i("onChosenDir()", chosenDir + "");
                    unzipFile(context, chosenDir, curFile);
                }
            });
            folderChooser.chooseDirectory();

        } else if (canHandleIntent(context, i))
            context.startActivity(i);
        else {
            Toast.makeText(context, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @param context
     * @param toLocation         where the unzipped files will be placed
     * @param pathOfZippedFile   path to zipped file in external storage.
     */
    public static void unzipFile(final Context context, String toLocation, String pathOfZippedFile) {
        // Besides direct calls, this runs from the folder chooser's callback, and new Handler()
        // below needs a Looper on that thread.
        if (TextUtils.isEmpty(toLocation) || TextUtils.isEmpty(pathOfZippedFile)) {
            Toast.makeText(context, R.string.cannot_unzip_files, Toast.LENGTH_SHORT).show();
            return;
        }
        File zippedFile = new File(pathOfZippedFile);
        if (!zippedFile.exists() || !zippedFile.canRead()) {
            Toast.makeText(context, R.string.cannot_unzip_files, Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler();
        new Thread(new UnzipTask(pathOfZippedFile, toLocation, handler, context)).start();
    }

    public static void openFileIgnoringExtras(final Context mContext, final String curFile, String originalFileName, String extension) {
        if (TextUtils.isEmpty(curFile)) {
            Toast.makeText(mContext, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        final File f = new File(curFile);

        if (!f.exists()) {
            Toast.makeText(mContext, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;

        }

        //No read permissions
        if (!f.canRead()) {
            Toast.makeText(mContext, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent i = buildViewIntent(mContext, f);
        launchFile(mContext, curFile, i);
    }

    public static void fadeIn(View v) {
        if (v == null) return;

        // Below Honeycomb, fill-after makes the view animation hold its end state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        } else //Honeycomb+
        {
            // Animates alpha from its current value to 1, so a view left at alpha 0 by fadeOut
            // becomes visible again.
            ObjectAnimator.ofFloat(v, "alpha", 1).setDuration(300).start();
        }
        // Set at once, while the fade is still running.
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Queries matching activities with no match flags; an empty list gives false. Callers check
     * this before startActivity so they can show a toast when no app matches.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        return (list.size() > 0);
    }

    /**
     * Returns true or throws; no path returns false, so callers treat an exception as failure.
     * zippedFileLocation is the full path of the archive, and an existing file there is
     * overwritten.
     */
    public static boolean writeZip(String zippedFileName, ArrayList<String> filesToZip, String zippedFileLocation) throws IOException {
        int BUFFER = 8192;
        BufferedInputStream origin;
        FileOutputStream dest = new FileOutputStream(zippedFileLocation);
        // closing out in the outer finally also closes the buffered stream and dest under it.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                dest));
        byte data[] = new byte[BUFFER];
        try {
            for (int i = 0; i < filesToZip.size(); i++) {
                String filePath = filesToZip.get(i);
                // If an input cannot be opened, the exception leaves the loop, and the outer
                // finally still closes the archive.
                FileInputStream fi = new FileInputStream(filesToZip.get(i));
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    // The entry name is the text after the last slash, so folders are flattened.
                    // Two inputs with the same file name give a duplicate entry, and putNextEntry
                    // throws ZipException for the second one.
                    ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each input is closed after its entry, even when a read or write fails.
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * duration is taken as seconds. Hours appear only when nonzero and are not padded: 3725 gives
     * 1:02:05, and 65 gives 01:05.
     */
    public static String formatHms(long duration) {
        StringBuilder builder = new StringBuilder();
        int seconds = (int) duration;
        int mHours = seconds / 3600;
        seconds -= mHours * 3600;
        int mMinutes = seconds / 60;
        seconds -= mMinutes * 60;
        if (mHours > 0) builder.append(String.valueOf(mHours)).append(":");
        builder.append(mMinutes < 10 ? "0" + mMinutes : "" + mMinutes)
                .append(":")
                .append(seconds < 10 ? "0" + seconds : "" + seconds);
        return builder.toString();
    }

    /**
     * Wraps the title with a colon and space in bold tags, so Artist gives <b>Artist: </b>.
     */
    public static String boldLabel(String title) {
        return "<b>" + title + ": </b>";
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public static void putIntPref(Activity activity, String key, int val) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        prefs.edit().putInt(key, val).commit();
    }

    public static void putStringPref(Activity activity, String key, String val) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        prefs.edit().putString(key, val).commit();
    }

    /**
     * Each pair holds the media-store id used for the favorites lookup and then the path of the file
     * actually moved, as used in MoveFilesTask.
     */
    public static void moveFiles(final Activity activity, String target, ArrayList<Pair<String, String>>
            values) {
        // The same empty-input rule as copyFiles applies, and the Handler rule below matches it
        // too.
        if (TextUtils.isEmpty(target) || values == null || values.isEmpty()) {
            Toast.makeText(activity, R.string.cannot_move_files, Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler();
        File targetDir = new File(target);
        new Thread(new MoveFilesTask(values, activity, targetDir, handler,
                target)).start();
    }


    /**
     * Called from MoveFilesTask's worker thread. From KitKat, the target path is handed to
     * MediaScannerConnection and the follow-up runs in its completion callback. On older platforms
     * a media-mounted broadcast is sent, and this thread sleeps ten seconds before the same
     * follow-up. The follow-up is a folder-update broadcast, relinking favorites when there are
     * any, then starting SetupService.
     */
    static void updateFavoritesHelper(final Activity activity, final String filePath, final HashMap<MediaItem, File> favMediaItems) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(
                    activity,
                    // for compatibility Build.VERSION_CODES.KITKAT
                    new String[] {filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String filePath, Uri uri) {
                            // setAction replaces the action given to the constructor, so only the
                            // second action string is broadcast.
                            activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS"));
                            if (favMediaItems != null && !favMediaItems.isEmpty())
                                updateFavorites(activity, favMediaItems);
                            activity.startService(new Intent(activity, SetupService.class));
                        }
                    }
            );
        } else // Do it the old fashioned way
        {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS"));
            if (favMediaItems != null && !favMediaItems.isEmpty())
                updateFavorites(activity, favMediaItems);
            activity.startService(new Intent(activity, SetupService.class));
        }
    }


    /**
     * Points each favorite at its moved file's absolute path. A failure for one entry is printed
     * and the rest still run, and one favorites broadcast follows all of them.
     */
    private static void updateFavorites(Activity activity, HashMap<MediaItem, File> favMediaItems) {
        Iterator<Map.Entry<MediaItem, File>> iterator = favMediaItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<MediaItem, File> entry = iterator.next();
            try {
                MediaDbUtils.updateFavoriteTrackId(activity, entry.getKey(), "" +
                        entry.getValue().getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
    }

    /**
     * Starts the launcher activity of another installed package; an empty name, or a package no
     * longer installed or without a launcher activity, does nothing.
     */
    public static void launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) context.startActivity(intent);

    }

    /**
     * Pairs with fadeIn, which both restores VISIBLE and animates alpha back to 1.
     */
    public static void fadeOut(final View view) {
        if (view == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else //Honeycomb+
        {
            ObjectAnimator.ofFloat(view, "alpha", 0).setDuration(300).start();

        }
        // Hidden once the fade has run, so it can be seen.
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Reads from the same activity-private store as getIntPref.
     */
    public static boolean getBoolPref(Activity activity, String key, boolean defValue) {
        return (activity.getPreferences(Context.MODE_PRIVATE)).getBoolean(key, defValue);
    }


    /**
     * Extracts every entry under location, creating that folder and any entry folders. An
     * exception while reading entries is caught and gives false, stopping at that entry and
     * leaving earlier ones written. If the archive itself cannot be opened, the
     * FileNotFoundException is thrown to the caller instead.
     */
    static boolean unzip(String zipFile, String location)
            throws IOException {
        int bufferSize = 8192;
        File fSourceZip = new File(zipFile);
        File destDir = new File(location);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(fSourceZip)));
        try {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                // A new buffer is allocated for each entry.
                byte[] buffer = new byte[bufferSize];
                // The check below compares canonical paths and appends File.separator, so a
                // sibling folder such as /sdcard/out2 does not pass as inside /sdcard/out.
                File destFile = new File(destDir, ze.getName());
                // Skip entries whose path would leave the target directory
                if (!destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // A directory entry creates itself; a file entry creates its parent, so files
                // whose folders have no entry of their own still extract.
                File destinationParent = ze.isDirectory() ? destFile : destFile.getParentFile();
                if (!destinationParent.isDirectory()) {
                    if (!destinationParent.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                destinationParent.getAbsolutePath());
                    }
                }
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(destFile);
                try {
                    int chunkSize;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((chunkSize = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, chunkSize);
                    }
                } finally
                    {
                        fout.close();
                    }
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            zin.close();
        }
    return true;
}

    public static String boldLabelTrailing(String title) {
        return "<b>" + title + " </b>";
    }

    public static void putBoolPref(Activity activity, String key, boolean value) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns everything before the last slash: /a/b/c.mp3 gives /a/b, and /c.mp3 gives an empty
     * string. With no slash, substring(0, -1) throws, and the catch also gives an empty string.
     */
    public static String getParentPath(String filePath) {
        String parent = "";
        if (!TextUtils.isEmpty(filePath)) {
            try {
                parent = filePath.substring(0, filePath.lastIndexOf("/"));
            } catch (Exception e) {
                parent = "";
            }

        }
        return parent;
    }


    /**
     * Called from the task worker threads, with the same two branches as updateFavoritesHelper.
     * The copy and unzip tasks pass isUnzip true and also start SetupService; the zip tasks pass
     * false.
     */
    static void scanAndRefresh(final Activity activity, final String newFilePath,
                               final boolean isUnzip) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(
                    activity,
                    // for compatibility Build.VERSION_CODES.KITKAT
                    new String[]{newFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String newFilePath, Uri uri) {
                            activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS"));
                            if (isUnzip) activity.startService(new Intent(activity, SetupService.class));

                        }
                    }
            );
        } else // Do it the old fashioned way
        {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + newFilePath)));
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isUnzip) activity.startService(new Intent(activity, SetupService.class));
            activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS"));

        }
    }

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
     * comes back: README gives README, and song.mp3 gives mp3.
     */
    public static String getExtension(String fileName) {
        String ext = "";
        if (!TextUtils.isEmpty(fileName)) {
            try {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } catch (Exception e) {
                ext = "";
            }

        }
        return ext;

    }

    /**
     * Returns the text between the last slash and the last dot, so /a/b/song.mp3 gives song. With
     * no dot, or with a dot only in a folder name as in /a.b/song, the start is past the end,
     * substring throws, and the result is empty.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String fileName = "";
        if (!TextUtils.isEmpty(filePath)) {
            try {
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            } catch (Exception e) {
                fileName = "";
            }

        }
        return fileName;
    }
    /**
     * Empty input gives 00:00, and text that already holds a colon is returned as is. Otherwise
     * whole seconds become m:ss as in formatTime, so 125 gives 2:05. Text that is not an integer
     * is returned unchanged, because the parse exception is swallowed.
     */
    public static String formatTimeString(String durationStr) {
        if (TextUtils.isEmpty(durationStr)) {
            return "00:00";
        } else if(durationStr.contains(":"))
        {
            return durationStr;
        }
        try{
            int time = Integer.valueOf(durationStr);
            String minutes = "" + time / 60;
            String seconds = "" + time % 60;
            //Ensure leading zeroes
            if (Integer.parseInt(seconds) < 10)
                seconds = "0" + seconds;

            durationStr = minutes + ":" + seconds;

        }catch (Exception e){
        }
        return durationStr;
    }

    /**
     * Makes a user's title or file name safe as a file name: the characters a file system
     * rejects (/ \ : * ? " < > | and control characters) are removed and the ends trimmed.
     */
    public static String cleanFileName(String name) {
        if (name == null) return "";
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }

    /** Opens the folder that holds filePath in another app. */
    public static void openFolder(Activity activity, String filePath) {
        // Views the parent folder of filePath with the resource/folder type. When no app matches
        // or startActivity throws, the no-app toast is shown.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(getParentPath(filePath))), "resource/folder");
        try {
            if (canHandleIntent(activity, i)) {
                activity.startActivity(i);
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Toast.makeText(activity, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
    }

    /** Gives the player bar the theme's colours: dark background, light text. */
    public static void applyStyle(LinearLayout playerBar) {
        // ThemeManager's colour fields are read at call time, so the bar gets whatever theme is
        // current.
        if (playerBar == null) return;
        playerBar.setBackgroundColor(ThemeManager.blackColor);
        applyTextColor(playerBar, ThemeManager.whiteColor);
    }

    /**
     * Walks the view tree depth-first, so TextViews in nested layouts are coloured too, as are
     * TextView subclasses such as Button.
     */
    private static void applyTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                applyTextColor((ViewGroup) child, color);
            }
        }
    }

}

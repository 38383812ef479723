/*
 * Writes the listed files into folderPath/zipName.zip on a worker thread and records the outcome
 * in zipSucceeded. It posts any error toast and then a ZipResultNotifier through the Handler, and
 * it scans the folder only after success.
 */
package telrovia.telrovia.fileutil;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

final class ZipArchiveTask implements Runnable {
    final ArrayList<String> files;
    final String folderPath;
    final String zipName;
    final Handler handler;
    final Activity activity;
    int fileCount;

    boolean zipSucceeded;

    ZipArchiveTask(ArrayList<String> filesInRequest, String toLocation, String zipName, Handler handler, Activity activity) {
        this.files = filesInRequest;
        this.folderPath = toLocation;
        this.zipName = zipName;
        this.handler = handler;
        this.activity = activity;


        // Set once from the requested list. writeZip either writes every file or throws, so on
        // success this equals the number of entries added.
        this.fileCount = files.size();
        this.zipSucceeded = false;
    }

    public void run() {
        // For example, /sdcard/Music and mix give /sdcard/Music/mix.zip.
        String zipFilePath = folderPath + File.separator + zipName+".zip";
        try {
           zipSucceeded = FileUtils.writeZip(zipName, files, zipFilePath);
        } catch (Exception e) {

           e.printStackTrace();
            if (!(TextUtils.isEmpty(e.getLocalizedMessage()))) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        handler.post(new ZipResultNotifier(this));

        // The scan runs on this thread after the notifier is queued, and it is skipped when
        // writing failed.
        if (zipSucceeded)
            FileUtils.scanAndRefresh(activity, folderPath, false);

    }
}

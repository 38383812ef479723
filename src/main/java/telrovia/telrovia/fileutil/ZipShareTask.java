/*
 * Builds the archive to be shared on a worker thread. It writes the files into
 * folderPath/zipName.zip and records success in zipSucceeded. It posts any error message, then
 * posts a ShareZipNotifier with the archive path, which opens the share flow.
 */
package telrovia.telrovia.fileutil;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

final class ZipShareTask implements Runnable {
    final ArrayList<String> files;
    final String folderPath;
    final String zipName;
    final Handler handler;
    final Activity activity;
    boolean zipSucceeded;

    ZipShareTask(ArrayList<String> filesInRequest, String toLocation, String zipName, Handler handler, Activity activity) {
        this.files = filesInRequest;
        this.folderPath = toLocation;
        this.zipName = zipName;
        this.handler = handler;
        this.activity = activity;

        this.zipSucceeded = false;
    }

    public void run() {
        String zipFilePath = folderPath + File.separator + zipName + ".zip";
        Log.i("|||", "" + zipFilePath);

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
        // The archive path goes to the notifier directly, because this task keeps no field for it;
        // the notifier checks that the file exists before sharing.
        handler.post(new ShareZipNotifier(this, zipFilePath));
        // The scan runs on this thread after the share step is queued, and it is skipped when
        // writing failed.
        if (zipSucceeded)
            FileUtils.scanAndRefresh(activity, folderPath, false);
    }
}

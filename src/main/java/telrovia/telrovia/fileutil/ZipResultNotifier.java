/*
 * Shows the closing toast of a zip on the Handler's thread, built from the finished
 * ZipArchiveTask.
 */
package telrovia.telrovia.fileutil;

import android.content.res.Resources;
import android.widget.Toast;

import telrovia.telrovia.R;

class ZipResultNotifier implements Runnable {
    final ZipArchiveTask task;
    ZipResultNotifier(ZipArchiveTask zipArchiveTask) {

        this.task=zipArchiveTask;
    }
    public void run() {
        Resources resources = task.activity.getResources();
        String msg;
        Toast t;
        // On success the message gives fileCount, the archive name without its .zip ending, and
        // the folder being scanned. On failure it shows the short cannot-zip message.
        if (task.zipSucceeded) {
         msg = task.fileCount + " " + resources.getString(R.string.items) + " "
                 + resources.getString(R.string.added_to_the_archive) + ":\n" + task.zipName +
                        "\n" + task.activity.getString(R.string.msg_start_scanning_folder) +
                        task.folderPath;
                t = Toast.makeText(task.activity, msg, Toast.LENGTH_LONG);
        } else {
            t = Toast.makeText(task.activity, R.string.cannot_zip_files, Toast.LENGTH_SHORT);
        }

        t.show();
    }
}

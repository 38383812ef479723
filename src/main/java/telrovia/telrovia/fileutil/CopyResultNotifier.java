/*
 * Builds and shows the closing toast of a copy, reading the finished CopyFilesTask's count and
 * target path; it runs on the Handler's thread.
 */
package telrovia.telrovia.fileutil;

import android.content.res.Resources;
import android.widget.Toast;

import telrovia.telrovia.R;

class CopyResultNotifier implements Runnable {
    final CopyFilesTask task;
    CopyResultNotifier(CopyFilesTask copyFilesTask) {
        this.task=copyFilesTask;
    }
    public void run() {
        Resources resources = task.activity.getResources();
        String msg;
        Toast t;
        // A zero count, including the case where every copy failed, gives the short cannot-copy
        // message; otherwise the long summary names the count, the folder and that the folder is
        // being scanned.
        if (task.copiedCount > 0) {
          msg = task.copiedCount + " " + resources.getString(R.string.items)
                        + " " + resources.getString(R.string.copied_to_folder) + ":\n" + task.targetPath +
                        "\n" + task.activity.getString(R.string.msg_start_scanning_folder) + task.targetPath;
                t = Toast.makeText(task.activity, msg, Toast.LENGTH_LONG);
        } else {
            t = Toast.makeText(task.activity, R.string.cannot_copy_files, Toast.LENGTH_SHORT);
        }
        t.show();
    }
}

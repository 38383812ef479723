/*
 * Shows the closing toast of an unzip on the Handler's thread, based on the finished UnzipTask's
 * result flag and destination folder.
 */
package telrovia.telrovia.fileutil;

import android.content.res.Resources;
import android.widget.Toast;

import telrovia.telrovia.R;

class UnzipResultNotifier implements Runnable{
    final UnzipTask task;
    UnzipResultNotifier(UnzipTask unzipTask) {
        this.task=unzipTask;
    }

        public void run() {
            Resources resources = task.context.getResources();
            String msg;
            Toast t;
            // unzipSucceeded stays false both when unzip returns false and when it throws, so both
            // cases give the short cannot-unzip message.
            if (task.unzipSucceeded) {
             msg = resources.getString(R.string.unzip_completed)+":\n"
                        + task.destination + "\n" + task.context.getString(R.string.msg_start_scanning_folder) + task.destination;
                t = Toast.makeText(task.context, msg, Toast.LENGTH_LONG);
            } else {
                t = Toast.makeText(task.context, R.string.cannot_unzip_files, Toast.LENGTH_SHORT);
            }
            t.show();
        }

}

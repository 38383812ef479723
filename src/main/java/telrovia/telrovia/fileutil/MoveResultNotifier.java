/*
 * Shows the closing toast of a move on the Handler's thread, reading the finished MoveFilesTask's
 * count and target path.
 */
package telrovia.telrovia.fileutil;

import android.content.res.Resources;
import android.widget.Toast;

import telrovia.telrovia.R;

class MoveResultNotifier implements Runnable {
    final MoveFilesTask task;
    MoveResultNotifier(MoveFilesTask moveFilesTask) {
        this.task=moveFilesTask;
    }
        public void run() {
            Resources resources = task.activity.getResources();
            String msg;
            Toast t;
            // Zero moves, including the case where all of them failed, give the short cannot-move
            // message. Otherwise the long summary names the count, the target folder and that it
            // is being scanned.
            if (task.filesCount > 0) {
                 msg = task.filesCount + " " + resources.getString(R.string.items)
                         + " " + resources.getString(R.string.transferred_to_folder) + ":\n" + task.targetPath +
                        "\n" + task.activity.getString(R.string.msg_start_scanning_folder) + task.targetPath;
                 t = Toast.makeText(task.activity, msg, Toast.LENGTH_LONG);
            } else {
                t = Toast.makeText(task.activity, R.string.cannot_move_files, Toast.LENGTH_SHORT);
            }
            t.show();
        }
    }

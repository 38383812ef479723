/*
 * Copies a list of files into one target directory on a worker thread, counting each success and
 * posting each failure's message as a toast through the Handler. When the loop ends it posts a
 * CopyResultNotifier, which reads copiedCount and targetPath from this task. A media scan starts
 * only if at least one copy succeeded.
 */
package telrovia.telrovia.fileutil;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class CopyFilesTask implements Runnable {
    final ArrayList<String> filePaths;
    final File targetDir;
    final Handler handler;
    final Activity activity;
    final String targetPath;
    /**
     * Written only by the worker thread, and complete by the time run posts the notifier that
     * reads it.
     */
    int copiedCount;

    CopyFilesTask(ArrayList<String> mFilePaths, File targetDir, Handler handler, Activity activity,
                  String targetPath) {
        this.filePaths = mFilePaths;
        this.targetDir = targetDir;
        this.handler = handler;
        this.activity = activity;
        this.targetPath = targetPath;

        copiedCount = 0;
    }

    public void run() {
        for (Iterator<String> iterator = filePaths.iterator(); iterator.hasNext(); ) {
            String filePath = iterator.next();
            try {
                File originFile = new File(filePath);
                // Commons IO copies the file into targetDir under its own name, and false means
                // the copy does not keep the source's modification date. A failure here skips only
                // this file.
                org.apache.commons.io.FileUtils.copyFileToDirectory(originFile, targetDir, false);
                copiedCount++;
            } catch (Exception e) {
                e.printStackTrace();
                // An empty message is not shown. Toasts go through handler.post because this
                // worker thread has no Looper.
                if (!(TextUtils.isEmpty(e.getLocalizedMessage()))) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
        // Posted after every file has been tried, so it queues behind any per-file error toasts.
        handler.post(new CopyResultNotifier(this));
       // This runs on the worker thread, so any wait inside scanAndRefresh blocks only the worker.
       if(copiedCount > 0)
       telrovia.telrovia.fileutil.FileUtils.scanAndRefresh(activity, targetPath, true);

    }

}

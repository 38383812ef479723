/*
 * Finishes a share-zip request on the Handler's thread. If ZipShareTask wrote the archive and the
 * file is at zipPath, it opens the system share flow for it. Otherwise it shows the zip-failure or
 * share-failure toast.
 */
package telrovia.telrovia.fileutil;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;

import telrovia.telrovia.R;

class ShareZipNotifier implements Runnable {
    final ZipShareTask task;
    final String zipPath;
    ShareZipNotifier(ZipShareTask zipShareTask, String zipPath) {

        this.task=zipShareTask;
        this.zipPath=zipPath;
    }
    public void run() {
        Toast t;
        // zipSucceeded is false only when writeZip threw, so the zip-failure message is shown
        // rather than the share one.
        if (task.zipSucceeded) {
            File newZipFile = new File(zipPath);
            // The file can still be missing here even after success, and then the share-failure
            // toast is shown.
            if (newZipFile.exists()) {

                String newFilePath = newZipFile.getAbsolutePath();
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Share zip file."
                );
                String mimeType = URLConnection.guessContentTypeFromName(newFilePath);

                shareIntent.setType(mimeType);
                // The archive is passed as a file URI.
                shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        Uri.fromFile(newZipFile)
                );
                // Checked first so that a device with no share target gets a toast instead of
                // startActivity throwing.
                if (FileUtils.canHandleIntent(task.activity, shareIntent)) {
                    task.activity.startActivity(shareIntent);
                } else {
                    t = Toast.makeText(task.activity, R.string.cannot_share, Toast.LENGTH_SHORT);
                    t.show();
                }
            } else {
                t = Toast.makeText(task.activity, R.string.cannot_share, Toast.LENGTH_SHORT);
                t.show();
            }
        } else {
            t = Toast.makeText(task.activity, R.string.cannot_zip_files, Toast.LENGTH_SHORT);
            t.show();
        }
    }

}

/*
 * Extracts one archive into a destination folder on a worker thread through FileUtils.unzip and
 * keeps the result in unzipSucceeded. It posts any exception message, then an UnzipResultNotifier,
 * through the Handler.
 */
package telrovia.telrovia.fileutil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

final class UnzipTask implements Runnable{
        final String zipPath;
        final String destination;
        final Handler handler;
        final Context context;
        boolean unzipSucceeded;

        UnzipTask(String zipPath, String destination, Handler handler, Context context) {
            this.zipPath = zipPath;
            this.destination = destination;
            this.handler = handler;
            this.context = context;

            this.unzipSucceeded = false;
        }

        public void run() {
            try {

                // unzip returns false for errors during extraction but throws when the archive
                // cannot be opened; the catch handles the second case.
                unzipSucceeded = FileUtils.unzip(zipPath, destination);


            } catch (Exception e) {

                e.printStackTrace();
                if (!(TextUtils.isEmpty(e.getLocalizedMessage()))) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            handler.post(new UnzipResultNotifier(this));

            // Scanning needs an Activity. When unzipFile was given some other Context, the files
            // are extracted and reported, but no scan or refresh starts.
            if (unzipSucceeded && context instanceof Activity)
                FileUtils.scanAndRefresh((Activity) context, destination, true);
        }
    }

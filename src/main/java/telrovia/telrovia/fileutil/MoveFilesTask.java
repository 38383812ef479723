/*
 * Moves files into one target directory on a worker thread and relinks favorites to their new
 * locations. Each pair gives a media-store id, used only to find a favorite, and the path of the
 * file to move. Successes are counted in filesCount, and failures are posted as toasts. After the
 * loop it posts a MoveResultNotifier, then, if anything moved, passes the target path and the map
 * of favorites to new files to FileUtils.updateFavoritesHelper.
 */
package telrovia.telrovia.fileutil;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;

final class MoveFilesTask implements Runnable {
    final ArrayList<Pair<String, String>> files;
    final Activity activity;
    final File targetDir;
    final Handler handler;
    final String targetPath;
    int filesCount;

    MoveFilesTask(ArrayList<Pair<String, String>> filesToMove, Activity activity, File targetDir, Handler handler,
                  String targetPath) {
        this.files = filesToMove;
        this.activity = activity;
        this.targetDir = targetDir;
        this.handler = handler;
        this.targetPath = targetPath;

        filesCount = 0;
    }

    public void run() {
     HashMap<MediaItem, File> favoriteItemsLinks = new HashMap<>();

        for (Iterator<Pair<String, String>> iterator = files.iterator(); iterator.hasNext(); ) {
            Pair<String, String> pair = iterator.next();
            // Concatenating with an empty string turns a null half into the text null rather than
            // a null reference.
            String trackId = "" + pair.first;
            String update_path = "" + pair.second;
            try {
                // pair.second is the file that gets moved, while pair.first is used only to look
                // the item up in favorites.
                File originFile = new File(update_path);


               // If the lookup throws, the catch below runs before the move, so that file stays in
               // place and is not counted.
               MediaItem mediaItem =
                  MediaDbUtils.findFavorite(
                                activity, trackId);

                // With false, Commons IO does not create targetDir and throws if it is missing. It
                // also throws if a file of the same name is already there; either way only this
                // file fails.
                org.apache.commons.io.FileUtils.moveFileToDirectory(
                        originFile,
                        targetDir,
                    false);
                if (mediaItem != null) {
                    // The moved file's path is rebuilt from the original name under targetDir, and
                    // it is linked only if it exists there.
                    File newFile =
                            new File(targetDir,
                    originFile.getName());
                    if (newFile.exists()) {
                        favoriteItemsLinks.put(mediaItem,
                                   newFile);
                    }
                }
                // Counted only after the move and any favorite link have both succeeded.
                filesCount++;
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
        // Posted before the scan, so the result toast does not wait for updateFavoritesHelper,
        // which can sleep this thread on older platforms.
        handler.post(new MoveResultNotifier(this));
        if (filesCount > 0)
                FileUtils.updateFavoritesHelper(activity,
                targetPath,
            favoriteItemsLinks);

    }
}

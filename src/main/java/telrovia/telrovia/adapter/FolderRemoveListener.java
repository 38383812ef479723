/*
 * Handles the confirm button of the folder removal dialog by starting a new thread that removes
 * the folder by its type and id.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm action; the menu listener argument is not kept.
 */
class FolderRemoveListener implements DialogInterface.OnClickListener{

    final String type;
    final String folderId;
    final Context context;

    FolderRemoveListener(FolderMenuListener menuListener, Context context, String type, String folderId){
        this.context = context;
        this.type = type;
        this.folderId = folderId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog clicks arrive on the main thread, so the database removal is moved to a worker
        // thread.
        new Thread(new FolderRemoveRunnable(this)).start();
    }
}

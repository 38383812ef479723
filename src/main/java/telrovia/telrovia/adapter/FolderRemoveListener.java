package telrovia.telrovia.adapter;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm action; the name field holds the folder id, and the menu listener argument is not kept.
 */
class FolderRemoveListener implements DialogInterface.OnClickListener{

    final String type;
    final String name;
    final Context context;

    FolderRemoveListener(FolderMenuListener FolderMenuListener, Context context, String type, String name){
        this.context = context;
        this.type = type;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delete runs on a new thread so the dialog click returns at once.
        new Thread(new FolderRemoveRunnable(this)).start();
    }
}

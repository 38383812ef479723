package telrovia.telrovia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import telrovia.telrovia.R;

/**
 * Menu handler for folder rows; the confirm dialog text shows the folder's name, and the second
 * tag value, the folder id, is the key for removal.
 */
class FolderMenuListener implements View.OnClickListener {

    final FolderAdapter adapter;

    FolderMenuListener(FolderAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // The tag must be the Pair of type and folder id set by FolderAdapter.
        Pair data = (Pair) v.getTag();
        String type = (String) data.first;
        String folderId = (String) data.second;
        final Context context = adapter.context;
        if (context != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog message ends with the folder's name, kept under the title's key.
            String msg = context.getString(R.string.remove_to_bookmark_msg) + v.getTag(R.id.title) + " ?";
            builder.setTitle(R.string.remove_to_bookmark_title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ok, new FolderRemoveListener(this, context, type, folderId));
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}

/*
 * Handles a tap on the folders screen's bookmark button by asking the user to confirm bookmarking
 * the folder held in the static FoldersFragment.selectedFolder. The positive button hands the
 * folder and activity to BookmarkConfirmListener, which stores it; the negative button only
 * dismisses the dialog.
 */
package telrovia.telrovia.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import telrovia.telrovia.R;
import telrovia.telrovia.model.Folder;

class BookmarkClickListener implements View.OnClickListener {

    /**
     * Supplies the activity for the dialog and lets BookmarkConfirmListener reach this fragment's
     * bookmarkButton.
     */
    final MainFoldersFragment fragment;

    BookmarkClickListener(MainFoldersFragment mainFragment) {
        this.fragment = mainFragment;
    }


    @Override
    public void onClick(View view) {
        Folder folder = FoldersFragment.selectedFolder;

        // Nothing happens when no folder is selected or when the fragment has no activity.
        if (folder != null) {
            folder.load();
            String folderName = folder.getDisplayName();
            folder.refresh();
            final Activity activity = fragment.getActivity();

            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The prompt is the resource text followed by the folder name and " ?".
                String msg = activity.getString(R.string.add_to_bookmark_msg) + folderName + " ?";
                builder.setTitle(R.string.add_to_bookmark_title);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.ok, new BookmarkConfirmListener(this, activity, folder));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }
}

/*
 * Runs when the bookmark dialog is confirmed: it hides the bookmark button at once, then writes
 * the folder on a new thread through BookmarkRunnable.
 */
package telrovia.telrovia.folders;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import telrovia.telrovia.model.Folder;

class BookmarkConfirmListener implements DialogInterface.OnClickListener {

    final BookmarkClickListener clickListener;
    final Activity activity;
    final Folder folder;

    BookmarkConfirmListener(BookmarkClickListener clickListener, Activity activity, Folder folder) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Hidden straight away, so the button disappears whatever happens to the write later.
        clickListener.fragment.bookmarkButton.setVisibility(View.GONE);
        // Store the bookmark off the UI thread
        Thread thread = new Thread(new BookmarkRunnable(this));
        thread.start();
    }
}

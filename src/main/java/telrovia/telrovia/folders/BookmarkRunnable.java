/*
 * Background task that saves the folder captured by BookmarkConfirmListener through
 * MediaDbUtils.addFolderInfo, with that listener's activity as context.
 */
package telrovia.telrovia.folders;

import telrovia.telrovia.db.MediaDbUtils;

class BookmarkRunnable implements Runnable {

    final BookmarkConfirmListener confirmListener;

    BookmarkRunnable(BookmarkConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        MediaDbUtils.addFolderInfo(confirmListener.activity, confirmListener.folder);
    }
}

/*
 * Worker body that asks MediaDbUtils to remove the folder record, using the type and id held by
 * its confirm listener.
 */
package telrovia.telrovia.adapter;

import telrovia.telrovia.db.MediaDbUtils;

class FolderRemoveRunnable implements Runnable {

    final FolderRemoveListener listener;

    FolderRemoveRunnable(FolderRemoveListener removeListener) {
        this.listener = removeListener;
    }

    @Override
    public void run() {
        MediaDbUtils.removeFolderById(listener.context, listener.type, listener.folderId);
    }
}

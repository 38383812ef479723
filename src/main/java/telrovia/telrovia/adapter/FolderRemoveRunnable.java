package telrovia.telrovia.adapter;

import telrovia.telrovia.db.MediaDbUtils;

/**
 * Background delete of a folder row by type and id.
 */
class FolderRemoveRunnable implements Runnable {

    final FolderRemoveListener listener;

    FolderRemoveRunnable(FolderRemoveListener removeListener) {
        this.listener = removeListener;
    }

    @Override
    public void run() {
        // The id travels in the field called name; it is passed to removeFolderById.
        MediaDbUtils.removeFolderById(listener.context, listener.type, listener.name);
    }
}

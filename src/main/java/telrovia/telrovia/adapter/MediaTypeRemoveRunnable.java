/*
 * Worker body that asks MediaDbUtils to remove the entry matching the listener's type and name,
 * away from the main thread.
 */
package telrovia.telrovia.adapter;

import telrovia.telrovia.db.MediaDbUtils;

class MediaTypeRemoveRunnable implements Runnable {

    final MediaTypeRemoveListener listener;

    MediaTypeRemoveRunnable(MediaTypeRemoveListener removeListener) {
        this.listener = removeListener;
    }

    @Override
    public void run() {
        MediaDbUtils.removeFolder(listener.context, listener.type, listener.name);
    }
}

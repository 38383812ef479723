/*
 * Background runnable that removes the listener's ids from favorites, narrowed by the selection's
 * playlist name and media type, using the application context.
 */
package telrovia.telrovia.db;

class RemoveConfirmTask implements Runnable {

    final RemoveConfirmListener listener;

    RemoveConfirmTask(RemoveConfirmListener listener) {
        this.listener = listener;
    }

    public void run() {
        MediaDbUtils.removeFavorites(
                  this.listener.context.getApplicationContext()
                , this.listener.bulkId
                , this.listener.ms.getPlaylistName()
                , this.listener.mediaType.name()
        );
    }
}

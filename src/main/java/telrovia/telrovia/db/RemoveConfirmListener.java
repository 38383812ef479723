/*
 * Holds the comma list of ids, the selection and its media type from removeMedia, and on a dialog
 * click starts RemoveConfirmTask on a new thread, so the favorites delete runs off the UI thread.
 */
package telrovia.telrovia.db;

import android.content.Context;
import android.content.DialogInterface;

import telrovia.telrovia.model.MediaSelection;
import telrovia.telrovia.model.MediaType2;

final class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final Context context;
    final String bulkId;
    final MediaSelection ms;
    final MediaType2 mediaType;

    RemoveConfirmListener(Context context, String bulkId, MediaSelection ms, MediaType2 mediaType) {
        this.context = context;
        this.bulkId = bulkId;
        this.ms = ms;
        this.mediaType = mediaType;
    }

    public void onClick(DialogInterface dialog, int which) {
        new Thread(new RemoveConfirmTask(this)).start();
    }
}

/*
 * Handles the confirm button of the artist, album or genre removal dialog by starting a worker
 * thread with the stored type and name; the menu listener argument is not kept.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.content.DialogInterface;

class MediaTypeRemoveListener implements DialogInterface.OnClickListener{

    final String type;
    final String name;
    final Context context;

    MediaTypeRemoveListener(MediaTypeMenuListener mediaTypeMenuListener, Context context, String type, String name){
        this.context = context;
        this.type = type;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new MediaTypeRemoveRunnable(this)).start();
    }
}

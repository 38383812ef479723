/*
 * Opens a confirmation dialog for an artist, album or genre row, taking the type and name from the
 * Pair on the clicked menu button. Confirming hands both to MediaTypeRemoveListener, and
 * cancelling only dismisses the dialog.
 */
package telrovia.telrovia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import telrovia.telrovia.R;

class MediaTypeMenuListener implements View.OnClickListener {

    final MediaTypeAdapter adapter;

    MediaTypeMenuListener(MediaTypeAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // The tag must be the Pair set by MediaTypeAdapter's bindView; any other tag makes this
        // cast fail.
        Pair data = (Pair) v.getTag();
        String type = (String) data.first;
        String name = (String) data.second;
        final Context context = adapter.context;
        if (context != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The message is the localized prompt followed by the entry's name and a question
            // mark.
            String msg = context.getString(R.string.remove_to_bookmark_msg) + name + " ?";
            builder.setTitle(R.string.remove_to_bookmark_title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ok, new MediaTypeRemoveListener(this, context, type, name));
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

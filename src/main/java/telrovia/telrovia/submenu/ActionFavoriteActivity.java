/*
 * A small titleless activity acting on one playlist chosen by name. onCreate reads the name and
 * finishes at once when it is missing; otherwise the buttons open a rename dialog or a delete
 * confirmation, or close. Each confirmed action calls MediaDbUtils, then done(), which broadcasts,
 * sets RESULT_OK and finishes. Closing or cancelling leaves the default canceled result.
 */
package telrovia.telrovia.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import telrovia.telrovia.R;
import telrovia.telrovia.db.MediaDbUtils;

/**
 * Renames or deletes the playlist named by EXTRA_PLAYLIST_NAME; the favorites screen refreshes on
 * the broadcast sent afterwards.
 */
public class ActionFavoriteActivity extends Activity implements View.OnClickListener {
    private String playlistName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        playlistName = getIntent().getStringExtra("EXTRA_PLAYLIST_NAME");
        // Finishing before the layout is set means no button can act on a null name.
        if (TextUtils.isEmpty(playlistName)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_action_favorite);
        ((TextView) findViewById(R.id.title)).setText(playlistName);
        findViewById(R.id.rename).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void showRenameDialog() {
        final EditText nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setText(playlistName);
        // Puts the cursor after the current name, ready for editing.
        nameEdit.setSelection(playlistName.length());
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename)
                .setView(nameEdit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = nameEdit.getText().toString().trim();
                        // A name that is empty after trimming is refused with a toast; the dialog
                        // still closes, and the activity stays open so rename can be tried again.
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(ActionFavoriteActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MediaDbUtils.renamePlaylist(ActionFavoriteActivity.this, playlistName, name);
                        done();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(playlistName + " ?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MediaDbUtils.deletePlaylist(ActionFavoriteActivity.this, playlistName);
                        done();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // The MediaDbUtils playlist methods send no broadcast themselves.
    private void done() {
        sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        // A caller that started this for a result sees RESULT_OK only after a rename or delete.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename:
                showRenameDialog();
                break;
            case R.id.delete:
                confirmDelete();
                break;
            case R.id.close:
                finish();
                break;
        }
    }
}

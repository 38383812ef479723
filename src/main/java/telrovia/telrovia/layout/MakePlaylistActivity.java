/*
 * Shows a name field with OK and Cancel. OK returns the trimmed name to the caller as the result,
 * Cancel returns RESULT_CANCELED, and an empty name keeps the screen open.
 */
package telrovia.telrovia.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import telrovia.telrovia.R;

/**
 * Asks for the name of a new playlist and hands it back in EXTRA_ALBUM_TITLE; the caller creates
 * the playlist itself.
 */
public class MakePlaylistActivity extends Activity implements View.OnClickListener {
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_playlist);
        nameEdit = (EditText) findViewById(R.id.titleEdit);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Trimming first means a name of only spaces counts as empty, and the toast leaves
                // the activity open for another try.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", name));
                finish();
                break;
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}

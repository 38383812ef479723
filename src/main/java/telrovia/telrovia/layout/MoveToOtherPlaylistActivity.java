package telrovia.telrovia.layout;

import android.os.Bundle;
import android.widget.Toast;

import telrovia.telrovia.R;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;

/**
 * Moves one favorite, the parcelable EXTRA_TRACK, to a playlist picked from the list or created on
 * the spot; the caller gets RESULT_OK only when the move succeeds.
 */
public class MoveToOtherPlaylistActivity extends MoveToOtherPlaylistBatchActivity {
    private MediaItem track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because the batch screen reads its extras there.
        track = (MediaItem) getIntent().getParcelableExtra("EXTRA_TRACK");
        // The batch screen takes its items from these extras: one track is a batch of one.
        if (track != null) {
            // The size extra is text, "1", not a number.
            getIntent().putExtra("ids", track.getTrackId()).putExtra("type", track.getType()).putExtra("size", "1");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void moveToPlaylist(final String playlistName) {
        // The database move runs off the main thread. handler posts the result back, so the toast,
        // setResult and finish run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of movePlaylistTrack alone decides the result code.
                final boolean moved = MediaDbUtils.movePlaylistTrack(getApplicationContext(), track, playlistName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moved) {
                            Toast.makeText(MoveToOtherPlaylistActivity.this, track.getTitle() + " "
                                    + getString(R.string.moved_to_playlist) + " " + playlistName, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        } else {
                            // A failed move closes the screen as well, with RESULT_CANCELED.
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}

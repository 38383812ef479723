/*
 * Adds one track to a playlist the user picks, or to a playlist the user creates first. onCreate
 * reads the track as a MediaItem parcelable from "EXTRA_TRACK" and closes at once if it is
 * missing. A CursorLoader on the playlist provider URI fills the list, and tapping a row passes
 * that playlist's name to addToPlaylist. addToPlaylist writes on a worker thread and posts back
 * through the shared Handler to toast and finish. A new playlist is named in MakePlaylistActivity;
 * if creating it succeeds, the loader is restarted so the playlist can be picked.
 */
package telrovia.telrovia.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;

public class MoveToPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener
{
    /**
     * Set once in onCreate; the worker thread in addToPlaylist reads it, and so does the toast
     * that follows.
     */
    private MediaItem track;
    private ListView listView;
    private ImageView newButton;
    /**
     * Bound to the main thread at construction, so posted runnables can touch views, show toasts
     * and call finish.
     */
    private Handler handler = new Handler();
    protected MoveToPlaylistActivity.PlaylistRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features have to be.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.track = ((MediaItem) getIntent().getParcelableExtra("EXTRA_TRACK"));
        // With no track there is nothing to add, so the activity closes before any view or loader
        // exists.
        if (this.track == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_move_to_playlist);

        this.listView = ((ListView) findViewById(R.id.grid));

        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button okButton = (Button) findViewById(R.id.ok);
        // Both buttons go through this activity's onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        this.newButton = ((ImageView) findViewById(R.id.newButton));
        this.newButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoveToPlaylistActivity.this,
                        MakePlaylistActivity.class);
                // Request code 3340 has to match the value checked in onActivityResult.
                startActivityForResult(intent, 3340);
            }
        });
        setupList();
    }

    private void setupList() {
        String[] from = { "playlist_name" };
        int[] to = { R.id.title };

        // Starts with a null cursor; onLoadFinished supplies the playlist rows once the query
        // completes.
        this.adapter = new MoveToPlaylistActivity.PlaylistRowAdapter(this,
                R.layout.row_add_to_playlist, null, from, to, 0);

        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long itemId) {
                // The item at a cursor adapter position is its cursor moved to that row, so
                // playlist_name is read directly.
                Cursor cursor = (Cursor) adapterView
                        .getItemAtPosition(index);

                if (cursor != null) {
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex("playlist_name"));
                    MoveToPlaylistActivity.this.addToPlaylist(name);
                }
            }
        });
        // Loader id 12345 is the same id that onActivityResult restarts after a playlist is
        // created.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Loads every playlist row with all columns and no sort order, off the main thread.
        return new CursorLoader(this, MyProvider.playlistUri, null,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // Null cursors are skipped; old cursors are left for the loader to close.
        if ((this.adapter != null) && (c != null)) {
            this.adapter.swapCursor(c);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            // Releases the cursor before the loader closes it, so the list never reads a closed
            // cursor.
            this.adapter.swapCursor(null);
        }
    }

    /**
     * Runs MediaDbUtils.addToPlaylist off the UI thread, then posts the outcome to the handler. On
     * success the toast reads the track title, a space and the added_in_playlist string. The
     * activity finishes whether or not the add succeeded, and no result is set, so the caller sees
     * RESULT_CANCELED.
     */
    private void addToPlaylist(final String playlistName) {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                Context context = MoveToPlaylistActivity.this
                        .getApplicationContext();

                final boolean added = MediaDbUtils.addToPlaylist(context,
                        MoveToPlaylistActivity.this.track, playlistName);

                MoveToPlaylistActivity.this.handler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        if (added) {
                            Toast.makeText(
                                    MoveToPlaylistActivity.this,
                                    MoveToPlaylistActivity.this.track
                                            .getTitle()
                                            + " "
                                            + MoveToPlaylistActivity.this
                                            .getResources()
                                            .getString(
                                                    R.string.added_in_playlist),
                                    Toast.LENGTH_SHORT).show();
                        }
                        MoveToPlaylistActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The playlist name arrives in "EXTRA_ALBUM_TITLE".
        if ((resultCode == RESULT_OK) && (requestCode == 3340)) {
            final String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");

            // Held as a local so the inner runnable can use it as the toast's context.
            Activity activity = this;

            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    Context context = MoveToPlaylistActivity.this
                            .getApplicationContext();

                    // Runs on the worker thread; only the boolean outcome is handed to the UI
                    // thread.
                    final boolean added = MediaDbUtils.createPlaylist(context,
                            playlistName);

                    MoveToPlaylistActivity.this.handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            if (added) {
                                // Querying the playlist URI again brings the new playlist into the
                                // list; nothing is added to it until the user taps it.
                                MoveToPlaylistActivity.this.getLoaderManager()
                                        .restartLoader(12345, null,
                                                MoveToPlaylistActivity.this);
                            } else {
                                Toast.makeText(activity,
                                        R.string.playlist_created_fail, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.ok passes an empty name to addToPlaylist; cancel closes without a result.
        switch (v.getId()) {
            case R.id.ok:
                addToPlaylist("");
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Same row binding as a plain SimpleCursorAdapter, plus the theme colour on the title.
     */
    protected class PlaylistRowAdapter extends SimpleCursorAdapter
    {
        public PlaylistRowAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
        {
            super(context, layout, c, from, to, flags);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super fills the title text first; the colour is applied on every bind because row
            // views are recycled.
            super.bindView(view, context, cursor);

            TextView titleText = (TextView) view.findViewById(R.id.title);
            titleText.setTextColor(ThemeManager.blackColor);
        }
    }
}

/*
 * Adds a batch of tracks, given as string ids, to a playlist the user picks, or to one the user
 * creates first. onCreate reads the id list from "EXTRA_TRACK" and an optional type from
 * "EXTRA_TYPE", closing at once if the list is missing. A CursorLoader on the playlist URI fills
 * the list, and a row tap sends its name to addToPlaylist. addToPlaylist calls
 * MediaDbUtils.addTracksToPlaylist on a worker thread and posts the returned count back through
 * the Handler for a toast before finishing. MakePlaylistActivity supplies new playlist names; if
 * creating one succeeds, the loader is restarted.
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

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.db.MediaDbUtils;

public class MoveToPlaylistBatchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener
{
    /**
     * Track ids from the intent; the list is passed unchanged to addTracksToPlaylist along with
     * type.
     */
    private ArrayList<String> trackIds;
    private String type;
    private ListView listView;
    private ImageView newButton;
    /**
     * Created on the main thread with the activity, so work posted here runs where views and
     * toasts may be touched.
     */
    private Handler handler = new Handler();
    protected MoveToPlaylistBatchActivity.PlaylistRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to precede setContentView, so it is called first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.trackIds = getIntent().getStringArrayListExtra("EXTRA_TRACK");

        // Only the id list is required; a null type is passed on as is.
        if (this.trackIds == null) {
            finish();
            return;
        }

        this.type = getIntent().getStringExtra("EXTRA_TYPE");

        setContentView(R.layout.activity_move_to_playlist);

        this.listView = (ListView) findViewById(R.id.grid);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button okButton = (Button) findViewById(R.id.ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        this.newButton = ((ImageView) findViewById(R.id.newButton));

        this.newButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoveToPlaylistBatchActivity.this,
                        MakePlaylistActivity.class);

                // This request code is 33430, not the 3340 used by the single-track screen, and
                // onActivityResult checks this exact value.
                startActivityForResult(intent, 33430);
            }
        });

        setupList();
    }

    private void setupList() {
        String[] from = { "playlist_name" };
        int[] to = { R.id.title };

        // Created with no cursor; the loader's first result fills it.
        this.adapter = new MoveToPlaylistBatchActivity.PlaylistRowAdapter(this, R.layout.row_add_to_playlist,
                null, from, to, 0);

        this.listView.setAdapter(this.adapter);
        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int index, long itemId) {
                        // The cursor returned is the adapter's own cursor moved to the tapped row.
                        Cursor cursor = (Cursor) adapterView
                                .getItemAtPosition(index);
                        if (cursor != null) {
                            String name = cursor
                                    .getString(cursor
                                            .getColumnIndex("playlist_name"));
                            MoveToPlaylistBatchActivity.this.addToPlaylist(name);
                        }
                    }
                });
        // Id 12345 ties this loader to the restartLoader call made after a playlist is created.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Every playlist row and column, with no filter or sort, queried off the main thread.
        return new CursorLoader(this,
                MyProvider.playlistUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            // Clears the adapter's cursor before the loader closes it.
            this.adapter.swapCursor(null);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A null result leaves the current list in place; the loader closes the cursors it
        // replaces.
        if ((this.adapter != null) && (c != null)) {
            this.adapter.swapCursor(c);
        }
    }

    /**
     * Keeps the batch insert off the UI thread and reports back via the handler.
     */
    private void addToPlaylist(final String playlistName) {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                Context context = MoveToPlaylistBatchActivity.this
                        .getApplicationContext();

                final int size = MediaDbUtils.addTracksToPlaylist(context,
                        MoveToPlaylistBatchActivity.this.trackIds, playlistName, MoveToPlaylistBatchActivity.this.type);

                MoveToPlaylistBatchActivity.this.handler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        // The count returned decides the toast: 3 gives "3 " followed by the
                        // added_in_playlist_batch string, and 0 or less gives no toast. The
                        // activity closes in both cases without setting a result.
                        if (size > 0) {
                            Toast.makeText(
                                    MoveToPlaylistBatchActivity.this,
                                    size
                                            + " "
                                            + MoveToPlaylistBatchActivity.this.getResources().getString(
                                            R.string.added_in_playlist_batch),
                                    Toast.LENGTH_SHORT).show();
                        }
                        MoveToPlaylistBatchActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only on RESULT_OK does "EXTRA_ALBUM_TITLE" carry the name to create.
        if ((resultCode == RESULT_OK) && (requestCode == 33430)) {
            final String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");

            // Captured so the nested runnable can use it as the toast's context.
            Activity activity = this;

            new Thread(new Runnable()
            {
                @Override
                public void run() {

                    Context context = MoveToPlaylistBatchActivity.this
                            .getApplicationContext();

                    // createPlaylist is the database call, so it runs on the worker thread.
                    final boolean added = MediaDbUtils.createPlaylist(context,
                            playlistName);

                    MoveToPlaylistBatchActivity.this.handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            if (added) {
                                // A fresh query of the playlist URI shows the new playlist; the
                                // tracks are added only after the user taps it.
                                MoveToPlaylistBatchActivity.this
                                        .getLoaderManager().restartLoader(12345,
                                        null, MoveToPlaylistBatchActivity.this);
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
        // R.id.ok passes an empty name to addToPlaylist; cancel finishes with no result set.
        switch (v.getId())
        {
            case R.id.ok:
                addToPlaylist("");
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * After SimpleCursorAdapter fills the title from playlist_name, bindView sets the title's
     * colour from ThemeManager.
     */
    protected class PlaylistRowAdapter extends SimpleCursorAdapter
    {
        public PlaylistRowAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
        {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The colour is set after super on each bind, because recycled rows are rebound.
            super.bindView(view, context, cursor);
            TextView titleText = (TextView) view
                    .findViewById(R.id.title);
            titleText
                    .setTextColor(ThemeManager.blackColor);
        }
    }

}

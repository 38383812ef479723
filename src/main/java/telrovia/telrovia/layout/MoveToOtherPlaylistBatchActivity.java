/*
 * Lets the user pick a playlist to move a batch of items into, or create a new playlist first.
 * onCreate reads the "ids", "type" and "size" extras from the intent. A CursorLoader on the
 * playlist provider URI fills a SimpleCursorAdapter subclass, and tapping a row hands that
 * playlist's name to moveToPlaylist. moveToPlaylist does the database move on a worker thread,
 * then posts back through the shared Handler to show a toast, set the result and finish. A new
 * playlist is named in MakePlaylistActivity; if creating it succeeds, the loader is restarted so
 * the new row appears.
 */
package telrovia.telrovia.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.db.MediaDbUtils;

public class MoveToOtherPlaylistBatchActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener
{
    /**
     * Stays null until setupList builds it, so the loader callbacks check it before swapping
     * cursors.
     */
    protected PlaylistRowAdapter adapter;
    protected ListView listView;
    protected LinearLayout promptLayout;
    protected ImageView newButton;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from worker
     * threads run on the UI thread, where toasts, setResult and finish have to happen.
     */
    protected Handler handler = new Handler();
    /**
     * Passed through from the intent unchanged; only ids is required, and size is used only as
     * text in the success toast.
     */
    private String ids;
    private String type;
    private String size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content, so this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.ids = getIntent().getStringExtra("ids");
        this.type = getIntent().getStringExtra("type");
        this.size = getIntent().getStringExtra("size");

        // Without ids there is nothing to move, so the activity closes before any layout, listener
        // or loader is set up; type and size are not checked.
        if (this.ids == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_move_to_other_playlist);

        this.listView = (ListView) findViewById(R.id.grid);
        this.promptLayout = (LinearLayout) findViewById(R.id.promptSec);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        promptLayout.setBackgroundColor(ThemeManager.blackColor);

        newButton = (ImageView) findViewById(R.id.newButton);

        newButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoveToOtherPlaylistBatchActivity.this,
                        MakePlaylistActivity.class);
                // Request code 3340 must match the check in onActivityResult, or the returned
                // playlist name is ignored.
                startActivityForResult(intent, 3340);

            }
        });
        setupList();

    }

    protected void setupList() {
        // Binds the cursor's playlist_name column to the row's title view; the adapter starts with
        // no cursor and is filled when the loader delivers one.
        String[] from = { "playlist_name" };
        int[] to = { R.id.title };

        this.adapter = new PlaylistRowAdapter(this, R.layout.row_add_to_playlist, null,
                from, to, 0);
        this.listView.setAdapter(this.adapter);

        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int index, long itemId) {
                        // For a cursor adapter, the item is the adapter's cursor already moved to
                        // the tapped row, so the name is read at that position.
                        Cursor cursor = (Cursor) adapterView
                                .getItemAtPosition(index);

                        if (cursor != null) {
                            String name = cursor
                                    .getString(cursor
                                            .getColumnIndex("playlist_name"));
                            moveToPlaylist(name);
                        }
                    }
                });
        // initLoader with id 12345 reuses an existing loader if one is live; onActivityResult
        // restarts the same id to query again.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Queries all rows and columns of the playlist URI with no selection or sort order; the
        // CursorLoader runs the query off the main thread.
        return new CursorLoader(this, MyProvider.playlistUri, null, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A null cursor is ignored rather than clearing the list; swapCursor does not close the
        // old cursor, because the loader owns it.
        if ((this.adapter != null) && (c != null)) {
            this.adapter.swapCursor(c);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the list stops reading a cursor the loader is about to
        // close.
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
    }

    /**
     * Runs the move on a new thread so the database work stays off the UI thread, then posts the
     * outcome to the handler. On success the toast joins size, the two resource strings and the
     * name with spaces: size "5" and playlist "Rock" give "5 <items> <moved_to_playlist> Rock".
     * The result is RESULT_OK on success and RESULT_CANCELED otherwise, and the activity finishes
     * in both cases.
     */
    protected void moveToPlaylist(final String playlistName) {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                Context context = getApplicationContext();
                // Fetched on the worker thread and captured for the posted runnable's toast text.
                Resources res = MoveToOtherPlaylistBatchActivity.this
                        .getResources();

                // ids and type are passed through unchanged; their format is whatever
                // MediaDbUtils.movePlaylistTracks expects.
                final boolean moved = MediaDbUtils.movePlaylistTracks(
                        context, MoveToOtherPlaylistBatchActivity.this.ids,
                        MoveToOtherPlaylistBatchActivity.this.type, playlistName);

                MoveToOtherPlaylistBatchActivity.this.handler
                        .post(new Runnable()
                        {
                            @Override
                            public void run() {
                                if (moved) {
                                    Toast.makeText(
                                            MoveToOtherPlaylistBatchActivity.this,
                                            MoveToOtherPlaylistBatchActivity.this.size
                                                    + " "
                                                    + res
                                                    .getString(R.string.items)
                                                    + " "
                                                    + res
                                                    .getString(R.string.moved_to_playlist)
                                                    + " " + playlistName,
                                            Toast.LENGTH_SHORT).show();
                                    // setResult has to come before finish for the caller to
                                    // receive it.
                                    setResult(Activity.RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                finish();
                            }
                        });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from MakePlaylistActivity with request code 3340 creates a
        // playlist; any other result only reaches the super call.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 3340)) {
            final String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");

            // Kept as a local so the nested runnable can pass it to Toast.makeText.
            Activity activity = this;

            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    Context context = getApplicationContext();

                    // createPlaylist runs on the worker thread; only its boolean outcome crosses
                    // back to the UI thread.
                    final boolean added = MediaDbUtils.createPlaylist(context,
                            playlistName);

                    MoveToOtherPlaylistBatchActivity.this.handler
                            .post(new Runnable()
                            {
                                @Override
                                public void run() {

                                    if (added)
                                    {
                                        // Restarting loader 12345 queries the playlist URI again
                                        // so the new playlist appears; the user still has to tap
                                        // it to move the items.
                                        MoveToOtherPlaylistBatchActivity.this
                                                .getLoaderManager().restartLoader(12345,
                                                null,
                                                MoveToOtherPlaylistBatchActivity.this);
                                    }
                                    else {
                                        Toast.makeText(
                                                activity,
                                                R.string.playlist_created_fail,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED; R.id.ok passes an empty name to moveToPlaylist.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                moveToPlaylist("");
                break;
        }
    }

    /**
     * Lets SimpleCursorAdapter fill each row's title from playlist_name, then gives that title the
     * theme's text colour.
     */
    protected class PlaylistRowAdapter extends SimpleCursorAdapter
    {
        public PlaylistRowAdapter(Context context, int layout, Cursor c,
                                  String[] from, int[] to, int flags)
        {
            super(context, layout, c, from, to, flags);


        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The colour is set again on every bind, after super has set the text, because
            // recycled row views are rebound.
            super.bindView(view, context, cursor);

            TextView titleText = (TextView) view.findViewById(R.id.title);
            titleText.setTextColor(ThemeManager.blackColor);
        }
    }

}

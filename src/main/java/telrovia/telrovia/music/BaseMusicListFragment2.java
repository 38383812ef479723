/*
 * Lists audio rows through a CursorLoader whose query uses the protected selection and
 * selectionArgs fields. Subclasses must therefore set those fields in onCreate, before
 * onCreateView builds the list and starts the loader. The same fields limit the adapter's text
 * filter through search. A tap plays from that row by building a PlaybackState from the adapter's
 * cursor unless selection mode is on, and a broadcast receiver redraws the rows when the playing
 * track changes.
 */
package telrovia.telrovia.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.MusicCursorAdapter;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.player_music.MusicPlayer;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_music.PlaybackState;

/**
 * A list of songs from the media store; tapping one plays the whole list starting at that song.
 * Subclasses narrow the list through selection and selectionArgs, or replace createLoader.
 */
public class BaseMusicListFragment2 extends BaseMediaFragment {
    /**
     * Every instance and subclass uses the same id, and restartLoader drops whatever loader this
     * fragment had under it and queries again.
     */
    protected static int loaderId = "MusicMedia".hashCode();
    protected boolean isFavorite;
    protected String favoritePlaylist = "";
    protected String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    protected String[] selectionArgs;

    private IntentFilter playingFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");
    private BroadcastReceiver playingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter may not exist yet, because it is created in onCreateView while the
            // receiver is registered in onCreate.
            if (cursorAdapter != null)
                cursorAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, getSortOrder());
    }

    /**
     * Picks the songs by the id column, or by the name column when no id is known.
     */
    protected void selectByIdOrName(String idColumn, String id, String nameColumn, String name) {
        // TextUtils.isEmpty treats null and "" alike, so an empty id falls back to the name.
        // Concatenating with "" turns a null name into the text "null".
        if (!TextUtils.isEmpty(id)) {
            selection = idColumn + " = ?";
            selectionArgs = new String[]{id};
        } else {
            selection = nameColumn + " = ?";
            selectionArgs = new String[]{"" + name};
        }
    }

    /**
     * Songs of this list whose title contains the text.
     */
    protected Cursor search(String text) {
        String where = MediaStore.Audio.Media.TITLE + " LIKE ?";
        String[] args = {"%" + text + "%"};
        // The title placeholder comes first in the where text, so its argument goes first. For
        // example, selection "album_id = ?" with args {"5"} and text "love" gives "title LIKE ?
        // AND (album_id = ?)" with {"%love%", "5"}. The parentheses keep an OR inside the
        // selection from escaping the AND.
        if (selection != null) {
            where += " AND (" + selection + ")";
            // A selection without arguments, such as the no-genre one, keeps just the single title
            // argument.
            if (selectionArgs != null) {
                args = new String[selectionArgs.length + 1];
                args[0] = "%" + text + "%";
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
        }
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, where, args, getSortOrder());
    }

    /**
     * Queues every song the list shows, starting at the tapped one, and has the service play it.
     */
    protected void playFrom(int position) {
        Cursor songs = cursorAdapter.getCursor();
        // Until the adapter has a cursor there is nothing to queue, so the tap is ignored.
        if (songs == null) {
            return;
        }
        MusicPlayer player = MyApp.getInstance().getMusicPlayer();
        PlaybackState queue = new PlaybackState(songs, position);
        // Play mode and repeat are copied from the queue being replaced before that queue is
        // swapped out.
        queue.keepModeOf(player.getPlayQueue());
        player.setPlayQueue(queue);
        getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
                .setAction("telrovia.telrovia.player.play"));
    }

    protected void setupList() {
        String[] from = new String[]{MediaStore.Audio.Media.TITLE};
        int[] to = new int[]{R.id.title};
        cursorAdapter = new MusicCursorAdapter(getActivity(), from, to, isFavorite, favoritePlaylist,
                AppSettings.musicLayout != 0);
        // Typing filters through search, so the results stay within this list's selection. A null
        // constraint searches for the empty text, which matches every non-null title.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return search(constraint != null ? constraint.toString() : "");
            }
        });
        listView.setAdapter(cursorAdapter);
        listView.setTextFilterEnabled(true);
        getLoaderManager().restartLoader(loaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In selection mode a tap toggles the row instead of starting playback.
                if (cursorAdapter.isSelectionMode()) {
                    cursorAdapter.toggleSelection(view);
                } else {
                    playFrom(position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                cursorAdapter.startSelection(view);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and removed in onDestroy, so the pair must stay in these
        // two callbacks.
        getActivity().registerReceiver(playingReceiver, playingFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1 to 3 are grids, with the grid rows of MusicCursorAdapter.
        View view = inflateList(inflater, container, AppSettings.musicLayout);
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(playingReceiver);
        super.onDestroy();
    }
}

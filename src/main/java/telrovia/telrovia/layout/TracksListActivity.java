/*
 * Shows the music player's current play queue, keeps the playing track's title and list position
 * in step with playback, and lets a tap jump to another track. onCreate takes the PlaybackState
 * from the app's music player, copies its tracks into a TrackArrayAdapter and scrolls to the
 * current index. A receiver for "ACTION_UPDATE_PLAYING_ROW" stays registered from onCreate to
 * onDestroy and updates the title, selection and rows. Tapping a row sends a skip_to intent with
 * that index to MyPlayerService and closes.
 */
package telrovia.telrovia.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.TrackArrayAdapter;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_music.PlaybackState;

public class TracksListActivity extends Activity
{
    /**
     * Queue index of the current track, set in onCreate and on each update broadcast, and used to
     * scroll the list.
     */
    protected int selectedIndex;
    protected ListView listView;
    protected TextView closeView;
    protected TextView titleView;
    protected ArrayAdapter<MediaItem> adapter;
    protected IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");

    protected BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ListTracksActivity", "onReceive");

            // Without a current track, or after an early finish in onCreate, the update is dropped.
            PlaybackState state = MyApp.getInstance().getMusicPlayer().getPlayQueue();
            if (state == null || state.getCurrentTrack() == null || titleView == null) {
                return;
            }
            // notifyDataSetChanged redraws the adapter's existing items; the queue's track list is
            // not read again, so the rows are the tracks copied in onCreate.
            TracksListActivity.this.selectedIndex = state.getCurrentIndex();
            TracksListActivity.this.titleView.setText(state.getCurrentTrack().getTitle());
            TracksListActivity.this.listView.setSelection(TracksListActivity.this.selectedIndex);
            TracksListActivity.this.adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tracks_list);

        // Registered before the early-finish checks, so the unregister in onDestroy always has a
        // matching registration, even when the activity closes at once.
        registerReceiver(this.receiver, this.updateFilter);

        PlaybackState state = MyApp.getInstance().getMusicPlayer().getPlayQueue();
        if (state == null) {
            finish();
            return;
        }

        MediaItem track = state.getCurrentTrack();
        if (track == null) {
            finish();
            return;
        }

        this.selectedIndex = state.getCurrentIndex();

        this.titleView = ((TextView) findViewById(R.id.title));
        this.titleView.setBackgroundColor(ThemeManager.blackColor);

        this.titleView.setText(track.getTitle());
        this.listView = ((ListView) findViewById(R.id.list));
        this.closeView = ((TextView) findViewById(R.id.close));
        this.closeView.setTextColor(ThemeManager.blackColor);

        this.closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                TracksListActivity.this.finish();
            }
        });
        this.adapter = new TrackArrayAdapter(this);

        // Copies the queue's tracks in order, so a row's position equals the track's index in the
        // queue.
        for (MediaItem t : state.getTracks()) {
            this.adapter.add(t);
        }
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position becomes EXTRA_INDEX; it is correct only because the rows
                // were added in queue order.
                Intent i = new Intent(TracksListActivity.this, MyPlayerService.class).setAction("telrovia.telrovia.player.skip_to").putExtra("EXTRA_INDEX", position);

                TracksListActivity.this.startService(i);
                TracksListActivity.this.finish();
            }
        });
        // Scrolls so the current track is visible when the list first appears.
        this.listView.setSelection(this.selectedIndex);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

}

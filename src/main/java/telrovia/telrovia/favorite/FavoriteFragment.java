/*
 * Hosts the favorites screen. A type spinner picks music, video, images or all files, and a
 * playlist spinner then picks all favorites or one named playlist and swaps in the matching
 * favorite list fragment. populateTypeSpinner installs the type listener, which calls
 * populatePlaylistSpinner with the chosen position, so the playlist list and its listener are
 * rebuilt on each type change. Both spinner positions are kept in int preferences and restored on
 * each rebuild. A broadcast receiver registered in onCreate and unregistered in onDestroy triggers
 * a rebuild of both spinners.
 */
package telrovia.telrovia.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.FolderTypeAdapter;
import telrovia.telrovia.base.BaseFragment;
import telrovia.telrovia.db.MyProvider;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.submenu.ActionFavoriteActivity;
import telrovia.telrovia.fileutil.FileUtils;

public class FavoriteFragment extends BaseFragment {
    private Spinner playlistSpinner;
    private ImageButton actionButton;
    /**
     * Set by the spinner listeners and passed as extras when the action button opens
     * ActionFavoriteActivity; selectedPlaylist is null while "all favorites" is chosen.
     */
    private String selectedType, selectedPlaylist;
    private ArrayAdapter<String> playlistAdapter;
    private Handler handler = new Handler();
    private IntentFilter filter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
    // Refreshes the spinners once the fragment is visible, retrying every second
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        populateTypeSpinner();
                    } else {
                        // Reposts the same Runnable, so it keeps polling each second until the
                        // fragment is visible; onDestroy clears any pending post.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    };

    @Override
    protected void onSetupComplete() {

    }

    protected void populatePlaylistSpinner(final int typePosition) {

        List<String> spinnerArray =  new ArrayList<String>();
        // Index 0 is the all-favorites entry, so playlist names start at position 1.
        spinnerArray.add(getString(R.string.all_favorite));
        final String[] projection = {"playlist_name"};

        Cursor cursor = getActivity().getContentResolver().query(MyProvider.playlistUri,
                projection, null, null, null);

        if (cursor != null){
            if (cursor.moveToFirst()){
                do {
                    spinnerArray.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        playlistAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        playlistAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playlistSpinner.setAdapter(playlistAdapter);

        playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = null;
                // Position 0 passes a null name, which the child fragments read as no playlist
                // filter; the action button is shown only for a named playlist.
                if ( position != 0) {
                    selectedText = (String) parent.getItemAtPosition(position);
                    selectedPlaylist = selectedText;
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    selectedPlaylist = null;
                    actionButton.setVisibility(View.GONE);
                }
                // This key stores the playlist position; the type position is kept under
                // SPINNER_POSITION_FAVORITE.
                FileUtils.putIntPref(getActivity(), "SPINNER_POSITION_TYPE_FAVORITE_INT", position);
                // The media type chosen in the type spinner decides which list is shown
                switch (typePosition) {
                    case 0:
                        showFragment(FavoriteMusicFragment.newInstance(selectedText));
                        break;
                    case 1:
                        showFragment(FavoriteVideosFragment.newInstance(selectedText));
                        break;
                    case 2:
                        showFragment(FavoriteImagesFragment.newInstance(selectedText));
                        break;
                    case 3:
                        showFragment(FavoriteAllFilesFragment.newInstance(selectedText));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int pos = FileUtils.getIntPref(getActivity(),"SPINNER_POSITION_TYPE_FAVORITE_INT", 0);
        // Guards against a stored position from a longer playlist list: with two playlists the
        // count is 3, so a saved 3 falls back to 0.
        if (pos < playlistAdapter.getCount()) {
            playlistSpinner.setSelection(pos);
        } else {
            playlistSpinner.setSelection(0);
        }
    }

    protected void populateTypeSpinner() {
        final String[] ITEMS = {getString(R.string.music),getString(R.string.video),
                getString(R.string.images),getString(R.string.all_files)};

        folderTypeAdapter = new FolderTypeAdapter(getActivity(), ITEMS);

        folderTypeAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
        spinner.setAdapter(folderTypeAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the position to the MediaType2 name sent as EXTRA_TYPE; the same position
                // is handed on to pick the child fragment.
                switch (position) {
                    case 0:
                        selectedType = MediaType2.MUSIC.name();
                        break;
                    case 1:
                        selectedType = MediaType2.VIDEO.name();
                        break;
                    case 2:
                        selectedType = MediaType2.PHOTO.name();
                        break;
                    case 3:
                        selectedType = MediaType2.ALL_TYPES.name();
                        break;
                }

                FileUtils.putIntPref(getActivity(), "SPINNER_POSITION_FAVORITE", position);

                // Rebuilding the playlist spinner here is what ties each playlist choice to the
                // type just chosen.
                populatePlaylistSpinner(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int pos = FileUtils.getIntPref(getActivity(),"SPINNER_POSITION_FAVORITE", 0);

        spinner.setSelection(pos);

        // A stored position of 4 or more, beyond the four types, falls back to the first type.
        if (pos < folderTypeAdapter.getCount()) {
            spinner.setSelection(pos);
        } else {
            spinner.setSelection(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity for the fragment's whole life; onDestroy pairs it with
        // unregisterReceiver.
        getActivity().registerReceiver(receiver ,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before the base onCreateView call that produces rootView.
        layoutId = R.layout.fragment_main_favorite ;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        menuButton = (ImageButton) rootView.findViewById(R.id.menuButton);
        menuButton.setImageResource(R.drawable.ic_like);
        menuButton.setOnClickListener(this);

        spinner = (Spinner) rootView.findViewById(R.id.spinnerType);
        playlistSpinner = (Spinner) rootView.findViewById(R.id.spinnerLayout);

        actionButton = (ImageButton) rootView.findViewById(R.id.actionButton);
        // Runs only after both spinners and the action button are found, since the listeners it
        // sets up use all three.
        populateTypeSpinner();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 30 tags this launch for onActivityResult.
                startActivityForResult(new Intent(getActivity(), ActionFavoriteActivity.class)
                        .putExtra("EXTRA_PLAYLIST_NAME", selectedPlaylist).
                                putExtra("EXTRA_TYPE",selectedType), 30);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        // Removes pending retry posts from the receiver so none runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Shows a dropdown of video albums and swaps in a VideoListFragment for the chosen album, and
 * offers a dialog for picking the video sort order. An AlbumLoader on the activity's LoaderManager
 * fills the videos list, and each finished load rebuilds the spinner. The spinner's selection
 * listener saves the chosen position and album name in preferences and replaces the list fragment.
 * The sort dialog reads those saved values back to rebuild the current list in the new order.
 * onCreateView starts the loader and onDestroy destroys it under the same id.
 */
package telrovia.telrovia.videolist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.BaseFragment;
import telrovia.telrovia.spinner.VideoTypeAdapter;
import telrovia.telrovia.loader.AlbumLoader;
import telrovia.telrovia.model.Album;
import telrovia.telrovia.fileutil.FileUtils;

public class VideoCategoryFragment extends BaseFragment{
    /**
     * This id comes from a string's hash and is shared by initLoader and destroyLoader, so both
     * calls refer to the same loader.
     */
    private static final int loaderId = "MainVideo".hashCode();
    /**
     * Backs the spinner adapter; it starts empty and is replaced by each non-null load result.
     */
    private ArrayList<Album> videos = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<ArrayList<Album>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Album>>()
    {
        @Override
        public Loader<ArrayList<Album>> onCreateLoader(int id, Bundle bundle)
        {
            // The application context is used because the loader lives in the activity's
            // LoaderManager, not in this fragment.
            return AlbumLoader.create(getActivity().getApplicationContext());
        }
        @Override
        public void onLoadFinished(Loader<ArrayList<Album>> loader, ArrayList<Album> data)
        {
            // A null result keeps the previous album list, but the spinner is still rebuilt from
            // whatever list is current.
            if (data != null)
                videos = data;
            setupTypeSpinner();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Album>> loader)
        {

        }
    };

    @Override
    public void showSortDialog(){
        final Activity context =getActivity();
        final String[] sortTypes = getResources().getStringArray(R.array.entries_media_sort_video);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_list, null);
        ListView grid = (ListView) view.findViewById(R.id.grid);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, sortTypes);
        // Captured before any click, so it still holds the old order after setVideoSortPosition
        // overwrites the setting.
        final int index = AppSettings.videoSortPosition;
        String title = getString(R.string.order_video);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();

        grid.setAdapter(adapter);
        grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AppSettings.instance.setVideoSortPosition(context, position);
                // Picking the order that is already active only saves and closes; the list is
                // rebuilt only when the order actually changes.
                if (index != position)
                {
                    Fragment videoListFragment =  getFragmentManager().findFragmentById(R.id.conteiner);
                    // Only a VideoListFragment in the container is rebuilt, using the position and
                    // album name last saved by setupTypeSpinner, so the same album reappears in
                    // the new order.
                    if (videoListFragment != null && videoListFragment.getClass() == VideoListFragment.class)  {
                        int position_type = FileUtils.getIntPref(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", 0);
                        String val_type = FileUtils.getStringPref(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_STRING", "");
                        Log.i("onItemSelected images", position + "\t" +val_type);
                        replaceFragment(VideoListFragment.newInstance(position_type, val_type));
                    }
                }
                dialog.dismiss();
            }
        });

        // A stored position beyond the available entries leaves no row preselected.
        if (AppSettings.videoSortPosition < adapter.getCount())
            grid.setItemChecked(AppSettings.videoSortPosition, true);
    }

    /**
     * Called after every finished load, and relies on the spinner field that onCreateView assigns.
     */
    protected void setupTypeSpinner()
    {
        ArrayAdapter<Album> typesAdapter = new VideoTypeAdapter(getActivity(), videos);
        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(typesAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // The album name becomes the list fragment's folder filter; position and name are
                // saved together so the sort dialog can restore the same album.
                Album album = (Album) parent.getItemAtPosition(position);
                String val_type = album.name;
                FileUtils.putIntPref(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", position);
                FileUtils.putStringPref(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_STRING", val_type);
                Log.i("onItemSelected images", position + "\t" +val_type);
               replaceFragment(VideoListFragment.newInstance(position, val_type));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Restores the last chosen album; if there are now fewer albums, for example saved
        // position 5 with 3 albums, the first entry is selected instead.
        int position = FileUtils.getIntPref(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", 0);
        if (position < typesAdapter.getCount())
            spinner.setSelection(position);
        else
            spinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        spinner = (Spinner) view.findViewById(R.id.spinnerType);
        iconView.setImageResource(R.drawable.ic_video);
        // initLoader reuses an existing loader with this id, and forceLoad makes it query again
        // every time the view is created.
        getActivity().getLoaderManager().initLoader(loaderId, savedInstanceState, loaderCallbacks).forceLoad();
        return view;
    }

    @Override
    public void onDestroy()
    {
        videos = new ArrayList<>();
        // The activity's loader would otherwise still report to this fragment once it is gone.
        getActivity().getLoaderManager().destroyLoader(loaderId);
        super.onDestroy();
    }
}

/*
 * Shows the media folders of one kind and opens a folder's contents on tap. The media kind comes
 * from the arguments (music when there are none), FoldersLoader groups files into folders in the
 * background, and onLoadFinished puts the result in a new SelectableFolderAdapter. A tap records
 * the folder in selectedFolder, broadcasts its title and shows a fragment for the folder's ids; a
 * long press starts multi-selection. filterFolders narrows the shown folders once they have
 * loaded.
 */
package telrovia.telrovia.folders;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.adapter.SelectableFolderAdapter;
import telrovia.telrovia.base.BaseFolderFragment;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaType2;

public class FoldersFragment extends BaseFolderFragment {
    /**
     * Static and volatile, so the last opened folder is visible through the class from any thread.
     */
    public static volatile Folder selectedFolder;
    private AbsListView listView;
    private SelectableFolderAdapter folderAdapter;
    private int viewMode;
    private MediaType2 mediaType;
    /**
     * Callbacks for the folder loader, which is built by FoldersLoader for the media type read in
     * onCreate.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Folder>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Folder>>() {

        @Override
        public void onLoadFinished(Loader<ArrayList<Folder>> loader, ArrayList<Folder> folders) {
            // Results can arrive after the fragment has left its activity, in which case nothing
            // is shown.
            Activity activity = getActivity();
            if (activity != null) {
                // An empty result only shows a toast and leaves any earlier adapter in place.
                if (folders.isEmpty()) {
                    Toast.makeText(activity, R.string.nothing_found, Toast.LENGTH_SHORT).show();
                } else {
                    showFolders(activity, folders);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Folder>> loader) {

        }

        @Override
        public Loader<ArrayList<Folder>> onCreateLoader(int id, Bundle args) {
            return FoldersLoader.createLoader(getActivity(), mediaType);
        }
    };

    public static FoldersFragment newInstance(MediaType2 type) {
        FoldersFragment fragment = new FoldersFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PAGE", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A new adapter is built for every load instead of updating the old one, so a filter applied
     * earlier is not carried over.
     */
    private void showFolders(Activity activity, ArrayList<Folder> folders) {
        folderAdapter = new SelectableFolderAdapter(activity, folders);
        listView.setAdapter(folderAdapter);
    }

    public void filterFolders(String query) {
        // Before the first load finishes there is no adapter and the query is ignored.
        if (folderAdapter != null) {
            folderAdapter.getFilter().filter(query);
        }
    }

    public SelectableFolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Falls back to MUSIC only when there are no arguments at all; a bundle without EXTRA_PAGE
        // yields null.
        mediaType = args != null ? (MediaType2) args.getSerializable("EXTRA_PAGE") :
                MediaType2.MUSIC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same mapping as the files screen: 1 to 3 give 2, 3 or 4 grid columns, anything else the
        // list.
        viewMode = AppSettings.folderLayout;
        int layout;
        switch (viewMode) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
            default:
                layout = R.layout.fragment_list;
        }
        View view = inflater.inflate(layout, container, false);
        listView = (AbsListView) view.findViewById(R.id.grid);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // folderAdapter is assigned only in showFolders, so this listener relies on a
                // finished load having put rows on screen.
                if (folderAdapter.isSelectionMode()) {
                    folderAdapter.toggleSelection(view);
                } else {
                    Folder folder = (Folder) adapterView.getItemAtPosition(position);
                    selectedFolder = folder;
                    MediaType2 type = folder.getMediaType();
                    String title = folder.getName();
                    String ids = folder.getIds();
                    Log.i("ids", "" + ids);

                    BaseMediaFragment fragment;
                    // Each media kind maps to a fragment that lists the folder's ids; an unknown
                    // kind returns before any broadcast or navigation.
                    switch (type) {
                        case MUSIC:
                            fragment = AudioListFragment.newInstance(ids);
                            break;
                        case VIDEO:
                            fragment = VideoListFragment.newInstance(ids);
                            break;
                        case PHOTO:
                            fragment = FolderImagesFragment.newInstance(ids);
                            break;
                        case ALL_TYPES:
                            fragment = FolderFilesFragment.newInstance(ids);
                            break;
                        default:
                            return;
                    }

                    // setAction overrides the constructor's action, so this goes out as
                    // ACTION_BASE_FOLDERS carrying the folder name; the folder image and file
                    // fragments send ACTION_MAIN_FOLDERS with an empty title when destroyed.
                    getActivity().sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS")
                            .setAction("telrovia.telrovia.ACTION_BASE_FOLDERS")
                            .putExtra("title", title));
                    showFragment(fragment, ids);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                folderAdapter.startSelection(view);
                return false;
            }
        });

        // The loader id is the media type's hash code. initLoader reuses an existing loader for
        // that id, and forceLoad makes it query again each time the view is created, since the
        // AsyncTaskLoader from FoldersLoader does not start loading on its own.
        getLoaderManager().initLoader(mediaType.hashCode(), savedInstanceState, loaderCallbacks).forceLoad();

        return view;
    }

}

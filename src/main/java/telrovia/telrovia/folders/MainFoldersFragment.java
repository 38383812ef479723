/*
 * Hosts the folders screen header: a spinner that picks a media type and swaps the content for a
 * FoldersFragment of that type or for BookmarksFragment. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, switches the header between spinner mode and a title
 * mode used inside a folder. The receiver and the bookmark listeners share the static
 * FoldersFragment.selectedFolder. The sort dialog saves its choice in AppSettings and rebuilds the
 * spinner so the listing reloads.
 */
package telrovia.telrovia.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.FolderTypeAdapter;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.BaseSpinnerFragment;
import telrovia.telrovia.bookmarks.BookmarksFragment;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.fileutil.FileUtils;

public class MainFoldersFragment extends BaseSpinnerFragment {

    private MediaType2 mediaType;
    private IntentFilter intentFilter;
    private TextView titleView;
    /**
     * Package-visible so BookmarkConfirmListener can hide it after a bookmark is confirmed.
     */
    ImageButton bookmarkButton;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();


            // The receiver is registered in onCreate, before onCreateView finds the views, so
            // broadcasts arriving before then are dropped here.
            if (TextUtils.isEmpty(action) || spinner == null || titleView == null || spinnerLayout == null || backButton == null || searchButton == null || bookmarkButton == null) {
                return;
            }

            if (action.equals("telrovia.telrovia.ACTION_BASE_FOLDERS")) {
                // Entering a folder: a click on the back button is simulated, then spinner and
                // search are hidden and the "title" extra is shown instead.
                backButton.performClick();
                spinnerLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(intent.getStringExtra("title"));
                spinner.setVisibility(View.GONE);

                // With "hide_bookmark" set, the button stays hidden; otherwise the database
                // decides.
                boolean hideBookmark = intent.getBooleanExtra("hide_bookmark", false);
                if (hideBookmark) {
                    bookmarkButton.setVisibility(View.GONE);
                } else {
                    updateBookmarkButton();
                }
            } else if (action.equals("telrovia.telrovia.ACTION_MAIN_FOLDERS")) {
                // Leaving a folder restores the spinner header and hides the title and bookmark
                // button.
                spinner.setVisibility(View.VISIBLE);
                titleView.setText("");
                titleView.setVisibility(View.GONE);
                bookmarkButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                spinnerLayout.setVisibility(View.VISIBLE);
            } else if (action.equals("telrovia.telrovia.ACTION_UPDATE_FOLDERS")) {
                // Rebuilding the spinner reselects the saved position, which replaces the content
                // again.
                setupSpinner();
                Log.i("|||", "update folders");
            }
        }
    };

    // Shows the bookmark button only while the selected folder is not bookmarked yet
    private void updateBookmarkButton() {
        Folder selectedFolder = FoldersFragment.selectedFolder;
        Activity activity = getActivity();

        if (selectedFolder == null || activity == null) {
            return;
        }

        boolean hasBookmark = MediaDbUtils.hasFolderInfo(activity, selectedFolder);

        // The result is applied only if the static selection still equals the folder that was
        // queried.
        if (selectedFolder.equals(FoldersFragment.selectedFolder) && bookmarkButton != null) {
            bookmarkButton.setVisibility(hasBookmark ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showSortDialog() {
        final Activity activity = getActivity();
        final String[] sortModes = getResources().getStringArray(R.array.entries_media_sort_folder);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list, null);
        ListView lv = (ListView) view.findViewById(R.id.grid);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, sortModes);
        // Captured before the dialog opens so a click can tell whether the order actually changed.
        final int savedListPosition = AppSettings.folderSortPosition;
        builder.setTitle(getString(R.string.order_folder));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();

        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {

                AppSettings.instance.setFolderSortPosition(activity, position);

                // Rebuilding the spinner creates a new child fragment, so this happens only when
                // the order differs; choosing the same entry just closes the dialog.
                if (savedListPosition != position) {
                    setupSpinner();
                }

                dialog.dismiss();
            }
        });
        // The stored position is checked only when it fits the array, so an old value beyond the
        // entries leaves nothing checked.
        if (AppSettings.folderSortPosition < adapter.getCount()) {
            lv.setItemChecked(AppSettings.folderSortPosition, true);
        }
    }


    protected void setupSpinner() {

        // The order here fixes the switch below: 0 all files, 1 music, 2 video, 3 images, 4
        // bookmarks.
        String[] navMenuTitles = new String[]{
                getString(R.string.all_files),
                getString(R.string.music),
                getString(R.string.video),
                getString(R.string.images),
                getString(R.string.bookmarks),
        };

        folderTypeAdapter = new FolderTypeAdapter (getActivity(), navMenuTitles);
        folderTypeAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
        spinner.setAdapter(folderTypeAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                switch (i) {
                    case 0:
                        mediaType = MediaType2.ALL_TYPES;
                        break;
                    case 1:
                        mediaType = MediaType2.MUSIC;
                        break;
                    case 2:
                        mediaType = MediaType2.VIDEO;
                        break;
                    case 3:
                        mediaType = MediaType2.PHOTO;
                        break;
                    case 4:
                        // Bookmarks saves the position and returns early, so the FoldersFragment
                        // replacement below is skipped.
                        FileUtils.putIntPref(getActivity(), "SPINNER_POSITION_FOLDERS", i);
                        replaceFragment(new BookmarksFragment());
                        return;
                }

                // Saving the index lets the next setupSpinner call reopen the same type.
                FileUtils.putIntPref(getActivity(), "SPINNER_POSITION_FOLDERS", i);
                replaceFragment(FoldersFragment.newInstance(mediaType));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // With nothing saved, the default index 2 opens video folders.
        int savedSpinnerPosition = FileUtils.getIntPref(getActivity(), "SPINNER_POSITION_FOLDERS", 2);
        spinner.setSelection(savedSpinnerPosition);
        // A stored index of 5 or more is outside the five entries, so it falls back to 2.
        if (savedSpinnerPosition < folderTypeAdapter.getCount()) {
            spinner.setSelection(savedSpinnerPosition);
        } else {
            spinner.setSelection(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered with the activity, so it keeps receiving while this fragment
        // exists, until onDestroy removes it.
        intentFilter = new IntentFilter("ACTION_UPDATE_MAIN_FOLDERS");
        intentFilter.addAction("telrovia.telrovia.ACTION_BASE_FOLDERS");
        intentFilter.addAction("telrovia.telrovia.ACTION_MAIN_FOLDERS");
        intentFilter.addAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before the base onCreateView runs, so the inherited field already holds this
        // screen's layout.
        layoutId = R.layout.fragment_main_folders;

        View v = super.onCreateView(inflater, container, savedInstanceState);
        menuButton = (ImageButton) v.findViewById(R.id.menuButton);
        bookmarkButton = (ImageButton) v.findViewById(R.id.bookmarkButton);
        titleView = (TextView) v.findViewById(R.id.logo);
        menuButton.setImageResource(R.drawable.ic_folders);
        bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
        menuButton.setOnClickListener(this);

        spinner = (Spinner) v.findViewById(R.id.spinnerType);
        // Called only after spinner has been found, because setupSpinner sets its adapter and
        // selection.
        setupSpinner();
        return v;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}

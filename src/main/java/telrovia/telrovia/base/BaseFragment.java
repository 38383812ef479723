/*
 * Header fragment of each section: it hosts the section's list in R.id.conteiner and routes the
 * header's menu button to one of two dialogs. With no open selection in that list, the dialog
 * switches sections, opens the app chooser or sorts; with one open, it offers playlist, file, zip,
 * share and delete actions on a snapshot of the selection. Back presses and covering screens go
 * through handlesBackPress and dismiss, which close the selection and search before touching the
 * folder back stack. Subclasses change layoutId before onCreateView and override the empty hooks.
 */
package telrovia.telrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.CursorBase;
import telrovia.telrovia.adapter.FolderTypeAdapter;
import telrovia.telrovia.adapter.SelectableFolderAdapter;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.favorite.FavoriteFragment;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.fileutil.FolderChooser;
import telrovia.telrovia.folders.FoldersFragment;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.layout.MoveToOtherPlaylistBatchActivity;
import telrovia.telrovia.model.MediaSelection;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.music.MusicFragment;
import telrovia.telrovia.videolist.VideoCategoryFragment;

/**
 * Header of a section: inflates layoutId, puts the section's list into R.id.conteiner, and its
 * menu button switches sections or, while the list has a selection, acts on the selection.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Action codes stored in the actions list; a dialog position is mapped to a code with
     * actions.get, so codes differ from positions: position 1 is MOVE_TO_PLAYLIST for a favorites
     * list but COPY_TO_FOLDER otherwise.
     */
    private static final int ADD_TO_PLAYLIST = 0;
    private static final int REMOVE_FROM_FAVORITES = 1;
    private static final int MOVE_TO_PLAYLIST = 2;
    private static final int COPY_TO_FOLDER = 3;
    private static final int MOVE_TO_FOLDER = 4;
    private static final int ZIP_TO_FOLDER = 5;
    private static final int SHARE_AS_ZIP = 6;
    private static final int DELETE = 7;

    /**
     * Subclasses set another header layout here before onCreateView runs.
     */
    protected int layoutId = R.layout.fragment_header;
    protected ImageButton menuButton;
    /**
     * The section icon; in the header layouts it is the menu button itself.
     */
    protected ImageView iconView;
    protected Spinner spinner;
    protected FolderTypeAdapter folderTypeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        iconView = menuButton;
        // A layout without a menu button gets no listener, and iconView is then null too.
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hook runs once the view hierarchy exists, so overrides can look up views in it.
        onSetupComplete();
    }

    /**
     * Puts a list into the header's R.id.conteiner. A folder list pushed on top of the old list
     * is popped first, so Back cannot bring it over the new one.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popped immediately, so the back stack is already empty when the new transaction is
            // built rather than after it.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Spinner selections can come inside a loader's onLoadFinished, where a plain commit is
        // refused; the list is rebuilt from the saved spinner position anyway.
        fm.beginTransaction().replace(R.id.conteiner, fragment).commitAllowingStateLoss();
    }

    protected void showFragment(Fragment fragment) {
        // Header lists are always shown here without a back-stack entry, unlike
        // BaseFolderFragment.showFragment.
        replaceFragment(fragment);
    }

    /**
     * Back closes, in this order, the list's selection, the search field, then a folder list
     * pushed by BaseFolderFragment.showFragment.
     */
    public boolean handlesBackPress() {
        // The || stops at the first step that closed something, so one Back press closes one
        // thing; false lets the activity handle Back itself.
        if (closeSelection() || closeSearch()) {
            return true;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Closes the selection and the search field when another screen covers this one; the list
     * itself stays as it is.
     */
    public boolean dismiss() {
        // Both calls run before their results are combined, so one call closes the selection and
        // the search together, unlike the short-circuit in handlesBackPress.
        boolean closedSelection = closeSelection();
        boolean closedSearch = closeSearch();
        return closedSelection || closedSearch;
    }

    protected boolean closeSearch() {
        // Default for headers without a search field: there is nothing to close.
        return false;
    }

    /**
     * Left empty in this class; hasSortDialog shows the Sort menu item only when a subclass
     * overrides it.
     */
    public void showSortDialog() {
    }

    /**
     * Called by BaseMediaFragment.onLoadFinished each time the list's loader delivers a cursor.
     */
    public void onPageLoaded() {
    }

    protected void onSetupComplete() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            // An open selection takes over the menu button; only without one does it show the
            // section menu.
            MediaSelection selection = getOpenSelection();
            if (selection != null) {
                showSelectionMenu(selection);
            } else {
                showSectionMenu();
            }
        }
    }

    private boolean hasSortDialog() {
        try {
            // showSortDialog is public, so getMethod finds it; its declaring class is BaseFragment
            // unless a subclass overrides it, and the catch only covers the checked exception
            // getMethod declares.
            return getClass().getMethod("showSortDialog").getDeclaringClass() != BaseFragment.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void showSectionMenu() {
        final Activity activity = getActivity();
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.video));
        items.add(getString(R.string.music));
        items.add(getString(R.string.folders));
        items.add(getString(R.string.favorites));
        items.add(getString(R.string.apps));
        if (hasSortDialog()) {
            items.add(getString(R.string.sort));
        }
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow the order the items were added: 0 video, 1 music, 2
                        // folders, 3 favorites, 4 apps, and 5 sort, which exists only when
                        // hasSortDialog added it.
                        switch (which) {
                            case 0:
                                // Video, music and folders become the start screen as 1, 2 and 3;
                                // favorites passes 0 and leaves the start screen alone.
                                openSection(new VideoCategoryFragment(), 1);
                                break;
                            case 1:
                                openSection(new MusicFragment(), 2);
                                break;
                            case 2:
                                openSection(new MainFoldersFragment(), 3);
                                break;
                            case 3:
                                openSection(new FavoriteFragment(), 0);
                                break;
                            case 4:
                                startActivity(new Intent(activity, ChooseAppActivity.class));
                                break;
                            case 5:
                                showSortDialog();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * mdata is the start screen MainActivity reads from MDATA; 0 leaves it unchanged.
     */
    private void openSection(Fragment section, int mdata) {
        // The host activity must be an AppConfig, whose replaceFragment swaps the whole header in
        // R.id.main, this fragment and its list included.
        Activity activity = getActivity();
        if (mdata != 0) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("MDATA", mdata).apply();
        }
        ((AppConfig) activity).replaceFragment(section);
    }

    /**
     * The selection of the list in R.id.conteiner, or null when it has none open.
     */
    protected MediaSelection getOpenSelection() {
        FragmentManager fm = getFragmentManager();
        // fm is null while the fragment is not attached, and no selection is then reported.
        Fragment child = fm != null ? fm.findFragmentById(R.id.conteiner) : null;
        if (child instanceof BaseMediaFragment) {
            // The live adapter is returned, not a copy, so callers see any later change to its
            // selection.
            CursorBase adapter = ((BaseMediaFragment) child).cursorAdapter;
            if (adapter != null && adapter.isSelectionMode()) {
                return adapter;
            }
        } else if (child instanceof FoldersFragment) {
            SelectableFolderAdapter adapter = ((FoldersFragment) child).getFolderAdapter();
            if (adapter != null && adapter.isSelectionMode()) {
                return adapter;
            }
        }
        return null;
    }

    protected boolean closeSelection() {
        MediaSelection selection = getOpenSelection();
        // Each adapter type is cleared through its own clearSelection, which also leaves selection
        // mode and redraws the rows.
        if (selection instanceof CursorBase) {
            ((CursorBase) selection).clearSelection();
        } else if (selection instanceof SelectableFolderAdapter) {
            ((SelectableFolderAdapter) selection).clearSelection();
        }
        // True whenever a selection was open, whatever it held.
        return selection != null;
    }

    private void showSelectionMenu(MediaSelection open) {
        final Activity activity = getActivity();
        // The actions run after the dialog, some on other threads, so they get a copy of the
        // selection, which is closed as soon as an action is chosen.
        final MediaSelection selection = copyOf(open);
        // A folder selection can come back empty when none of its ids are left in the media store;
        // it is then closed without showing a menu.
        if (selection.getSelected().isEmpty()) {
            closeSelection();
            return;
        }
        final List<Integer> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // A favorites list offers removal and moving to another playlist in place of adding to a
        // playlist; the five file actions follow in both cases.
        if (selection.isFromFavorite()) {
            actions.add(REMOVE_FROM_FAVORITES);
            labels.add(getString(R.string.remove_from_favorite));
            actions.add(MOVE_TO_PLAYLIST);
            labels.add(getString(R.string.move_to_other_playlist));
        } else {
            actions.add(ADD_TO_PLAYLIST);
            labels.add(getString(R.string.add_to_playlist));
        }
        actions.add(COPY_TO_FOLDER);
        labels.add(getString(R.string.copy_to_folder));
        actions.add(MOVE_TO_FOLDER);
        labels.add(getString(R.string.move_to_folder));
        actions.add(ZIP_TO_FOLDER);
        labels.add(getString(R.string.zip_to_folder));
        actions.add(SHARE_AS_ZIP);
        labels.add(getString(R.string.share_as_zip));
        actions.add(DELETE);
        labels.add(getString(R.string.delete));

        // The title counts files, not folders: two selected folders whose 3 and 4 ids are all
        // found show 7 items.
        new AlertDialog.Builder(activity)
                .setTitle(selection.getSelected().size() + " " + getString(R.string.items))
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the snapshot, so clearing the live selection right after does
                        // not change what the action, or any of its later callbacks, receives.
                        runSelectionAction(activity, actions.get(which), selection);
                        closeSelection();
                    }
                })
                .show();
    }

    private void runSelectionAction(final Activity activity, int action, final MediaSelection selection) {
        // Read once here; paths holds only the file paths, in the HashMap's iteration order, for
        // the actions that need no ids.
        final HashMap<String, String> selected = selection.getSelected();
        final ArrayList<String> paths = new ArrayList<>(selected.values());
        switch (action) {
            case ADD_TO_PLAYLIST:
            case REMOVE_FROM_FAVORITES:
                // removeMedia opens the playlist chooser for a plain list and asks before removing
                // a favorites list's items from favorites.
                MediaDbUtils.removeMedia(activity, selection);
                break;
            case MOVE_TO_PLAYLIST:
                // The batch activity gets every value as a string: the ids joined by commas such
                // as '5,9', the enum name such as MUSIC, and the count such as '2'.
                startActivity(new Intent(activity, MoveToOtherPlaylistBatchActivity.class)
                        .putExtra("ids", TextUtils.join(",", selected.keySet()))
                        .putExtra("type", selection.getMediaType().name())
                        .putExtra("size", String.valueOf(selected.size())));
                break;
            case COPY_TO_FOLDER:
                new FolderChooser(activity, new FolderChooser.OnChosenDirListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        FileUtils.copyFiles(activity, chosenDir, paths);
                    }
                }).chooseDirectory();
                break;
            case MOVE_TO_FOLDER:
                // Moving gets each file's id and path together, unlike copy and zip, which get
                // paths only.
                final ArrayList<Pair<String, String>> pairs = new ArrayList<>();
                for (Map.Entry<String, String> entry : selected.entrySet()) {
                    pairs.add(Pair.create(entry.getKey(), entry.getValue()));
                }
                new FolderChooser(activity, new FolderChooser.OnChosenDirListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        FileUtils.moveFiles(activity, chosenDir, pairs);
                    }
                }).chooseDirectory();
                break;
            case ZIP_TO_FOLDER:
                new FolderChooser(activity, new FolderChooser.OnChosenDirListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        FileUtils.zipFilesToArchive(activity, chosenDir, paths, zipName());
                    }
                }).chooseDirectory();
                break;
            case SHARE_AS_ZIP:
                // Shares without asking for a folder; the archive name is made at this moment.
                FileUtils.shareZipFiles(activity, paths, zipName());
                break;
            case DELETE:
                // Delete asks first; only OK starts removeMediaAsync on the snapshot, and Cancel
                // just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_delete_from_media_title)
                        .setMessage(getString(R.string.dialog_delete_from_media_title) + " "
                                + selected.size() + " " + getString(R.string.items) + " ?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MediaDbUtils.removeMediaAsync(activity, selection);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private static String zipName() {
        // The name is media_ plus the current local date and time in the yyyyMMdd_HHmmss pattern;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return "media_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Reads each value of the live selection once, so for a folder selection the media store
     * lookup in getSelected runs here and not again for each action.
     */
    private static MediaSelection copyOf(MediaSelection selection) {
        final MediaType2 mediaType = selection.getMediaType();
        final HashMap<String, String> selected = new HashMap<>(selection.getSelected());
        final boolean fromFavorite = selection.isFromFavorite();
        final String playlistName = selection.getPlaylistName();
        return new MediaSelection() {
            @Override
            public MediaType2 getMediaType() {
                return mediaType;
            }

            @Override
            public HashMap<String, String> getSelected() {
                // A new map on each call keeps callers from changing the snapshot.
                return new HashMap<>(selected);
            }

            @Override
            public boolean isFromFavorite() {
                return fromFavorite;
            }

            @Override
            public String getPlaylistName() {
                return playlistName;
            }
        };
    }
}

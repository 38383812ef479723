/*
 * Base of the media store list fragments, each acting as the LoaderCallbacks of its own list. The
 * loader comes from createLoader, which subclasses that use a loader override; each delivered
 * cursor is swapped into cursorAdapter, and the header in R.id.main is then told through
 * onPageLoaded. getSortOrder and inflateList turn saved settings into a query order and a list or
 * grid layout.
 */
package telrovia.telrovia.base;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.CursorBase;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.model.MediaType2;

/**
 * A media store list: it is the loader callbacks of its list, creating the loader through
 * createLoader and swapping each loaded cursor into cursorAdapter.
 */
public abstract class BaseMediaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected AbsListView listView;
    protected CursorBase cursorAdapter;

    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Subclasses that start a loader must override this; the default fails at loader creation.
        throw new UnsupportedOperationException(getClass().getName() + " has no query");
    }

    protected MediaType2 getMediaType() {
        // Before an adapter exists the type is ALL_TYPES, which sorts by the files setting.
        return cursorAdapter != null ? cursorAdapter.getMediaType() : MediaType2.ALL_TYPES;
    }

    /**
     * The saved sort position of this list's media type as an ORDER BY.
     */
    protected String getSortOrder() {
        int position;
        switch (getMediaType()) {
            case MUSIC:
                position = AppSettings.musicSortPosition;
                break;
            case VIDEO:
                position = AppSettings.videoSortPosition;
                break;
            case PHOTO:
                position = AppSettings.imageSortPosition;
                break;
            default:
                position = AppSettings.filesSortPosition;
        }
        // For example, music with musicSortPosition 5 gives DATE_ADDED DESC.
        return sortOrder(position);
    }

    /**
     * One case per entry of the sort array entries_media_sort_video, in the same order.
     */
    protected static String sortOrder(int position) {
        // Positions 1 to 7 map as listed; 0 and any value outside that range, negatives included,
        // sort by TITLE ascending.
        switch (position) {
            case 1:
                return MediaStore.MediaColumns.TITLE + " DESC";
            case 2:
                return MediaStore.MediaColumns.DURATION + " ASC";
            case 3:
                return MediaStore.MediaColumns.DURATION + " DESC";
            case 4:
                return MediaStore.MediaColumns.DATE_ADDED + " ASC";
            case 5:
                return MediaStore.MediaColumns.DATE_ADDED + " DESC";
            case 6:
                return MediaStore.MediaColumns.SIZE + " ASC";
            case 7:
                return MediaStore.MediaColumns.SIZE + " DESC";
            default:
                return MediaStore.MediaColumns.TITLE + " ASC";
        }
    }

    /**
     * Inflates the list, or for the layout settings 1 to 3 a grid of 2, 3 or 4 columns, and
     * sets listView.
     */
    protected View inflateList(LayoutInflater inflater, ViewGroup container, int layoutSetting) {
        int[] layouts = {R.layout.fragment_list, R.layout.fragment_grid_2, R.layout.fragment_grid_3,
                R.layout.fragment_grid_4};
        // Settings outside 1 to 3 use the plain list, so 2 gives fragment_grid_3 while 0 or 5 give
        // fragment_list.
        View view = inflater.inflate(layouts[layoutSetting >= 1 && layoutSetting <= 3 ? layoutSetting : 0],
                container, false);
        // Each of these layouts must hold an AbsListView with the id R.id.grid.
        listView = (AbsListView) view.findViewById(R.id.grid);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (cursorAdapter != null) {
            // swapCursor hands back the old cursor without closing it; the loader owns and closes
            // the cursors it delivers.
            cursorAdapter.swapCursor(data);
        }
        // Once detached, getFragmentManager can be null, so the header is told only while this
        // fragment is added.
        if (isAdded()) {
            Fragment header = getFragmentManager().findFragmentById(R.id.main);
            if (header instanceof BaseFragment) {
                ((BaseFragment) header).onPageLoaded();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // The adapter lets go of the cursor the loader is about to close.
            cursorAdapter.swapCursor(null);
        }
    }
}

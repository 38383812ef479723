/*
 * onCreateView inflates the list for the image layout setting, and setupList wires it up. It sets
 * a FileListAdapter over MediaStore image rows, a filter provider that queries titles, a loader
 * restarted through the activity's LoaderManager, and the click handlers. createLoader and
 * filterCursor are the two queries a subclass overrides to narrow the set, as ArtistImagesFragment
 * does, while the selection mode and pager launch stay shared.
 */
package telrovia.telrovia.image;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.FileListAdapter;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.BaseMediaFragment;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;

/**
 * A grid of image thumbnails from the media store, by the image layout setting. A tap opens the
 * images in ImagePagerActivity at the tapped one; a row's menu button opens MenuFileActivity.
 */
public class PlaylistImagesFragment extends BaseMediaFragment {
    /**
     * One loader id for every image list, so restartLoader replaces the query of the one before.
     */
    protected static int loaderId = "ImagesMedia".hashCode();
    /**
     * The list shows favorites; the flag goes with each row's menu.
     */
    protected boolean isFavorite;
    /**
     * The favorite playlist shown, or null for all favorites.
     */
    protected String favoritePlaylist;

    /**
     * Every image, in the saved image sort order.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // A null selection returns every image, in the order getSortOrder gives.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, getSortOrder());
    }

    /**
     * Images whose title contains the text.
     */
    protected Cursor filterCursor(String text) {
        // For example, the text sea becomes %sea%, which matches any title containing it.
        return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.TITLE + " LIKE ?", new String[]{"%" + text + "%"}, getSortOrder());
    }

    @Override
    protected MediaType2 getMediaType() {
        return MediaType2.PHOTO;
    }

    protected void setupList() {
        String[] from = new String[]{MediaStore.Images.Media.TITLE};
        int[] to = new int[]{R.id.title};
        // Layout 0 uses the list row; any other value uses the grid row.
        int row = AppSettings.imageLayout == 0 ? R.layout.row_files : R.layout.row_image_grid;
        // The adapter starts without a cursor; the loader's result fills it.
        cursorAdapter = new FileListAdapter(getActivity(), row, null, from, to, isFavorite, favoritePlaylist, MediaType2.PHOTO);
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint, as when the filter is cleared, becomes empty text, and its
                // pattern %% matches every non-null title.
                return filterCursor(constraint != null ? constraint.toString() : "");
            }
        });
        listView.setAdapter(cursorAdapter);
        listView.setTextFilterEnabled(true);
        // Restarting instead of initializing makes createLoader run again, so this fragment's
        // query is used even when a loader with that id already exists.
        getActivity().getLoaderManager().restartLoader(loaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In selection mode a tap toggles the row instead of opening the pager.
                if (cursorAdapter.isSelectionMode()) {
                    cursorAdapter.toggleSelection(view);
                    return;
                }
                // Every row of the adapter's current cursor is copied, filtered or not, so the
                // pager holds exactly what the list shows and position points at the same image in
                // both.
                ArrayList<MediaItem> photos = new ArrayList<>();
                Cursor cursor = cursorAdapter.getCursor();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        MediaItem item = new MediaItem();
                        item.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                        item.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                        item.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        photos.add(item);
                    } while (cursor.moveToNext());
                }
                startActivity(new Intent(getActivity(), ImagePagerActivity.class)
                        .putParcelableArrayListExtra("EXTRA_PHOTOS", photos)
                        .putExtra("EXTRA_POSITION", position)
                        .putExtra("EXTRA_IS_FILES", false));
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupList sets the adapter on listView, so it runs only after the list is inflated.
        View view = inflateList(inflater, container, AppSettings.imageLayout);
        setupList();
        return view;
    }
}

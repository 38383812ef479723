/*
 * Shows folders through the filterable, selectable base adapter and turns a folder selection into
 * the media store files it covers. Each folder carries a comma-separated string of media store
 * ids; getView counts them for the item count, and getSelected gathers them from every selected
 * folder and queries the media store for each id's path.
 */
package telrovia.telrovia.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaSelection;
import telrovia.telrovia.model.MediaType2;

/**
 * Folder rows (name, item count and size, type icon) as a list or grid by the folder layout
 * setting; a selection of folders stands for all the files in them.
 */
public class SelectableFolderAdapter extends SelectableBaseAdapter<Folder> implements MediaSelection {
    private LayoutInflater inflater;

    public SelectableFolderAdapter(Activity activity, ArrayList<Folder> folders) {
        // The layout is fixed when the adapter is made: any nonzero folderLayout setting picks the
        // grid row, 0 the list row.
        super(activity, AppSettings.folderLayout != 0 ? R.layout.row_folder_grid : R.layout.row_folder);
        inflater = LayoutInflater.from(activity);
        setItems(folders);
    }

    @Override
    protected String getLabel(Folder item) {
        return item.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below, the selection background
        // included, is set again on each call.
        View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
        Folder folder = (Folder) getItem(position);

        TextView title = (TextView) row.findViewById(R.id.title);
        TextView desc = (TextView) row.findViewById(R.id.desc);
        ImageView image = (ImageView) row.findViewById(R.id.image);

        title.setText(folder.getName());
        title.setTextColor(ThemeManager.blackColor);
        desc.setText(countOf(folder) + " " + activity.getString(R.string.items) + ", "
                + FileUtils.formatFileSize(folder.getSize()));
        image.setImageResource(iconOf(folder.getMediaType()));
        markRow(row, selectedItems.contains(folder));
        return row;
    }

    private static int countOf(Folder folder) {
        String ids = folder.getIds();
        // String.split drops trailing empty strings, so '12,15,20' and '12,15,20,' both count 3; a
        // null or empty id string counts 0.
        return TextUtils.isEmpty(ids) ? 0 : ids.split(",").length;
    }

    private static int iconOf(MediaType2 type) {
        switch (type) {
            case MUSIC:
                return R.drawable.ic_song;
            case VIDEO:
                return R.drawable.ic_video;
            case PHOTO:
                return R.drawable.ic_photos;
            default:
                return R.drawable.ic_folders;
        }
    }

    @Override
    public MediaType2 getMediaType() {
        // The set keeps selection order, so this is the media type of the earliest still-selected
        // folder; with none selected it is ALL_TYPES.
        for (Folder folder : selectedItems) {
            return folder.getMediaType();
        }
        return MediaType2.ALL_TYPES;
    }

    /**
     * The files of the selected folders, looked up in the media store by the folders' ids.
     */
    @Override
    public HashMap<String, String> getSelected() {
        // Queries the media store on the calling thread at every call; an id found in two folders
        // ends up once, and ids the media store no longer has are left out, so the result can be
        // smaller than the folders' counts.
        HashMap<String, String> selected = new HashMap<>();
        ArrayList<String> ids = new ArrayList<>();
        for (Folder folder : selectedItems) {
            if (!TextUtils.isEmpty(folder.getIds())) {
                for (String id : folder.getIds().split(",")) {
                    ids.add(id.trim());
                }
            }
        }
        // In chunks, to stay below SQLite's limit on the number of bound arguments.
        for (int start = 0; start < ids.size(); start += 500) {
            // For 1200 ids the loop runs three queries, over ids 0 to 499, 500 to 999 and 1000 to
            // 1199, each with one ? placeholder per id.
            String[] args = ids.subList(start, Math.min(start + 500, ids.size())).toArray(new String[0]);
            String[] marks = new String[args.length];
            Arrays.fill(marks, "?");
            Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns._ID + " IN (" + TextUtils.join(",", marks) + ")", args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is _ID and column 1 is DATA, in the order of the projection above.
                    selected.put(cursor.getString(0), cursor.getString(1));
                }
                cursor.close();
            }
        }
        return selected;
    }

    @Override
    public boolean isFromFavorite() {
        return false;
    }

    @Override
    public String getPlaylistName() {
        return null;
    }
}

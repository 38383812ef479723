/*
 * Spinner adapter over type labels that adds an icon to both the closed spinner view and each
 * dropdown row. ArrayAdapter builds both views with the label in R.id.title, then withIcon reads
 * that row's label and sets the matching drawable in R.id.image.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import telrovia.telrovia.R;

/**
 * Type spinner adapter whose rows show an icon beside the label. The spinners list the types in
 * different orders, so the icon is picked by the label, not by position.
 */
public class FolderTypeAdapter extends ArrayAdapter<String> {

    public FolderTypeAdapter(Context context, String[] items) {
        // The closed view and the dropdown rows share this one layout, with the label bound to
        // R.id.title.
        super(context, R.layout.row_spinner_image_dropdown, R.id.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getDropDownView(position, convertView, parent));
    }

    private View withIcon(int position, View row) {
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // A layout without R.id.image still shows its label, just with no icon.
        if (image != null) {
            image.setImageResource(iconFor(getItem(position)));
        }
        return row;
    }

    /**
     * Compares against the localized strings, so the label equal to the music string gets ic_song;
     * a label matching none of the five, null included, gets the folder icon.
     */
    private int iconFor(String label) {
        Context context = getContext();
        if (context.getString(R.string.music).equals(label)) {
            return R.drawable.ic_song;
        } else if (context.getString(R.string.video).equals(label)) {
            return R.drawable.ic_video;
        } else if (context.getString(R.string.images).equals(label)) {
            return R.drawable.ic_photos;
        } else if (context.getString(R.string.all_files).equals(label)) {
            return R.drawable.ic_file_empty;
        } else if (context.getString(R.string.bookmarks).equals(label)) {
            return android.R.drawable.star_big_on;
        }
        return R.drawable.ic_folders;
    }
}

/*
 * Spinner adapter over a list of Album entries. Both the closed view and the drop-down rows reuse
 * ArrayAdapter's simple_spinner_item TextView.
 */
package telrovia.telrovia.spinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import telrovia.telrovia.model.Album;

/**
 * The video categories of the Videos header: position 0 is all videos, then one entry per folder.
 */
public class VideoTypeAdapter extends ArrayAdapter<Album> {

    public VideoTypeAdapter(Activity activity, ArrayList<Album> albums) {
        super(activity, android.R.layout.simple_spinner_item, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills the text from toString(); it is overwritten with the album's name
        // field.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}

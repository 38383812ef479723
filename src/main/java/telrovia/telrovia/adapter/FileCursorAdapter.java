/*
 * Shows cursor rows as a title plus an icon picked from the row's MIME type. The superclass first
 * binds the from/to columns. bindIconAndTitle then sets the title view again and chooses the icon.
 * getDropDownView calls the same helper directly, so list rows and drop-down rows look alike, and
 * both paths inflate the layout kept in layoutId.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import telrovia.telrovia.R;

public class FileCursorAdapter extends SimpleCursorAdapter {

    protected LayoutInflater inflater;
    private int layoutId;
    private String titleColumn;
    private String mimeColumn;


    /**
     * The dropDownLayout id goes to the superclass and into layoutId, so newView and
     * getDropDownView inflate the same layout. titleColumn and mimeColumn must name columns of the
     * cursor, because they are looked up with getColumnIndex on every bind.
     */
    public FileCursorAdapter(Context context, int layout, int dropDownLayout, Cursor c, String[] from, int[] to, String titleColumn, String mimeColumn) {
        super(context, dropDownLayout, c, from, to, 0);
        this.layoutId = dropDownLayout;
        inflater = LayoutInflater.from(context);
        this.titleColumn = titleColumn;
        this.mimeColumn = mimeColumn;
    }

    /**
     * Reads the title and MIME type at the cursor's current position and picks the icon by the
     * type's prefix. For example "audio/mpeg" gets ic_song, while "application/pdf", an empty or a
     * null type get ic_file_empty. The view is returned so getDropDownView can hand it straight
     * back.
     */
    private View bindIconAndTitle(View view, Cursor cursor) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.image);
        String title = cursor.getString(cursor.getColumnIndex(titleColumn));
        String mimeType = cursor.getString(cursor.getColumnIndex(mimeColumn));

        titleTextView.setText(title);
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("video/")) {
                iconImageView.setImageResource(R.drawable.ic_video);
            } else if (mimeType.startsWith("audio/")) {
                iconImageView.setImageResource(R.drawable.ic_song);
            } else if (mimeType.startsWith("image/")) {
                iconImageView.setImageResource(R.drawable.ic_photos);
            } else {
                iconImageView.setImageResource(R.drawable.ic_file_empty);
            }
        } else {
                iconImageView.setImageResource(R.drawable.ic_file_empty);

        }

        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with no parent means the layout's root layout_* attributes are not applied.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        bindIconAndTitle(view, cursor);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // getItem on a cursor adapter moves the cursor to this position, so the helper reads this
        // row's columns.
        Cursor cursor = (Cursor) getItem(position);

        View view = convertView;
        // A recycled view is reused as is; a new one is inflated against the parent without
        // attaching, so it keeps its layout params.
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
        }

        return bindIconAndTitle(view, cursor);
    }


}

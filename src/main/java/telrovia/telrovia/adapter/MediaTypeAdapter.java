/*
 * Fills each artist, album or genre row from the cursor's type and name columns, picking an icon
 * by media type and showing the name in the theme's text colour. The menu button's tag pairs the
 * type with the name. One shared MediaTypeMenuListener reads that pair to confirm and remove the
 * entry.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaType;

public class MediaTypeAdapter extends SimpleCursorAdapter {

    protected LayoutInflater inflater;
    private View.OnClickListener menuListener = new MediaTypeMenuListener(this);
    private int layoutId;
    /**
     * Read by the menu listener to build its dialog; when it is null, clicks on the menu show
     * nothing.
     */
    Context context ;

    public MediaTypeAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.layoutId = layout;
        this.context=context;
        inflater = LayoutInflater.from(context);
        new Handler();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setTextColor(ThemeManager.blackColor);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // A null or empty type skips icon assignment, so the image stays as the layout or the
        // row's previous bind left it. A non-empty type outside the three known ones gets the
        // launcher icon.
        if (!TextUtils.isEmpty(type)) {
            int id;
            if (MediaType.MEDIA_ARTIST.name().equals(type))
            {
                id = R.drawable.ic_artist;
            }
            else if (MediaType.MEDIA_ALBUM.name().equals(type))
            {
                id = R.drawable.ic_album;
            }
            else if(MediaType.MEDIA_GENRE.name().equals(type))
            {
                id = R.drawable.ic_genre;
            }
            else
            {
                id = R.drawable.ic_launcher;
            }

            image.setImageResource(id);

        }

        txtTitle.setText(name);
        // The name, not an id, is the key that the removal path later passes to MediaDbUtils.
        menuButton.setTag(Pair.create(type, name));
        menuButton.setOnClickListener(menuListener);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

}

/*
 * Fills each folder row from the cursor's type, name and id columns, choosing an icon by folder
 * media type and showing the name in the theme's text colour. All rows share one
 * FolderMenuListener. Everything that listener needs for a row travels on the menu button's tags,
 * not in the listener.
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

/**
 * Cursor adapter for folders; the menu tag carries the folder id, and its name under R.id.title.
 */
public class FolderAdapter extends SimpleCursorAdapter {

    protected LayoutInflater inflater;
    /**
     * One instance for all rows; it reads row data from the clicked view and the context from this
     * adapter's context field.
     */
    private View.OnClickListener menuListener = new FolderMenuListener(this);
    private int layoutId;
    /**
     * Package-visible so the menu listener can build its dialog; when it is null, that listener
     * shows nothing.
     */
    Context context ;

    public FolderAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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
        String folderId = cursor.getString(cursor.getColumnIndex("id"));

        // Both branches set an image, so a recycled row never keeps the icon of the folder it
        // showed before. An unknown or empty type falls back to the launcher icon.
        if (!TextUtils.isEmpty(type)) {
            int id;
            if (MediaType.FOLDER_MUSIC.name().equals(type))
            {
                id = R.drawable.ic_song;
            }
            else if (MediaType.FOLDER_VIDEO.name().equals(type))
            {
                id = R.drawable.ic_video;
            }
            else if (MediaType.FOLDER_IMAGE.name().equals(type))
            {
                id = R.drawable.ic_photos;
            }
            else
            {
                id = R.drawable.ic_launcher;
            }
            image.setImageResource(id);
        }
        else
        {
            image.setImageResource(R.drawable.ic_launcher);
        }

        txtTitle.setText(name);
        // The second Pair element is the folder id, which FolderMenuListener passes on for removal.
        menuButton.setTag(Pair.create(type, folderId));
        // Stored under the title's resource id as a separate key, so it does not clash with the
        // Pair in the default tag.
        menuButton.setTag(R.id.title, name);
        menuButton.setOnClickListener(menuListener);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

}

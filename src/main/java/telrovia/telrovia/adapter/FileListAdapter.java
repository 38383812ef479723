/*
 * Binds each row of a MediaStore files cursor to a list item: the title, the formatted size, a
 * thumbnail chosen from the extension and MIME type through the app's shared ImageLoader, and the
 * themed menu icon. Each row's tag pairs the file id with its path, and the inherited
 * updateRowState then applies that id's state to the row. A tap on a row's menu button opens
 * MenuFileActivity with the file id from the button's tag, plus the inherited favorite flag and
 * playlist name and this adapter's file type.
 */
package telrovia.telrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.submenu.MenuFileActivity;

public class FileListAdapter extends CursorBase implements View.OnClickListener {
    /**
     * Passed to the superclass and sent again as EXTRA_TYPE when the menu opens.
     */
    private MediaType2 fileType;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;
    private int layoutId;

    public FileListAdapter(Activity act, int layout, Cursor c, String[] from, int[] to, boolean favorite, String playlistName, MediaType2 fileType) {
        super(act, layout, fileType, from, to, 0, favorite, playlistName);
        this.layoutId = layout;
        this.activity = act;
        this.fileType = fileType;
        inflater = LayoutInflater.from(activity);

        // Taken from the application singleton, so MyApp.initialize must have run before this
        // adapter is built; until then getInstance returns null.
        imageLoader = MyApp.getInstance().getImageLoader();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        menuButton.setImageResource(ThemeManager.menuIcon);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtTime = (TextView) view.findViewById(R.id.time);
        TextView txtType = (TextView) view.findViewById(R.id.type);

        // Column indexes are looked up by name on every bind, so the cursor must carry these five
        // MediaStore.Files columns.
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        Long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

        txtTitle.setText(title);
        txtTitle.setTextColor(ThemeManager.blackColor);
        menuButton.setTag(id);
        menuButton.setOnClickListener(this);

        txtTime.setText(FileUtils.formatFileSize(size.longValue()));

        // File extension
        String type = "";
        // A null path throws inside this try and a name with no dot is skipped; both leave type empty.
        try {
            // Comparing the last dot with the last slash ignores dots in directory names. For
            // /sdcard/a.b/file the dot is at 9 and the slash at 11, so type stays empty, while
            // /sdcard/song.mp3 gives mp3.
            if (path.lastIndexOf(".") > path.lastIndexOf("/"))
                type = path.substring(path.lastIndexOf(".") + 1, path.length());
        } catch (Exception ex) {
        }

        // Bind thumbnail
        ImageView imageType = (ImageView) view.findViewById(R.id.image);
        ImageView image = (ImageView) view.findViewById(R.id.thumbs);
        // Concatenating an empty string turns a null MIME type into the text null, so the loader
        // never gets a null MIME argument.
        imageLoader.loadThumbnail(imageType, image, type, txtType, mime + "", path);

        // The row tag holds the id and path, and updateRowState then applies the row's state by id.
        view.setTag(Pair.create(id, path));
        updateRowState(id, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {

            // The tag is the id string that bindView sets on every bind, so it matches the row the
            // button was last bound to.
            String fileId = (String) view.getTag();
            activity.startActivity(new Intent(activity, MenuFileActivity.class).putExtra("EXTRA_TRACK", fileId)
                    .putExtra("EXTRA_IS_FAVORITE", isFavorite)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName)
                    .putExtra("EXTRA_TYPE", fileType));
        }
    }

}

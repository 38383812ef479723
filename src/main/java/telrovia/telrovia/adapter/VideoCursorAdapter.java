/*
 * Binds MediaStore video rows into list or grid rows with a title, a formatted duration and a
 * thumbnail, and opens MenuVideoActivity from each row's menu button. The row layout is fixed at
 * construction from AppSettings.videoLayout. CursorBase's bindView runs first, and updateRowState
 * finishes each row once its content and tag are set. The menu click sends the media ID from the
 * button's tag together with the favourite flag and playlist name from CursorBase.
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
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.submenu.MenuVideoActivity;

public class VideoCursorAdapter extends CursorBase implements View.OnClickListener {

    protected LayoutInflater inflater;
    private int layoutId;
    private ImageLoader imageLoader;
    private boolean gridMode;
    private Activity activity;


    public VideoCursorAdapter(Activity activity, int layoutId, Cursor c, String[] from, int[] to, boolean favorite, String playlistName) {
        super(activity, layoutId, MediaType2.VIDEO, from, to, 0, favorite, playlistName);
        this.layoutId = layoutId;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        MyApp app = MyApp.getInstance();
        imageLoader = app.getImageLoader();

        // Any non-zero videoLayout replaces the layoutId argument with the grid row. The setting
        // is read only here, so a later change needs a new adapter.
        gridMode = AppSettings.videoLayout != 0;
        if (gridMode) {
            this.layoutId = R.layout.row_video_grid;
        }
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton ib = (ImageButton) view.findViewById(R.id.menuButton);
        ib.setImageResource(ThemeManager.menuIcon);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView desc_duration = (TextView) view.findViewById(R.id.time);

        String mediaID = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

        titleTextView.setText(title);
        ib.setTag(mediaID);
        ib.setOnClickListener(this);

        // The duration is in milliseconds, and integer division turns it into whole seconds before
        // formatting, so 125900 becomes 125.
        String mDuration = FileUtils.formatHms(duration / 1000);
        desc_duration.setText(mDuration);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // In grid mode the title keeps the colour from the grid layout instead of the theme
        // colour.
        if (!gridMode) {
            titleTextView.setTextColor(ThemeManager.blackColor);
        }

        imageLoader.loadVideoThumbnail(path, image);

        // The row tag pairs the media ID with the path. onClick reads only the button's tag, which
        // holds the ID alone.
        view.setTag(Pair.create(mediaID, path));
        updateRowState(mediaID, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View v) {
        // Only the menu button is handled, so any other view given this listener does nothing.
        if (v.getId() == R.id.menuButton) {

            String mediaID = (String) v.getTag();
            // These extra key strings are the ones the receiving activity must use to read the ID,
            // the favourite flag and the playlist name.
            activity.startActivity(
                    new Intent(activity, MenuVideoActivity.class)
                            .putExtra("EXTRA_TRACK", mediaID)
                            .putExtra("EXTRA_IS_FAVORITE", isFavorite)
                            .putExtra("EXTRA_PLAYLIST_NAME", playlistName)
            );
        }
    }
}

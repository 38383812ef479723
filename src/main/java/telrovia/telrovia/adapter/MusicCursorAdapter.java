/*
 * Binds MediaStore audio rows into music list or grid rows: artist, album, title, duration, album
 * art, a menu button and the row's selected or now-playing state. CursorBase is built with the
 * MUSIC type, the favourite flag and the playlist name, and its bindView runs before the work
 * here. The menu button carries the song ID as its tag and uses this adapter as its click
 * listener. selectedItems, markSelected and markUnselected come from CursorBase.
 */
package telrovia.telrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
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

public class MusicCursorAdapter extends CursorBase {

    /**
     * This is the list row by default. The constructor swaps in the grid row when grid_layout is
     * true, before any row is inflated, because newView always reads this field.
     */
    private int layoutId = R.layout.row_music;

    protected LayoutInflater inflater;
    private MyApp app;
    private ImageLoader imageLoader;

    public MusicCursorAdapter(Activity activity, String[] from, int[] to, boolean favorite, String playlistName, boolean grid_layout) {
        super(activity, R.layout.row_music, MediaType2.MUSIC, from, to, 0, favorite, playlistName);
        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();
        inflater = LayoutInflater.from(activity);

        if (grid_layout)
            layoutId = R.layout.row_music_grid;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton ib = (ImageButton) view.findViewById(R.id.menuButton);
        ib.setImageResource(ThemeManager.menuIcon);

        TextView durationTextView = (TextView) view.findViewById(R.id.time);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.image);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView albumTextView = (TextView) view.findViewById(R.id.desc2);

        // The theme colour is set on every bind, so recycled rows pick up the current ThemeManager
        // value.
        titleTextView.setTextColor(ThemeManager.blackColor);
        ImageView playImageView = (ImageView) view.findViewById(R.id.playImageView);

        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String albumID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        String songID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));


        desc.setText(artist);
        albumTextView.setText(album);
        titleTextView.setText(title);


        // Rows whose album is exactly "Recorder" get a fixed recording icon instead of an album
        // art lookup. The isEmpty check keeps a null album out of equals.
        if (!TextUtils.isEmpty(album) && album.equals("Recorder")) {
            iconImageView.setImageResource(R.drawable.ic_recording_audio);
        } else {

            imageLoader.loadAlbumArt(artist, albumID, iconImageView);
        }
        // MediaStore durations are in milliseconds. Integer division truncates to whole seconds,
        // so 215430 becomes 215, which reaches formatTimeString as the string "215".
        duration = duration / 1000;
        String durat = String.valueOf(duration);

        String time = FileUtils.formatTimeString(durat);
        durationTextView.setText(time);

        ib.setTag(songID);
        ib.setOnClickListener(this);


        // The row tag pairs the song ID with the file path, while the menu button's tag holds only
        // the ID.
        view.setTag(Pair.create(songID, path));
        // The play indicator is hidden first so a recycled row never keeps it; only the
        // now-playing branch shows it again.
        playImageView.setVisibility(View.GONE);
        // Selected rows win over the currently playing highlight
        if (selectedItems.containsKey(songID)) {
            markSelected(view);
        } else if (app.isCurrentTag(songID)) {
            playImageView.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            // A row that is neither selected nor playing is reset, which clears any highlight left
            // from the view's previous use.
            markUnselected(view);
        }


    }


}

/*
 * Shows a sheet of details and actions for one video. onCreate sets the layout, then loadVideoInfo
 * reads the media store row named by trackId and fills the labels, the thumbnail, the HTML lines
 * in buffer and track. Which favorite row is shown depends on isFavorite and on whether the app
 * reports trackId as an active item. onClick passes each action to an inherited helper or to
 * another activity: add, remove and close end the sheet, while rename, delete, open, info and
 * share leave it open.
 */
package telrovia.telrovia.submenu;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.image.PictureActivity;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.layout.MoveToPlaylistActivity;

/**
 * Bottom sheet of actions for one video in the media store; trackId holds the store row id, and
 * track and buffer are filled here for the file actions and the info dialog.
 */
public class MenuVideoActivity extends FileActionActivity implements View.OnClickListener{
    /**
     * Filled from the media store row by loadVideoInfo; each stays null when no row is found, and
     * rename, delete, open and share then receive that null.
     */
    private String title;
    private String album;
    private String artist;
    private String bucketName;
    private String cachedName;
    private String mimeType;
    private String filePath;

    /**
     * Raw column values: dateAdded goes to formatDate and size to formatFileSize; width and height
     * are set only by showResolution on Jelly Bean and later.
     */
    private long duration;
    private long size;
    private long dateAdded;
    private long width;
    private long height;

    /**
     * Action rows; which of the two favorite rows and their separators stay visible is decided
     * once in onCreate.
     */
    private TextView shareText, deleteText, renameText, addToFavoriteText, removeFavoriteText, closeText;
    private View removeFavoriteSeparator, addToFavoriteSeparator;

    /**
     * Reads the single row for trackId and fills fields, views, track and buffer only when that
     * row exists; a null or empty cursor leaves all of them untouched.
     */
    private void loadVideoInfo() {
        // trackId must parse as an int, or Integer.valueOf throws NumberFormatException before
        // any query runs.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.valueOf(trackId));

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
            artist = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
            bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            // The cached name comes from the app cache keyed by trackId, not from the cursor, so it
            // is null when nothing is cached.
            cachedName = MyApp.getInstance().getCache().get(trackId);
            dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

            Log.i("MenuActivity", title + "");
            Log.i("MenuActivity", album + "");
            Log.i("MenuActivity", artist + "");
            Log.i("MenuActivity", mimeType + "");
            Log.i("MenuActivity", dateAdded + "");
            Log.i("MenuActivity", bucketName + "");
            Log.i("MenuActivity", cachedName + "");
            Log.i("MenuActivity", duration + "");
            Log.i("MenuActivity", cachedName + "");
            Log.i("MenuActivity", width + "");
            Log.i("MenuActivity", height + "");


            // track is rebuilt from the row so the playlist and picture screens receive the store
            // id, path and tags, with its type set to the VIDEO name.
            track = new MediaItem();
            track.setType(MediaType2.VIDEO.name());
            track.setTitle(title);
            track.setArtist(artist);
            track.setAlbum(album);
            track.setId(trackId);
            track.setPath(filePath);

            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setTextColor(ThemeManager.accentColor);
            titleTextView.setText(title);

            // A null or empty MIME type is shown as "?" so the type line never ends with no value.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "?";
            }

            TextView ml = (TextView) findViewById(R.id.mimeType);
            // Each detail line is HTML made of a bold label from boldLabelTrailing, two spaces and
            // the value; the same string is shown and appended to buffer with <br>, so buffer ends
            // up as type, date, size, then resolution or category.
            String s = FileUtils.boldLabelTrailing(getString(R.string.type)) + "  " + mimeType;
            ml.setText(Html.fromHtml(s));
            buffer.append(s).append("<br>");

            TextView dtl = (TextView) findViewById(R.id.date_added);
            s = FileUtils.boldLabelTrailing(getString(R.string.date_added)) + "  " + FileUtils.formatDate(dateAdded, "yyyy-MM-dd");
            dtl.setText(Html.fromHtml(s));
            buffer.append(s).append("<br>");

            TextView sl = (TextView) findViewById(R.id.size);

            s = FileUtils.boldLabelTrailing(getString(R.string.size)) + "  " + FileUtils.formatFileSize(size);
            sl.setText(Html.fromHtml(s));
            buffer.append(s).append("<br>");

            ImageView image = (ImageView) findViewById(R.id.image);

            // Tapping the thumbnail opens the picture screen with track and the VIDEO type.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MenuVideoActivity.this, PictureActivity.class)
                            .putExtra("EXTRA_TRACK", track)
                            .putExtra("EXTRA_TYPE", MediaType2.VIDEO));
                }
            });

            imageLoader.loadThumbnail(filePath, image);

            // Runs before the cursor is closed because it reads WIDTH and HEIGHT from the same
            // row.
            showResolution(cursor);

            cursor.close();


        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Adds the last detail line: on Jelly Bean and later the frame size, for example "1920 x 1080"
     * from WIDTH 1920 and HEIGHT 1080; on earlier versions those columns are not read and the
     * bucket name is shown under the category label instead. The TargetApi mark matches the
     * runtime check inside.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showResolution(Cursor c) {
        TextView dl = (TextView) findViewById(R.id.resolution);
        String s;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            height = c.getLong(c.getColumnIndex(MediaStore.Video.Media.HEIGHT));
            width = c.getLong(c.getColumnIndex(MediaStore.Video.Media.WIDTH));
            s = FileUtils.boldLabelTrailing(getString(R.string.resolution)) + "  " + width + " x " + height;
        } else {
            s = FileUtils.boldLabelTrailing(getString(R.string.category)) + "  " + bucketName;
        }

        dl.setText(Html.fromHtml(s));
        buffer.append(s).append("<br>");
    }

    /**
     * Shares a file: URI of the DATA path; if the row was missing or no app can take the intent, a
     * toast is shown instead of an empty chooser.
     */
    private void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = filePath == null ? null : Uri.fromFile(new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (uri != null && FileUtils.canHandleIntent(this, shareIntent)) {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video)));
        } else {
            Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mediaType = MediaType2.VIDEO;

        setContentView(R.layout.activity_menu_video_image);

        super.onCreate(savedInstanceState);


        closeText = (TextView) findViewById(R.id.close);
        shareText = (TextView) findViewById(R.id.share);
        renameText = (TextView) findViewById(R.id.rename);
        deleteText = (TextView) findViewById(R.id.delete);
        addToFavoriteText = (TextView) findViewById(R.id.addToFavorite);
        removeFavoriteText = (TextView) findViewById(R.id.removeFavorite);
        removeFavoriteSeparator = findViewById(R.id.removeFavoriteSep);
        addToFavoriteSeparator = findViewById(R.id.addToFavoriteSep);

        // Fills track, title, filePath and buffer, which every click action below reads.
        loadVideoInfo();

        // A video that is a favorite, or that the app reports as active, offers removal; any other
        // video offers adding. In both cases exactly one favorite row and its separator stay
        // visible.
        if (!isFavorite && !MyApp.getInstance().hasActiveItem(trackId)) {
            removeFavoriteSeparator.setVisibility(View.GONE);
            removeFavoriteText.setVisibility(View.GONE);
        } else {
            addToFavoriteText.setVisibility(View.GONE);
            addToFavoriteSeparator.setVisibility(View.GONE);
        }

        addToFavoriteText.setOnClickListener(this);
        removeFavoriteText.setOnClickListener(this);
        renameText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        closeText.setOnClickListener(this);

        closeText.setTextColor(ThemeManager.accentColor);


        findViewById(R.id.open).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Add, remove and close break out of the switch to reach finish(); every other case
        // returns, so the sheet stays open while that action runs.
        switch (v.getId()) {
            case R.id.addToFavorite:
                // Adding goes through the playlist chooser with track, and this sheet closes as
                // the chooser opens.
                startActivity(new Intent(this, MoveToPlaylistActivity.class)
                        .putExtra("EXTRA_TRACK", track));
                break;

            case R.id.close:
                break;

            case R.id.removeFavorite:
                // Removes trackId from playlistName under the VIDEO type name, then the sheet
                // closes.
                MediaDbUtils.removeFavorite(this, trackId, playlistName, MediaType2.VIDEO.name());
                break;
            case R.id.rename:
                showRenameDialog(title, filePath);
                return;

            case R.id.delete:
                confirmDelete(title, filePath);
                return;

            case R.id.open:
                openFileLocation(filePath);
                return;

            case R.id.info:
                // buffer holds the HTML lines built in loadVideoInfo and showResolution; it stays
                // empty of video details when no row was found.
                showFileDetails(title, filePath, buffer.toString());
                return;

            case R.id.share:
                shareVideo();
                return;

            default:
                // Clicks from any other view return without closing the sheet.
                return;
        }

        finish();

    }
}

/*
 * A detail-and-action menu for one media-store file, built on inherited state (trackId, mediaType,
 * track, imageLoader) and helpers. onCreate takes the list type from the intent, sets the layout
 * before super.onCreate, then looks the file up in the external Files table by _ID. It fills the
 * type, date and size lines and builds a MediaItem in track. Share and the album page are handled
 * here; every other row goes to onItemAction with the title and path read from the row.
 */
package telrovia.telrovia.submenu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import telrovia.telrovia.R;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.model.MediaType2;

/**
 * Actions for one file of the media store (any type); trackId holds its Files _ID and
 * mediaType the list's type from EXTRA_TYPE. An image also offers its album page.
 */
public class MenuFileActivity extends FileActionActivity implements View.OnClickListener {
    /**
     * The title, path and MIME type are filled by loadFileInfo and stay null when no row matches
     * trackId.
     */
    private String title;
    private String filePath;
    private String mimeType;

    private void loadFileInfo() {
        String[] projection = {MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED};
        // The _ID is passed as a bound selection argument.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                MediaStore.Files.FileColumns._ID + " = ?", new String[]{trackId}, null);
        // With no cursor, nothing is filled and the menu keeps its bare layout.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // Column indexes follow the projection order: 0 title, 1 data path, 2 MIME type, 3
            // size, 4 date added.
            title = cursor.getString(0);
            filePath = cursor.getString(1);
            mimeType = cursor.getString(2);
            long size = cursor.getLong(3);
            long dateAdded = cursor.getLong(4);

            track = new MediaItem();
            // The type is stored as the enum's name string.
            track.setType(mediaType.name());
            track.setTitle(title);
            track.setId(trackId);
            track.setPath(filePath);
            track.setMimeType(mimeType);

            ((TextView) findViewById(R.id.title)).setText(title);
            showLine(R.id.mimeType, FileUtils.boldLabelTrailing(getString(R.string.type)) + "  "
                    + (TextUtils.isEmpty(mimeType) ? "?" : mimeType));
            showLine(R.id.date_added, FileUtils.boldLabelTrailing(getString(R.string.date_added)) + "  "
                    + FileUtils.formatDate(dateAdded, "yyyy-MM-dd"));
            showLine(R.id.size, FileUtils.boldLabelTrailing(getString(R.string.size)) + "  " + FileUtils.formatFileSize(size));

            imageLoader.loadThumbnail(filePath, (ImageView) findViewById(R.id.image));
        }
        cursor.close();
    }

    private boolean isImage() {
        // Either test is enough: a PHOTO list, or a MIME type such as "image/jpeg" in an ALL_TYPES
        // list, shows the album row.
        return mediaType == MediaType2.PHOTO || (mimeType != null && mimeType.startsWith("image/"));
    }

    private void shareFile() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        // The chooser opens only when canHandleIntent reports a receiver; otherwise a toast says
        // sharing is not possible.
        if (FileUtils.canHandleIntent(this, shareIntent)) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } else {
            Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The album page of an image is its bucket: the bucket id and name travel as album id and album,
     * and the image's id as the item's id, which a bookmark of the page keeps to find it again.
     */
    private void openImageAlbum() {
        // The same _ID is looked up in the Images table to get the image's bucket.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media._ID + " = ?", new String[]{trackId}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaItem album = new MediaItem();
            album.setId(trackId);
            album.setAlbumId(cursor.getString(0));
            album.setAlbum(cursor.getString(1));
            // The bucket display name serves as both the album and the page name.
            album.setName(cursor.getString(1));
            openNewWindow(MediaType.IMAGES_ALBUM, album);
            // The menu closes only when the bucket was found; otherwise it stays open.
            finish();
        }
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing or non-MediaType2 extra leaves null, which falls back to ALL_TYPES.
        mediaType = (MediaType2) getIntent().getSerializableExtra("EXTRA_TYPE");
        if (mediaType == null) {
            mediaType = MediaType2.ALL_TYPES;
        }
        // The layout is in place before super.onCreate runs.
        setContentView(R.layout.activity_menu_video_image);
        super.onCreate(savedInstanceState);

        loadFileInfo();
        // Files have no resolution line in this menu, so the row is always hidden.
        findViewById(R.id.resolution).setVisibility(View.GONE);
        if (isImage()) {
            findViewById(R.id.album).setVisibility(View.VISIBLE);
        }

        showFavoriteRow();

        // The album row gets a listener even when it stays hidden.
        int[] rows = {R.id.open, R.id.info, R.id.share, R.id.rename, R.id.delete, R.id.addToFavorite,
                R.id.removeFavorite, R.id.album, R.id.close};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                shareFile();
                break;
            case R.id.album:
                openImageAlbum();
                break;
            default:
                // Open, info, rename, delete, the favorite rows and close all go to the inherited
                // handler with the loaded title and path.
                onItemAction(v.getId(), title, filePath);
        }
    }
}

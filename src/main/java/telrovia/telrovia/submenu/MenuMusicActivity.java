/*
 * A detail-and-action menu for one song, built on inherited state and helpers. onCreate fixes the
 * type to MUSIC, sets the layout, then reads the audio row by _ID through PlaybackState.readTrack
 * into track and the text fields. If the row is gone, it finishes before any row is wired. It
 * shows the tags, size and date, with album art that opens PictureActivity when tapped. Edit tags
 * writes through MediaDbUtils.updateMediaMetadata; the artist, album and genre rows open pages and
 * close the menu; the remaining rows go to onItemAction.
 */
package telrovia.telrovia.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import telrovia.telrovia.R;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.image.PictureActivity;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.player_music.PlaybackState;

/**
 * Actions for one song of the media store; trackId holds its audio _ID.
 */
public class MenuMusicActivity extends FileActionActivity implements View.OnClickListener {
    /**
     * These are copied from track in loadTrackInfo and set only when the row exists.
     */
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String filePath;

    /**
     * Fills track and the detail lines from the audio row; track stays null when the row is gone.
     */
    private void loadTrackInfo() {
        // A null projection returns every column, since readTrack and the size and date lookups
        // below read by column name.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media._ID + " = ?", new String[]{"" + trackId}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            track = PlaybackState.readTrack(cursor);
            title = track.getTitle();
            artist = track.getArtist();
            album = track.getAlbum();
            genre = track.getGenre();
            filePath = track.getPath();
            // Columns are found by name because a null projection fixes no order.
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setTextColor(ThemeManager.accentColor);
            titleView.setText(title);

            // A null artist, album or genre shows only the bold label.
            showLine(R.id.artist, FileUtils.boldLabel(getString(R.string.artist)) + (artist == null ? "" : artist));
            showLine(R.id.album, FileUtils.boldLabel(getString(R.string.album)) + (album == null ? "" : album));
            showLine(R.id.genre, FileUtils.boldLabel(getString(R.string.genre)) + (genre == null ? "" : genre));
            showLine(R.id.duration, FileUtils.boldLabel(getString(R.string.duration))
                    + FileUtils.formatTimeString(track.getDuration()));
            showLine(R.id.size, FileUtils.boldLabelTrailing(getString(R.string.size)) + "  " + FileUtils.formatFileSize(size));
            showLine(R.id.date_added, FileUtils.boldLabelTrailing(getString(R.string.date_added)) + "  "
                    + FileUtils.formatDate(dateAdded, "yyyy-MM-dd"));

            ImageView image = (ImageView) findViewById(R.id.image);
            // Art is looked up by artist and album id; tapping it sends the whole track to
            // PictureActivity with the MUSIC type.
            imageLoader.loadAlbumArt(artist, track.getAlbumId(), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MenuMusicActivity.this, PictureActivity.class)
                            .putExtra("EXTRA_TRACK", track)
                            .putExtra("EXTRA_TYPE", MediaType2.MUSIC));
                }
            });
        }
        cursor.close();
    }

    /**
     * Title, artist and album, and the file name, which follows the title while the box is ticked.
     */
    private void showEditTagsDialog() {
        // The original file name is used both to prefill the field and, on OK, to tell whether a
        // rename is needed.
        final String oldFileName = FileUtils.getFileNameWithoutExtension(filePath);
        final Activity activity = this;

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_tags, null);
        final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
        final EditText artistEdit = (EditText) view.findViewById(R.id.artistEdit);
        final EditText albumEdit = (EditText) view.findViewById(R.id.albumEdit);
        final EditText fileNameEdit = (EditText) view.findViewById(R.id.fileNameEdit);
        final CheckBox fileNameCheckbox = (CheckBox) view.findViewById(R.id.fileNameCheckbox);

        titleEdit.setText(title);
        artistEdit.setText(artist);
        albumEdit.setText(album);
        fileNameEdit.setText(oldFileName);
        // The tick box's last state is saved under "CHECKBOX_FILENAME" and starts unticked.
        boolean followTitle = FileUtils.getBoolPref(this, "CHECKBOX_FILENAME", false);
        fileNameCheckbox.setChecked(followTitle);
        // While the file name follows the title it cannot be edited by hand.
        fileNameEdit.setEnabled(!followTitle);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While ticked, every change copies the whole title into the file name field.
                if (fileNameCheckbox.isChecked()) {
                    fileNameEdit.setText(s);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
        fileNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fileNameEdit.setEnabled(!isChecked);
                // Ticking copies the current title; unticking restores the original file name, not
                // the last followed title.
                fileNameEdit.setText(isChecked ? titleEdit.getText().toString() : oldFileName);
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.edit_tags);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The tick state is saved on OK before validation, so it is kept even when the
                // edit is refused.
                FileUtils.putBoolPref(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
                String newTitle = titleEdit.getText().toString().trim();
                String fileName = fileNameEdit.getText().toString().trim();
                // Both the trimmed title and the trimmed file name are required; otherwise a toast
                // shows and the dialog closes without writing.
                if (TextUtils.isEmpty(newTitle) || TextUtils.isEmpty(fileName)) {
                    Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: an original name "track01" with the box ticked and title "Intro" gives
                // fileName "Intro", so isRename is true; leaving the name untouched gives false.
                boolean isRename = !fileName.equals(oldFileName);
                // Artist and album are passed trimmed. A true result closes the menu; false shows
                // a toast and keeps it open.
                if (MediaDbUtils.updateMediaMetadata(activity, mediaType, trackId, newTitle, fileName, filePath,
                        isRename, artistEdit.getText().toString().trim(), albumEdit.getText().toString().trim())) {
                    finish();
                } else {
                    Toast.makeText(activity, R.string.cannot_edit_tags, Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog; the menu stays.
                dialog.cancel();
            }
        });
        alert.setView(view).create().show();
    }

    /**
     * Opens the artist, album or genre page. The page's name goes into the item's name, which is
     * what a bookmark of that page stores and checks; a song without a genre gives "", not its
     * title, which getName would stand in for null.
     */
    private void openPage(MediaType page, String name) {
        track.setName(name == null ? "" : name);
        openNewWindow(page, track);
    }

    /**
     * The content is set before super.onCreate, which looks up the moveFavorite row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The type is fixed to MUSIC; no EXTRA_TYPE is read here.
        mediaType = MediaType2.MUSIC;

        setContentView(R.layout.activity_menu_music);

        super.onCreate(savedInstanceState);

        loadTrackInfo();
        // Every later action uses track, so without a row the menu closes before any listener is
        // set.
        if (track == null) {
            finish();
            return;
        }

        showFavoriteRow();

        TextView closeText = (TextView) findViewById(R.id.close);
        closeText.setTextColor(ThemeManager.accentColor);

        // The rows are wired only after track is known to be loaded.
        int[] actions = {R.id.close, R.id.info, R.id.open, R.id.rename, R.id.editTags, R.id.delete,
                R.id.addToFavorite, R.id.removeFavorite, R.id.goArtist, R.id.goAlbum, R.id.goGenre};
        for (int id : actions) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The pages close the menu; edit tags keeps it for its dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goArtist:
                openPage(MediaType.MEDIA_ARTIST, artist);
                break;

            case R.id.goAlbum:
                openPage(MediaType.MEDIA_ALBUM, album);
                break;

            case R.id.goGenre:
                openPage(MediaType.MEDIA_GENRE, genre);
                break;

            case R.id.editTags:
                showEditTagsDialog();
                return;

            default:
                // Delegated actions return here without closing the menu themselves.
                onItemAction(v.getId(), title, filePath);
                return;
        }
        finish();
    }
}

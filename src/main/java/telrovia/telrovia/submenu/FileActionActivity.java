/*
 * Base activity for a media item's action menu. onCreate reads the track id, favorite flag and
 * playlist name from the launching intent, and shows the move-favorite row only for favorites. Row
 * taps go through onItemAction to the add or remove favorite, rename, delete, open-folder and
 * details handlers. The handlers read track and mediaType, which this class never assigns, so they
 * must be set before any row is tapped. showLine fills the shared buffer, and the info row passes
 * that text in as the head of the details dialog.
 */
package telrovia.telrovia.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.base.NewWindowActivity;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.layout.MoveToOtherPlaylistActivity;
import telrovia.telrovia.layout.MoveToPlaylistActivity;

/**
 * Holds the per-item state that every handler below reads. Its members are protected so that code
 * extending it can fill them.
 */
public class FileActionActivity extends Activity {
	
	/**
	 * Set in onCreate and used by showFavoriteRow to ask whether the item is active.
	 */
	protected MyApp app;
	/**
	 * Both come from intent extras and may be null; playlistName is used only when removing a
	 * favorite.
	 */
	protected String trackId, playlistName;
	/**
	 * Sent as EXTRA_TRACK to the playlist screens; it must be assigned before those rows are used.
	 */
	protected MediaItem track;
	/**
	 * Selects the metadata path in showFileDetails and is passed to delete and rename; removing a
	 * favorite calls name() on it, so it must not be null then.
	 */
	protected MediaType2 mediaType;
	protected boolean isFavorite;
	/**
	 * Gathers HTML lines from showLine, each ending in a break tag; the info row passes its text
	 * on as the opening part of the details dialog.
	 */
	protected StringBuilder buffer = new StringBuilder();
	/**
	 * Looked up in onCreate; the row and its separator are made visible only when the item is a
	 * favorite.
	 */
	private TextView moveFavoriteView;
	private View moveFavoriteSeparator;
	/**
	 * Taken from the application in onCreate.
	 */
	protected ImageLoader imageLoader;

	/** Open current file location */
	protected void openFileLocation(final String filePath) {
		// A null or empty path does nothing and the menu stays open; otherwise the folder opens
		// and the menu closes.
		if (!TextUtils.isEmpty(filePath)) {
			FileUtils.openFolder(this, filePath);
			finish();
		}
	}
	
	/** Dialog for delete file */
	protected void confirmDelete(final String name, final String fileName) {
		// Kept because inside the anonymous listeners "this" refers to the listener, not the
		// activity.
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The trailing space joins title and name, so the message reads "<title> <name> ?" on one
		// line and the file name on the next.
		String title = getString(R.string.dialog_delete_from_media_title) +" ";
		builder.setTitle(title);
		builder.setMessage(title +name+ " ?" +"\n"+ fileName);

		// Positive button
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// True closes the menu and false shows a toast; the return below skips the
					// second toast. If deleteMedia throws, the empty catch falls through to that
					// toast.
					if (MediaDbUtils.deleteMedia(activity, mediaType, trackId, fileName)) {
						finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
					return;
				} catch (Exception e) {
				}
				// Reached only when the delete call threw.
				Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
			}
		});

		// Negative button
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/** Show file details */
	protected void showFileDetails(String name, String filePath, String details) {
		// With a null or empty path no dialog appears.
		if (!TextUtils.isEmpty(filePath)) {
			// This local buffer hides the field, so the field's text is copied in through details
			// and is never changed here.
			StringBuilder buffer = new StringBuilder();
			buffer.append(details);
			File file = new File(filePath);
			String fullPath = file.getAbsolutePath();
			// Audio and video file details
			if (MediaType2.MUSIC == mediaType || MediaType2.VIDEO == mediaType) {
				MediaMetadataRetriever mRetriever = null;
				try {
					mRetriever = new MediaMetadataRetriever();
					// The data source is set from a file descriptor opened here. The stream is
					// closed right after, even when setDataSource fails, so metadata extraction
					// relies on what setDataSource has already read.
					FileInputStream fis = new FileInputStream(file);
					try {
						mRetriever.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					
					// Author, artist, album etc
					String author = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR); // Author
					if (!TextUtils.isEmpty(author)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.author)));
						buffer.append(TextUtils.htmlEncode(author)).append("<br>");
					}
					String artist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST); // Artist
					if (!TextUtils.isEmpty(artist)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.artist)));
						buffer.append(TextUtils.htmlEncode(artist)).append("<br>");
					}
					String album = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM); // Album
					if (!TextUtils.isEmpty(album)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.album)));
						buffer.append(TextUtils.htmlEncode(album)).append("<br>");
					}
					String composer = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER); // Composer
					if (!TextUtils.isEmpty(composer)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.composer)));
						buffer.append(TextUtils.htmlEncode(composer)).append("<br>");
					}
					String trackNumber = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER); // Track number
					if (!TextUtils.isEmpty(trackNumber)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.track_numbers)));
						buffer.append(TextUtils.htmlEncode(trackNumber)).append("<br>");
					}
					String bitrate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE); // Bitrate
					if (!TextUtils.isEmpty(bitrate)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.bitrate)));
						buffer.append(bitrate).append("<br>");
					}
					String discNumber = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER); // Disc number
					if (!TextUtils.isEmpty(discNumber)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.disc_number)));
						buffer.append(TextUtils.htmlEncode(discNumber)).append("<br>");
					}
					String videoWidth = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // Video width
					if (!TextUtils.isEmpty(videoWidth)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.video_width)));
						buffer.append(videoWidth).append("<br>");
					}
					String videoHeight = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // Video height
					if (!TextUtils.isEmpty(videoHeight)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.video_height)));
						buffer.append(videoHeight).append("<br>");
					}
					// The has-audio row always appears. "yes" or "no" in any case becomes the
					// localized word, any other value shows as it is, and a missing value shows as
					// no.
					String hasAudio = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO); // Contains audio
					if (!TextUtils.isEmpty(hasAudio)) {
						if (hasAudio.equalsIgnoreCase("yes")) {
							hasAudio = getString(R.string.yes);
						} else if (hasAudio.equalsIgnoreCase("no")) {
							hasAudio = getString(R.string.no);
						}
						buffer.append(FileUtils.boldLabel(getString(R.string.has_audio)));
						buffer.append(hasAudio);
					} else { // No audio
						buffer.append(FileUtils.boldLabel(getString(R.string.has_audio)));
						buffer.append(getString(R.string.no));
					}
					// One break serves both branches, so both leave the row ended the same way.
					buffer.append("<br>");
					// The same mapping as for audio: the row always appears and a missing value
					// counts as no.
					String hasVideo = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO); // Contains video
					if (!TextUtils.isEmpty(hasVideo)) {
						if (hasVideo.equalsIgnoreCase("yes")) {
							hasVideo = getString(R.string.yes);
						} else if (hasVideo.equalsIgnoreCase("no")) {
							hasVideo = getString(R.string.no);
						}
						buffer.append(FileUtils.boldLabel(getString(R.string.has_video)));
						buffer.append(hasVideo);
					} else { // No video
						buffer.append(FileUtils.boldLabel(getString(R.string.has_video)));
						buffer.append(getString(R.string.no));
					}
					buffer.append("<br>");
					// These permission, date and path rows repeat word for word in all three
					// branches, so a change to one must be copied to the others.
					String mCanRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_read)));
					buffer.append(mCanRead).append("<br>");
					String mCanWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_write)));
					buffer.append(mCanWrite).append("<br>");
					String mCanExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_execute)));
					buffer.append(mCanExecute).append("<br>");
					// File.lastModified gives 0 for a file it cannot stat, and that shows as the
					// start of the epoch.
					Date lastModDate = new Date(file.lastModified());
					// The pattern gives the day without padding, a short month name, a four-digit
					// year and 24-hour time in parentheses, in the device locale.
					SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
					buffer.append(FileUtils.boldLabel(getString(R.string.modified)));
					buffer.append(formatter.format(lastModDate)).append("<br>");
					if (!TextUtils.isEmpty(fullPath)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.fullPath)));
						buffer.append(fullPath).append("<br>");
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					// Concatenating with an empty string turns a null name into the text "null"
					// rather than passing null to setTitle.
					alert.setTitle(name +"");
					alert.setMessage(Html.fromHtml(buffer.toString()));
					alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				} catch (Exception e) {
					// The local buffer may already hold the tag rows appended before the failure;
					// the fallback adds the plain rows after them instead of starting over.
					e.printStackTrace();
					// Metadata not readable: show the plain file details
					String mCanRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_read)));
					buffer.append(mCanRead).append("<br>");
					String mCanWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_write)));
					buffer.append(mCanWrite).append("<br>");
					String mCanExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
					buffer.append(FileUtils.boldLabel(getString(R.string.can_execute)));
					buffer.append(mCanExecute).append("<br>");
					Date lastModDate = new Date(file.lastModified());
					SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
					buffer.append(FileUtils.boldLabel(getString(R.string.modified)));
					buffer.append(formatter.format(lastModDate)).append("<br>");
					if (!TextUtils.isEmpty(fullPath)) {
						buffer.append(FileUtils.boldLabel(getString(R.string.fullPath)));
						buffer.append(fullPath).append("<br>");
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(name +"");
					alert.setMessage(Html.fromHtml(buffer.toString()));
					alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				} finally {
					// Runs after either branch and releases the retriever whether the dialog was
					// shown or the fallback ran. A failing release is only logged.
					if (mRetriever != null) {
						try {
							mRetriever.release();
							Log.i("mRetriever", "mRetriever release()");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Log.i("mRetriever", "mRetriever is null");
					}
				}
			} else { // File details
				// The branch for types other than music and video; no retriever is created here.
				String mCanRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
				buffer.append(FileUtils.boldLabel(getString(R.string.can_read)));
				buffer.append(mCanRead).append("<br>");
				String mCanWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
				buffer.append(FileUtils.boldLabel(getString(R.string.can_write)));
				buffer.append(mCanWrite).append("<br>");
				String mCanExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
				buffer.append(FileUtils.boldLabel(getString(R.string.can_execute)));
				buffer.append(mCanExecute).append("<br>");
				Date lastModDate = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				buffer.append(FileUtils.boldLabel(getString(R.string.modified)));
				buffer.append(formatter.format(lastModDate)).append("<br>");
				if (!TextUtils.isEmpty(fullPath)) {
					buffer.append(FileUtils.boldLabel(getString(R.string.fullPath)));
					buffer.append(fullPath).append("<br>");
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(name +"");
				alert.setMessage(Html.fromHtml(buffer.toString()));
				alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
		}
	}
	
	/** Open in new window */
	protected void openNewWindow(MediaType mediaType, MediaItem track) {
		// The mediaType parameter hides the MediaType2 field, so EXTRA_PAGE gets the value passed
		// in here, not the field.
		Intent intent = new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", track)
				.putExtra("EXTRA_PAGE", mediaType);
		startActivity(intent);
		// This must follow startActivity so that the fades apply to this transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/** Shows one HTML detail line and keeps it for the info dialog. */
	protected void showLine(int viewId, String html) {
		((TextView) findViewById(viewId)).setText(Html.fromHtml(html));
		// The break tag keeps each line separate once the buffer text is rendered in the details
		// dialog; the view itself shows the line without it.
		buffer.append(html).append("<br>");
	}

	/**
	 * Only one of add and remove shows, with its separator: remove for a favorite or an item
	 * active in the app.
	 */
	protected void showFavoriteRow() {
		// For example, with isFavorite false and the item not active, remove and its separator are
		// hidden and add stays visible; with either one true, add is hidden instead.
		if (!isFavorite && !app.hasActiveItem(trackId)) {
			findViewById(R.id.removeFavorite).setVisibility(View.GONE);
			findViewById(R.id.removeFavoriteSep).setVisibility(View.GONE);
		} else {
			findViewById(R.id.addToFavorite).setVisibility(View.GONE);
			findViewById(R.id.addToFavoriteSep).setVisibility(View.GONE);
		}
	}

	/**
	 * The rows every item menu has. Add, remove and close finish the menu; the others keep it
	 * for their own dialog or screen.
	 */
	protected void onItemAction(int id, String name, String filePath) {
		// Unknown ids fall to default and do nothing. The add row finishes right after starting
		// the playlist screen, so the menu does not come back.
		switch (id) {
			case R.id.addToFavorite:
				startActivity(new Intent(this, MoveToPlaylistActivity.class)
						.putExtra("EXTRA_TRACK", track));
				break;
			case R.id.removeFavorite:
				// The media type is passed by its enum name.
				MediaDbUtils.removeFavorite(this, trackId, playlistName, mediaType.name());
				break;
			case R.id.close:
				break;
			case R.id.rename:
				showRenameDialog(name, filePath);
				return;
			case R.id.delete:
				confirmDelete(name, filePath);
				return;
			case R.id.open:
				openFileLocation(filePath);
				return;
			case R.id.info:
				// Passing the field's text puts the lines gathered by showLine at the top of the
				// dialog.
				showFileDetails(name, filePath, buffer.toString());
				return;
			default:
				return;
		}
		finish();
	}
	
	/** Rename media */
	protected void showRenameDialog(String name, String filePath) {
		Log.i("renameMedia()", "");
		// Without its extension, this is the baseline for the isRename check and the text restored
		// when the checkbox is cleared.
		final String oldFileName = FileUtils.getFileNameWithoutExtension(filePath);
		final Activity activity = this;
		
		// Inflate from xml
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_edit_title_filename, null);
		final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
		final EditText fileNameEdit = (EditText) view.findViewById(R.id.fileNameEdit);
		final CheckBox fileNameCheckbox = (CheckBox) view.findViewById(R.id.fileNameCheckbox);
		
		// Previous checkbox state
		boolean isChecked = FileUtils.getBoolPref(this, "CHECKBOX_FILENAME", false);
		// setChecked runs before the listener is attached, so the initial state does not reset
		// fileNameEdit; the field's enabled state is synced to it here.
		fileNameCheckbox.setChecked(isChecked);
		fileNameEdit.setEnabled(!isChecked);
		
		// File name follows the title while the checkbox is checked
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With the box checked, typing "Song" in the title copies "Song" into the disabled
				// file-name field; with it cleared, the title leaves the file name alone.
				boolean isChecked = fileNameCheckbox.isChecked();
				if (isChecked) {
					fileNameEdit.setText(s);
				}
			}
			@Override
			public void afterTextChanged(Editable editable) { }
		});
		
		// Listener
		fileNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileNameEdit.setEnabled(!isChecked);
				if (!isChecked) {
					// Clearing the box restores the original file name and drops any text the
					// title had copied in.
					fileNameEdit.setText(oldFileName);
				}
			}
		});
		
		// Set current name
		try {
			// If the box is checked, this setText fires the watcher and copies the title into the
			// file name. The line that sets oldFileName must come after it, so the field still
			// starts with the old name. A null name throws here, and the empty catch skips the
			// remaining setup.
			titleEdit.setText(name);
			titleEdit.setSelection(name.length());
			fileNameEdit.setText(oldFileName);
			fileNameEdit.setSelection(oldFileName.length());
		} catch (Exception e) {
		}
		
		// Main dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rename);
		
		// Positive button
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Save the state of the checkbox
					FileUtils.putBoolPref(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
					
					// Rename the file
					String newTitle = titleEdit.getText().toString().trim();
					String fileName = fileNameEdit.getText().toString().trim();
					// Compares trimmed text: an old name "song" and a field holding " song " give
					// false, so only the title changes.
					boolean isRename = !fileName.equals(oldFileName);
					// A title or file name that is empty after trimming shows a toast and keeps
					// the dialog's result from reaching renameMedia.
					if (!TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(fileName)) {
						if (MediaDbUtils.renameMedia(activity, mediaType, trackId, newTitle, fileName, filePath, isRename)) {
							finish();
							return;
						}
						Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
					}
					// Skips the toast below on every path that did not throw.
					return;
				} catch (Exception e) {
				}
				// Reached only when something in the try block threw.
				Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
			}
		});
		
		// Negative button
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FileUtils.putBoolPref(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
				dialog.cancel();
			}
		});
		// The view is attached before create, so the inflated fields appear inside the dialog.
		AlertDialog dialog = alert.setView(view).create();
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get file path
		Intent intent = getIntent();
		// trackId is the key passed to MediaDbUtils for delete and rename. It may be null if the
		// caller omits EXTRA_TRACK.
		trackId = intent.getStringExtra("EXTRA_TRACK");
		// Missing means false, which hides the move-favorite row.
		isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		// Instance of application
		app = MyApp.getInstance();
		imageLoader = app.getImageLoader();
		// Move into the favorite playlist
		moveFavoriteView = (TextView) findViewById(R.id.moveFavorite);
		moveFavoriteSeparator = findViewById(R.id.moveFavoriteSep);
		// For a favorite, the row opens the move screen for a result; otherwise both the row and
		// its separator are removed from the layout.
		if (isFavorite) {
			moveFavoriteView.setVisibility(View.VISIBLE);
			moveFavoriteSeparator.setVisibility(View.VISIBLE);
			moveFavoriteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Request code 40: favorite playlist changed
					startActivityForResult(new Intent(FileActionActivity.this, MoveToOtherPlaylistActivity.class)
						.putExtra("EXTRA_TRACK", track), 40);
				}
			});
		} else {
			moveFavoriteView.setVisibility(View.GONE);
			moveFavoriteSeparator.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 40 with RESULT_OK acts: it broadcasts ACTION_UPDATE_MAIN_FAVORITE and
		// closes the menu. Any other result leaves the menu open.
		if (requestCode == 40 && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}
}

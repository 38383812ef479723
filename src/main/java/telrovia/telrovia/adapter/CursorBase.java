package telrovia.telrovia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.util.HashMap;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaSelection;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.submenu.MenuMusicActivity;

/**
 * Base of the media store row adapters. Rows are tagged with Pair(id, path); a long press starts
 * selection mode and taps then select rows, and the selection is what the list's actions act on.
 */
public class CursorBase extends SimpleCursorAdapter implements View.OnClickListener, MediaSelection {
    protected Activity activity;
    private MediaType2 mediaType;
    /**
     * Selected rows, MediaStore id to file path.
     */
    protected HashMap<String, String> selectedItems = new HashMap<>();
    protected boolean isFavorite;
    protected String playlistName;
    private boolean selectionMode;

    /**
     * The cursor is null until the list's loader delivers one through swapCursor.
     */
    public CursorBase(Activity activity, int layout, MediaType2 mediaType, String[] from, int[] to, int flags, boolean favorite, String playlistName) {
        super(activity, layout, null, from, to, flags);
        this.activity = activity;
        this.mediaType = mediaType;
        this.isFavorite = favorite;
        this.playlistName = playlistName;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * The lists let the tap that ends the long press go on to their click handler, and that
     * tap's toggleSelection selects the row.
     */
    public void startSelection(View row) {
        // Only turns selection mode on; no row is selected here.
        selectionMode = true;
    }

    public void toggleSelection(View row) {
        // Rows are tagged Pair(id, path): the id keys the selection and the path is stored as its
        // value.
        Pair<String, String> tag = (Pair<String, String>) row.getTag();
        if (selectedItems.containsKey(tag.first)) {
            selectedItems.remove(tag.first);
        } else {
            selectedItems.put(tag.first, tag.second);
        }
        updateRowState(tag.first, row);
        // Unselecting the last row ends selection mode, so the header's menu button goes back to
        // the section menu.
        if (selectedItems.isEmpty()) {
            selectionMode = false;
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        selectionMode = false;
        // Rebinds the visible rows so they lose their selection marks.
        notifyDataSetChanged();
    }

    public void markSelected(View row) {
        row.setBackgroundColor(ThemeManager.selectedRowColor());
    }

    public void markUnselected(View row) {
        row.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A selected row is marked; otherwise the row of the playing track shows its play marker.
     */
    public void updateRowState(String id, View row) {
        // Rows are recycled, so the play marker is hidden first; otherwise a row that showed it
        // for another item would keep it.
        ImageView playImageView = (ImageView) row.findViewById(R.id.playImageView);
        if (playImageView != null) {
            playImageView.setVisibility(View.GONE);
        }
        // A selected row shows only the selection mark, even when it is the playing track.
        if (selectedItems.containsKey(id)) {
            markSelected(row);
        } else if (MyApp.getInstance().isCurrentTag(id)) {
            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
            }
            row.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            markUnselected(row);
        }
    }

    /**
     * The menu button of a music row, tagged with the track's id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            activity.startActivity(new Intent(activity, MenuMusicActivity.class)
                    .putExtra("EXTRA_TRACK", (String) v.getTag())
                    .putExtra("EXTRA_IS_FAVORITE", isFavorite)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
        }
    }

    @Override
    public MediaType2 getMediaType() {
        return mediaType;
    }

    @Override
    public HashMap<String, String> getSelected() {
        // A copy, so callers can neither change the selection through it nor see it change under
        // them.
        return new HashMap<>(selectedItems);
    }

    @Override
    public boolean isFromFavorite() {
        return isFavorite;
    }

    @Override
    public String getPlaylistName() {
        return playlistName;
    }
}

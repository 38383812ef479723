package telrovia.telrovia.model;

import java.util.HashMap;

/**
 * The items a list has selected, as the remove and move actions need them.
 */
public interface MediaSelection {

    MediaType2 getMediaType();

    /** MediaStore _ID of each selected item mapped to its file path. */
    HashMap<String, String> getSelected();

    boolean isFromFavorite();

    /** The favorite playlist the list shows; null or empty for all of them. */
    String getPlaylistName();
}

/*
 * Narrows the song list to one genre, or to rows whose genre is null or empty, by setting the
 * inherited selection after the base onCreate runs.
 */
package telrovia.telrovia.music;

import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The songs of one genre; an empty genre lists the songs that have none.
 */
public class TagSongsFragment extends BaseMusicListFragment2 {

    public static TagSongsFragment withQuery(String genre) {
        TagSongsFragment fragment = new TagSongsFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_GENRE", genre);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String genre = getArguments().getString("EXTRA_GENRE");
        if (!TextUtils.isEmpty(genre)) {
            selection = MediaStore.Audio.AudioColumns.GENRE + " = ?";
            selectionArgs = new String[]{genre};
        } else {
            // Both tests are needed because a row with no genre may hold null or empty text; this
            // selection takes no arguments.
            selection = MediaStore.Audio.AudioColumns.GENRE + " IS NULL OR " + MediaStore.Audio.AudioColumns.GENRE + " = ''";
            selectionArgs = null;
        }
    }
}

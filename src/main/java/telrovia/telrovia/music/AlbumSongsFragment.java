package telrovia.telrovia.music;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The songs of one album, picked by album id, or by name when no id is known.
 */
public class AlbumSongsFragment extends BaseMusicListFragment2 {

    /**
     * Either argument may be null. A null or empty id makes the album name pick the songs.
     */
    public static AlbumSongsFragment newInstance(String albumId, String album) {
        AlbumSongsFragment fragment = new AlbumSongsFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_ALBUM_ID", albumId);
        args.putString("EXTRA_ALBUM", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Runs after super.onCreate and before onCreateView, where the loader reads selection. It
        // replaces the music-only default, so non-music audio of the album shows too.
        selectByIdOrName(MediaStore.Audio.Media.ALBUM_ID, args.getString("EXTRA_ALBUM_ID"),
                MediaStore.Audio.Media.ALBUM, args.getString("EXTRA_ALBUM"));
    }
}

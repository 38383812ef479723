package telrovia.telrovia.music;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The songs of one artist, picked by artist id, or by name when no id is known.
 */
public class ArtistSongsFragment extends BaseMusicListFragment2 {

    /**
     * Either argument may be null. A null or empty id makes the artist name pick the songs.
     */
    public static ArtistSongsFragment newInstance(String artistId, String artist) {
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_ARTIST_ID", artistId);
        args.putString("EXTRA_ARTIST", artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Runs before onCreateView, where the loader reads selection. It replaces the music-only
        // default filter.
        selectByIdOrName(MediaStore.Audio.Media.ARTIST_ID, args.getString("EXTRA_ARTIST_ID"),
                MediaStore.Audio.Media.ARTIST, args.getString("EXTRA_ARTIST"));
    }
}

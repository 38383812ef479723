package telrovia.telrovia.music;

import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The songs of one album, picked by album id, or by name when no id is known.
 */
public class AlbumSongsFragment extends BaseMusicListFragment2 {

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
        String albumId = args.getString("EXTRA_ALBUM_ID");
        if (!TextUtils.isEmpty(albumId)) {
            selection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
            selectionArgs = new String[]{albumId};
        } else {
            selection = MediaStore.Audio.Media.ALBUM + " = ?";
            selectionArgs = new String[]{"" + args.getString("EXTRA_ALBUM")};
        }
    }
}

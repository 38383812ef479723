/*
 * Lists the device audio items whose MediaStore ids are passed in, newest first. newInstance
 * stores the id list in the arguments, onCreate copies it into mediaIds, and createLoader builds
 * its query from it. When destroyed, the fragment broadcasts so the folders screen goes back to
 * its spinner header.
 */
package telrovia.telrovia.folders;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import telrovia.telrovia.music.BaseMusicListFragment2;

public class AudioListFragment extends BaseMusicListFragment2 {

    /**
     * Text placed as-is inside the SQL IN clause, so "3,7" gives "_id IN (3,7)". It is read from
     * the arguments in onCreate.
     */
    private String mediaIds;

    public static AudioListFragment newInstance(String ids) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDEX", ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        String selection = MediaStore.Audio.Media._ID + " IN (" + mediaIds  + ")";
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mediaIds = args.getString("EXTRA_INDEX");
        }
    }

    @Override
    public void onDestroy() {
        // setAction replaces the constructor's action, so only
        // telrovia.telrovia.ACTION_MAIN_FOLDERS is sent, which MainFoldersFragment handles by
        // showing its spinner again.
        Intent intent = new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_MAIN_FOLDERS");
        intent.putExtra("title", "");
        getActivity().sendBroadcast(intent);
        super.onDestroy();
    }
}

/*
 * Lists the device videos whose MediaStore ids are passed in, newest first, reusing the video list
 * base class of the same simple name. The id list goes into the arguments in newInstance, onCreate
 * copies it into mediaIds, and createLoader queries with it. When destroyed, the fragment
 * broadcasts so the folders screen shows its spinner again.
 */
package telrovia.telrovia.folders;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class VideoListFragment extends telrovia.telrovia.videolist.VideoListFragment {

    /**
     * Inserted as-is into the IN clause, so "4,9" gives "_id IN (4,9)".
     */
    private String mediaIds;

    public static VideoListFragment newInstance(String ids) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDEX", ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        String selection = MediaStore.Video.Media._ID + " IN (" + mediaIds + ")";
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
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
        // The later setAction replaces the first action, so only
        // telrovia.telrovia.ACTION_MAIN_FOLDERS reaches the receivers.
        Intent intent = new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("telrovia.telrovia.ACTION_MAIN_FOLDERS");
        intent.putExtra("title", "");
        getActivity().sendBroadcast(intent);
        super.onDestroy();
    }
}

/*
 * Image list for one folder: newInstance stores a comma separated id string, onCreate reads it
 * back, and createLoader queries the external images table for those ids, newest first.
 */
package telrovia.telrovia.folders;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import telrovia.telrovia.image.PlaylistImagesFragment;

public class FolderImagesFragment extends PlaylistImagesFragment {
    private String imageIds;

    public static FolderImagesFragment newInstance(String ids) {
        FolderImagesFragment fragment = new FolderImagesFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDEX", ids);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The ids go straight into the SQL text, so they must be a comma separated list of numbers
        // such as "12,57,90".
        String where = MediaStore.MediaColumns._ID + " IN (" + imageIds + ")";
        return new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where,
                null, "date_added DESC");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            imageIds = args.getString("EXTRA_INDEX");
        }
    }

    @Override
    public void onDestroy() {
        // setAction replaces the action given to the constructor, so this goes out as
        // ACTION_MAIN_FOLDERS with an empty title when the folder view is left.
        getActivity().sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS")
                .setAction("telrovia.telrovia.ACTION_MAIN_FOLDERS")
                .putExtra("title", ""));
        super.onDestroy();
    }
}

package telrovia.telrovia.folders;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import telrovia.telrovia.files.FilesFragment;

/**
 * Shows the files of one folder, given as a comma separated list of media ids.
 */
public class FolderFilesFragment extends FilesFragment {
    private String fileIds;

    public static FolderFilesFragment newInstance(String ids) {
        FolderFilesFragment fragment = new FolderFilesFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDEX", ids);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The ids are placed directly into the SQL text, so they must be a comma separated list of
        // numbers; an empty list gives "IN ()". Rows without a mime type are left out.
        String where = MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL" +
                " AND " + MediaStore.MediaColumns._ID + " IN (" + fileIds + ")";
        return new CursorLoader(getActivity(),
                MediaStore.Files.getContentUri("external"), null, where,
                null, "date_added DESC");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            fileIds = args.getString("EXTRA_INDEX");
        }
    }

    @Override
    public void onDestroy() {
        // Tells the main screen to go back to the folder list with an empty title.
        getActivity().sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS")
                .setAction("telrovia.telrovia.ACTION_MAIN_FOLDERS")
                .putExtra("title", ""));
        super.onDestroy();
    }
}

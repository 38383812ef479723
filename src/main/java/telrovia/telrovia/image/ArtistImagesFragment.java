/*
 * Narrows the inherited image list to one bucket. newInstance stores the bucket id and name as
 * arguments, onCreate reads them back, and both the loader query and the title filter add the same
 * bucket condition. The id is matched when it is present; otherwise the display name is.
 */
package telrovia.telrovia.image;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The images of one bucket (image album), for the album page of an image.
 */
public class ArtistImagesFragment extends PlaylistImagesFragment {
    private String bucketId;
    private String bucketName;

    public static ArtistImagesFragment newInstance(String bucketId, String name) {
        ArtistImagesFragment fragment = new ArtistImagesFragment();
        Bundle args = new Bundle();
        // The parent's playlist keys are reused, and onCreate reads the values back from these
        // same keys.
        args.putString("EXTRA_PLAYLIST_ID", bucketId);
        args.putString("EXTRA_PLAYLIST_NAME", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * By the bucket id, or by the bucket name when the id is not known.
     */
    private String bucketSelection() {
        return TextUtils.isEmpty(bucketId) ? MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?"
                : MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
    }

    /**
     * This tests the same emptiness as bucketSelection, so the argument always fits the column
     * that was chosen.
     */
    private String bucketArg() {
        return TextUtils.isEmpty(bucketId) ? bucketName : bucketId;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                bucketSelection(), new String[]{bucketArg()}, getSortOrder());
    }

    @Override
    protected Cursor filterCursor(String text) {
        // The title condition comes first, so the arguments are the LIKE pattern followed by the
        // bucket value.
        return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.TITLE + " LIKE ? AND " + bucketSelection(),
                new String[]{"%" + text + "%", bucketArg()}, getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment lifecycle runs onCreate before onCreateView, so both fields are set before
        // setupList builds the queries.
        if (args != null) {
            bucketId = args.getString("EXTRA_PLAYLIST_ID");
            bucketName = args.getString("EXTRA_PLAYLIST_NAME");
        }
    }
}

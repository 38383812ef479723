package telrovia.telrovia.base;

import android.app.Fragment;

import telrovia.telrovia.R;

/**
 * A list of folders in a header's R.id.conteiner; an opened folder's list takes its place with a
 * back-stack entry, so Back returns to the folders.
 */
public class BaseFolderFragment extends Fragment {

    protected void showFragment(Fragment fragment, String tag) {
        // The tag names both the fragment and its back-stack entry, and
        // BaseFragment.handlesBackPress pops this entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.conteiner, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}

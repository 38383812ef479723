/*
 * Adds a search mode to the view BaseFragment builds. The search button hides the spinner layout
 * and itself, and shows the back button and the search field. The back button reverses that. Every
 * text change goes to filterFolders on the fragment in R.id.conteiner, but only when that fragment
 * is a FoldersFragment. closeSearch lets callers leave search mode through the back button's own
 * listener and reports whether search was open.
 */
package telrovia.telrovia.base;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import telrovia.telrovia.R;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.folders.FoldersFragment;

/**
 * Header with a type spinner that the search button swaps for a search field; the typed text
 * filters the folders shown below, and the back button brings the spinner back.
 */
public abstract class BaseSpinnerFragment extends BaseFragment {
    /**
     * These four views are looked up in onCreateView and stay null until it runs; closeSearch
     * guards against that only on searchField.
     */
    protected View spinnerLayout;
    protected View backButton;
    protected View searchButton;
    protected EditText searchField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from BaseFragment must hold spinnerLayout, backButton, searchButton and
        // searchField, because each one is used below without a null check.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        spinnerLayout = view.findViewById(R.id.spinnerLayout);
        backButton = view.findViewById(R.id.backButton);
        searchButton = view.findViewById(R.id.searchButton);
        searchField = (EditText) view.findViewById(R.id.searchField);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                searchField.setVisibility(View.VISIBLE);
                // Focus moves to the field so typing filters straight away.
                searchField.requestFocus();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also shows every folder again.
                searchField.setText("");
                // The keyboard opened for the focused field is closed before the field is hidden.
                FileUtils.hideKeyboard(getActivity(), searchField);
                searchField.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                spinnerLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The child is looked up again on every keystroke, so whatever fragment holds
                // conteiner at that moment gets the text; any other fragment type is passed over.
                Fragment child = getFragmentManager().findFragmentById(R.id.conteiner);
                if (child instanceof FoldersFragment) {
                    ((FoldersFragment) child).filterFolders(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Search mode starts closed, so after creation only the spinner and the search button
        // show.
        searchField.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected boolean closeSearch() {
        // False means the view was never created or search is not open, which leaves the caller to
        // handle Back its own way.
        if (searchField == null || searchField.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Reusing the back button's listener means leaving search this way also clears the filter
        // and restores the same views.
        backButton.performClick();
        return true;
    }
}

/*
 * Builds the Music section header with a one-entry spinner and puts a full song list below it each
 * time the view is created. showSortDialog offers the video sort names in a single-choice dialog.
 * When a different order is picked, it stores the choice in AppSettings and replaces the list with
 * a fresh one.
 */
package telrovia.telrovia.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import telrovia.telrovia.R;
import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.base.BaseFragment;

/**
 * The Music section: the header with the list of every song below it.
 */
public class MusicFragment extends BaseFragment {

    /**
     * The orders are those of the video list; a new choice rebuilds the song list.
     */
    @Override
    public void showSortDialog() {
        final Activity context = getActivity();
        String[] sortTypes = getResources().getStringArray(R.array.entries_media_sort_video);
        // The dialog's list comes from the shared fragment_list layout and is found by its grid
        // id.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_list, null);
        ListView grid = (ListView) view.findViewById(R.id.grid);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.order_music)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(view).create();
        dialog.show();

        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, sortTypes));
        grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // If the stored position is past the end of the sort names, for example 5 with four
        // entries, no row is checked instead of the call failing.
        if (AppSettings.musicSortPosition < sortTypes.length)
            grid.setItemChecked(AppSettings.musicSortPosition, true);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current order only closes the dialog, so the list is not rebuilt
                // without need.
                if (position != AppSettings.musicSortPosition) {
                    AppSettings.instance.setMusicSortPosition(context, position);
                    replaceFragment(new BaseMusicListFragment2());
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        iconView.setImageResource(R.drawable.ic_song);
        Spinner sectionSpinner = (Spinner) view.findViewById(R.id.spinnerType);
        // The spinner holds only the Music entry, so it shows the section name with no other
        // choice.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.music)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sectionSpinner.setAdapter(adapter);

        // Each call puts in a new song list, so a recreated view starts again from the full song
        // list.
        replaceFragment(new BaseMusicListFragment2());
        return view;
    }
}

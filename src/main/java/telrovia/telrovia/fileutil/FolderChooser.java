/*
 * Each call to chooseDirectory builds and shows a new AlertDialog for one folder. Picking a
 * sub-folder or ".." calls it again with the new path, so moving around makes a chain of dialogs
 * rather than updating one list. OK hands the listener the folder of the dialog it was pressed in,
 * and Cancel only closes that dialog. Sub-folder names are read from the file system when each
 * dialog is built.
 */
package telrovia.telrovia.fileutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrovia.telrovia.R;

/**
 * Directory picker: a dialog titled with the current folder lists its sub-folders; tapping one
 * opens it in a new dialog, ".." goes up and OK hands the current folder to the listener.
 */
public class FolderChooser {

    /**
     * Gets the folder path of the dialog in which OK was pressed.
     */
    public interface OnChosenDirListener {
        void onChosenDir(String chosenDir);
    }

    private final Context context;
    private final OnChosenDirListener listener;

    public FolderChooser(Context context, OnChosenDirListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts at the external storage root. */
    public void chooseDirectory() {
        chooseDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The dir string is used as given for the title and for the listener; only child paths are
     * made absolute.
     */
    public void chooseDirectory(final String dir) {
        final ArrayList<String> subDirs = getSubDirs(dir);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dir);
        builder.setItems(subDirs.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes subDirs, the same list the rows were built from, so the name
                // belongs to the tapped row.
                chooseDirectory(new File(dir, subDirs.get(which)).getAbsolutePath());
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onChosenDir(dir);
            }
        });
        // getParentFile is null at a root, so there the ".." button is left out.
        final File parent = new File(dir).getParentFile();
        if (parent != null) {
            builder.setNeutralButton("..", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chooseDirectory(parent.getAbsolutePath());
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    // Visible sub-folders, sorted by name.
    private static ArrayList<String> getSubDirs(String dir) {
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when dir cannot be listed; the list then stays empty and the dialog
        // shows only its buttons.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) names.add(f.getName());
            }
        }
        // Case is ignored, so Music and music sort next to each other.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}

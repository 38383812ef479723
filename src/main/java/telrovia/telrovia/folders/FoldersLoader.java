/*
 * Builds the folder list for one media kind on a background thread. The returned AsyncTaskLoader
 * queries the MediaStore table for that kind for ids and file paths, groups the rows by parent
 * directory into Folder objects with their ids, paths and summed file sizes, names each folder
 * after its last path segment, and sorts the list by AppSettings.folderSortPosition. The loader
 * has no start logic of its own, so a caller must call forceLoad to run it, as FoldersFragment
 * does.
 */
package telrovia.telrovia.folders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import telrovia.telrovia.app.AppSettings;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaType2;

public class FoldersLoader {
    public static Loader<ArrayList<Folder>> createLoader(final Context context,
                                                         final MediaType2 mediaType) {
        return new AsyncTaskLoader<ArrayList<Folder>>(context) {

            @Override
            public ArrayList<Folder> loadInBackground() {
                // Only _ID and DATA are fetched, and the grouping below uses nothing else.
                String [] proj = null;
                String selection = null;
                String[] selectionArgs = null;
                Uri uri = null;
                Cursor cursor;
                ContentResolver cr = context.getContentResolver();
                // Music, photo and video each query their own external MediaStore table with no
                // selection; ALL_TYPES reads the shared files table instead.
                switch (mediaType) {
                    case MUSIC:
                        proj = new String[]{
                                MediaStore.MediaColumns._ID,
                                MediaStore.MediaColumns.DATA
                        };
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = cr.query(uri, proj, selection, selectionArgs, null);
                        break;
                    case PHOTO:
                        proj = new String[]{
                                MediaStore.MediaColumns._ID,
                                MediaStore.MediaColumns.DATA
                        };
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = cr.query(uri, proj, selection, selectionArgs, null);
                        break;
                    case VIDEO:
                        proj = new String[]{
                                MediaStore.MediaColumns._ID,
                                MediaStore.MediaColumns.DATA
                        };
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = cr.query(uri, proj, selection, selectionArgs, null);
                        break;
                    // The files table holds every file, so the mime type filter keeps only video,
                    // audio and image rows; the three arguments fill the three placeholders in
                    // order.
                    case ALL_TYPES:
                        selectionArgs = new String[]{"video%", "audio%", "image%"};

                        proj = new String[]{
                                MediaStore.MediaColumns._ID,
                                MediaStore.MediaColumns.DATA
                        };
                        selection = "mime_type LIKE ? OR mime_type LIKE ? OR mime_type LIKE ?";
                        uri = MediaStore.Files.getContentUri("external");
                        cursor = cr.query(uri, proj, selection, selectionArgs, null);
                        break;
                    // Any other media kind leaves cursor null, and the loader then returns an
                    // empty list.
                    default:
                        proj = null;
                        selection = null;
                        selectionArgs = null;
                        uri = null;
                        cursor = null;
                        break;
                }
                // Group the media files by their parent folder path
                Map<String, Folder> map = new HashMap<>();
                // moveToFirst is false for an empty result, so an empty table yields an empty
                // folder list.
                if (cursor != null && cursor.moveToFirst()) {
                    String pathName, id, folderPath;
                    do {
                        try {
                            pathName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Example: "/sdcard/DCIM/Camera/a.jpg" gives the key
                            // "/sdcard/DCIM/Camera". A null path, or one without a separator,
                            // throws here and the catch skips the row.
                            folderPath = pathName.substring(0, pathName.lastIndexOf(File.separator));

                            if (map.containsKey(folderPath)) {
                                Folder folder = map.get(folderPath);
                                folder.addItem(id, pathName);

                                // File.length returns 0 for a file that does not exist, so such
                                // rows add nothing to the folder size.
                                long size = new File(pathName).length();
                                folder.addSize(size);
                            } else {
                                Folder folder = new Folder();
                                folder.addItem(id, pathName);

                                long size = new File(pathName).length();
                                folder.addSize(size);

                                map.put(folderPath, folder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                ArrayList<Folder> folders = new ArrayList<>();
                // HashMap iteration order is unspecified, so the list has no defined order until
                // it is sorted below.
                for (Map.Entry<String, Folder> entry : map.entrySet()) {
                    Folder folder = entry.getValue();
                    // Every folder gets the loader's media type, which FoldersFragment uses on tap
                    // to pick the fragment to open.
                    folder.setMediaType(mediaType);

                    String path = entry.getKey();
                    folder.setPath(path);

                    // The name is the text after the last separator, so "/sdcard/DCIM/Camera"
                    // becomes "Camera".
                    String name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
                    folder.setName(name);
                    folders.add(folder);
                }


                // sort folders
                try {
                    Comparator<Folder> comp;
                    // Positions 0 to 7 give name A to Z, name Z to A, shortest name first, longest
                    // name first, date ascending and descending, and total size smallest and
                    // largest first. compareToIgnoreCase puts "alpha" before "Beta". Any other
                    // value keeps the map order.
                    switch (AppSettings.folderSortPosition) {
                        case 0:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return v1.getName().compareToIgnoreCase(v2.getName());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 1:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return v2.getName().compareToIgnoreCase(v1.getName());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 2:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return Integer.valueOf(v1.getName().length()).compareTo(v2.getName().length());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 3:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return Integer.valueOf(v2.getName().length()).compareTo(v1.getName().length());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 4:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return Integer.valueOf(v1.getDate()).compareTo(v2.getDate());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 5:
                            Collections.sort(folders, new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return Integer.valueOf(v2.getDate()).compareTo(v1.getDate());
                                }
                            });
                            break;
                        case 6:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    // Long.compare avoids the overflow that subtracting two large
                                    // sizes could cause.
                                    return Long.compare(v1.getSize(), v2.getSize());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                        case 7:
                            comp = new Comparator<Folder>() {
                                public int compare(Folder v1, Folder v2) {
                                    return Long.compare(v2.getSize(), v1.getSize());
                                }
                            };
                            Collections.sort(folders, comp);
                            break;
                    }
                } catch (Exception e) {
                    // A failure while sorting is logged and the list is returned as it stands.
                    e.printStackTrace();
                }
                return folders;
            }
        };
    }
}

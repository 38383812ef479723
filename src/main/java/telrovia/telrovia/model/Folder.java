package telrovia.telrovia.model;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * One directory's media files of one type, as FoldersLoader groups them: the MediaStore ids with
 * their paths and the total size. Compared by identity.
 */
public class Folder {
    /**
     * Keeps insertion order, so getIds lists ids in the order they were added. Adding an id again
     * replaces its path without moving it.
     */
    private final LinkedHashMap<String, String> items = new LinkedHashMap<>();
    private long size;
    private int date;
    private String name;
    private String path;
    private MediaType2 mediaType;

    public void addItem(String id, String path) {
        items.put(id, path);
    }

    public void addSize(long size) {
        // Accumulates until refresh recomputes the size from disk.
        this.size += size;
    }

    /** Total bytes of the files. */
    public long getSize() {
        return size;
    }

    /** Last change of the directory, in seconds. */
    public int getDate() {
        return date;
    }

    public MediaType2 getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType2 mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // lastModified is in milliseconds and is 0 for a missing file, giving date 0.
        date = (int) (new File(path).lastModified() / 1000);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The ids as a comma list, e.g. "3,7,9", for an "_id IN (...)" selection. */
    public String getIds() {
        return TextUtils.join(",", items.keySet());
    }

    /** Bookmark id: the directory path. */
    public String getId() {
        return path;
    }

    /** Bookmark "other" column: the ids, so a bookmark can reopen the folder's list. */
    public String getOther() {
        return getIds();
    }

    /** Derives the name from the path when it was not set. */
    public void load() {
        if (name == null && path != null) {
            // "/sdcard/Music" gives "Music". A path with no separator is taken whole. A path
            // ending in a separator gives "", which getDisplayName replaces with the path.
            name = path.substring(path.lastIndexOf(File.separator) + 1);
        }
    }

    /** The name, or the path for a folder without one (files at the root). */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? path : name;
    }

    /** Sums the files' sizes again, as they are on disk now. */
    public void refresh() {
        size = 0;
        for (String filePath : items.values()) {
            // A missing file adds 0.
            size += new File(filePath).length();
        }
    }
}

/*
 * Stand-in for the device's media store: Android's MediaProvider behind authority "media" (the
 * android.provider.MediaStore URIs) together with its media scanner. These machines have no
 * device, so the start and the tests register this provider with Robolectric and fill it with
 * scan(folder).
 *
 * One SQLite table `files` with the MediaStore column names holds every scanned file; the URIs
 * the app uses are filters over it, and the app's own selection and sort SQL runs on it as given:
 *   <volume>/file[/id]                 every file
 *   <volume>/audio/media[/id]          media_type 2     <volume>/video/media[/id]   media_type 3
 *   <volume>/images/media[/id]         media_type 1
 *   <volume>/audio/albums[/id]         one row per album_id, with its album_art (cover file)
 * <volume> is "internal" or an external one ("external", "external_primary"). The app sends
 * queries, updates and deletes; it inserts nothing (the scanner does).
 *
 * The scanner reads a file's tags from `media.tsv` in its folder, since the fake media files
 * carry none: a tab-separated file whose first line names the columns. Column `file` (the file
 * name in that folder) is required; the others are optional: title, artist, album, genre,
 * duration (ms), width, height. Empty cells mean "no tag". An image named albumart, cover or
 * folder beside songs is their album's cover.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    /** What the device's media store shows for a missing artist (MediaStore.UNKNOWN_STRING). */
    private static final String UNKNOWN = "<unknown>";
    public static final String TAGS_FILE = "media.tsv";

    private static final int TYPE_NONE = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    private static final int FILES = 1;
    private static final int FILES_ID = 2;
    private static final int AUDIO = 3;
    private static final int AUDIO_ID = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;
    private static final int IMAGES = 7;
    private static final int IMAGES_ID = 8;
    private static final int ALBUMS = 9;
    private static final int ALBUMS_ID = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
    }

    /** The collections a change is announced on, so that every open list reloads. */
    private static final String[] COLLECTIONS = {"file", "audio/media", "video/media",
            "images/media", "audio/albums"};

    private static final String[] TAG_COLUMNS = {"title", "artist", "album", "genre", "duration",
            "width", "height"};
    private static final String[] NUMBER_TAGS = {"duration", "width", "height"};

    /** Names (without extension, lower case) of the cover image the scanner takes as album art. */
    private static final String[] COVER_NAMES = {"albumart", "cover", "folder"};

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[] pairs = {
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
                "oga", "audio/ogg", "opus", "audio/ogg", "flac", "audio/flac", "wav", "audio/x-wav",
                "wma", "audio/x-ms-wma", "amr", "audio/amr", "mid", "audio/midi", "midi", "audio/midi",
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime",
                "wmv", "video/x-ms-wmv", "flv", "video/x-flv", "ts", "video/mp2ts",
                "mpg", "video/mpeg", "mpeg", "video/mpeg",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/x-ms-bmp", "webp", "image/webp", "heic", "image/heic",
                "txt", "text/plain", "html", "text/html", "htm", "text/html", "xml", "text/xml",
                "pdf", "application/pdf", "zip", "application/zip",
                "apk", "application/vnd.android.package-archive", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so its rows last only as long as this provider, unlike the
        // device's media store, which keeps its database on storage.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER,"
                + " media_type INTEGER NOT NULL DEFAULT 0, volume_name TEXT NOT NULL,"
                + " bucket_id INTEGER, bucket_display_name TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, genre TEXT, duration INTEGER,"
                + " width INTEGER, height INTEGER, resolution TEXT, is_music INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE NOT NULL, album_art TEXT)");
        db.execSQL("CREATE VIEW audio_albums AS SELECT f.album_id AS _id, f.album AS album,"
                + " MIN(f.artist) AS artist, COUNT(*) AS numsongs, a.album_art AS album_art,"
                + " f.volume_name AS volume_name FROM files f JOIN albums a ON a._id = f.album_id"
                + " WHERE f.media_type = 2 GROUP BY f.volume_name, f.album_id");
        return true;
    }

    // ---- the device's media scanner ----

    /**
     * Scans a file or a folder tree as the device's media scanner does: every file (hidden ones
     * and media.tsv aside) is added or brought up to date, rows of files gone from the scanned
     * path are removed. Returns the number of files added or updated.
     */
    public int scan(File path) {
        // The scan is finished before this method returns, unlike the platform's
        // MediaScannerConnection.scanFile, which works in the background and reports through a
        // callback.
        File f = path.getAbsoluteFile();
        int count = 0;
        if (f.isDirectory()) {
            count = scanFolder(f);
            removeMissing(f.getPath() + File.separator);
        } else if (f.isFile()) {
            count = scanFile(f, readTags(f.getParentFile()).get(f.getName())) ? 1 : 0;
        } else {
            removeMissing(f.getPath());
            removeMissing(f.getPath() + File.separator);
        }
        notifyChanged("external", null);
        return count;
    }

    private int scanFolder(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        Arrays.sort(children);
        Map<String, Map<String, String>> tags = readTags(dir);
        int count = 0;
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".") || name.equals(TAGS_FILE)) {
                continue;
            }
            if (child.isDirectory()) {
                count += scanFolder(child);
            } else if (scanFile(child, tags.get(name))) {
                count++;
            }
        }
        return count;
    }

    private boolean scanFile(File file, Map<String, String> tags) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = mimeTypeOf(name);
        int type = mediaTypeOf(mimeType);
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        v.put("title", dot > 0 ? name.substring(0, dot) : name);
        v.put("mime_type", mimeType);
        v.put("media_type", type);
        v.put("_size", file.length());
        // The scanner dates a file it has not seen before by the file's own modification time.
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("volume_name", "external");
        v.put("is_music", type == TYPE_AUDIO ? 1 : 0);
        if (type == TYPE_AUDIO || type == TYPE_VIDEO) {
            v.put("artist", UNKNOWN);
            v.put("album", file.getParentFile().getName());
        }
        if (tags != null) {
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                if (Arrays.asList(NUMBER_TAGS).contains(tag.getKey())) {
                    v.put(tag.getKey(), Long.parseLong(tag.getValue()));
                } else {
                    v.put(tag.getKey(), tag.getValue());
                }
            }
        }
        derive(v);
        Long id = idOf(file.getPath());
        if (id == null) {
            id = db.insertOrThrow("files", null, v);
        } else {
            v.remove("date_added");
            db.update("files", v, "_id = ?", new String[]{String.valueOf(id)});
        }
        if (type == TYPE_AUDIO) {
            File cover = findCover(file.getParentFile());
            if (cover != null) {
                db.execSQL("UPDATE albums SET album_art = ? WHERE album_art IS NULL AND _id ="
                                + " (SELECT album_id FROM files WHERE _id = ?)",
                        new Object[]{cover.getPath(), id});
            }
        }
        return true;
    }

    private static Map<String, Map<String, String>> readTags(File dir) {
        Map<String, Map<String, String>> tags = new HashMap<String, Map<String, String>>();
        File tsv = new File(dir, TAGS_FILE);
        if (!tsv.isFile()) {
            return tags;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(tsv), StandardCharsets.UTF_8))) {
            String header = in.readLine();
            if (header == null) {
                return tags;
            }
            String[] columns = header.split("\t", -1);
            for (String column : columns) {
                if (!column.equals("file") && !Arrays.asList(TAG_COLUMNS).contains(column)) {
                    throw new IllegalArgumentException(tsv + ": unknown column '" + column
                            + "'; known: file, " + String.join(", ", TAG_COLUMNS));
                }
            }
            int fileColumn = Arrays.asList(columns).indexOf("file");
            if (fileColumn < 0) {
                throw new IllegalArgumentException(tsv + ": no column 'file'");
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, String> fileTags = new HashMap<String, String>();
                for (int i = 0; i < columns.length && i < cells.length; i++) {
                    if (i != fileColumn && !cells[i].isEmpty()) {
                        fileTags.put(columns[i], cells[i]);
                    }
                }
                tags.put(cells[fileColumn], fileTags);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + tsv, e);
        }
        return tags;
    }

    private static File findCover(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        Arrays.sort(children);
        for (String cover : COVER_NAMES) {
            for (File child : children) {
                String name = child.getName().toLowerCase(Locale.ROOT);
                int dot = name.lastIndexOf('.');
                if (dot > 0 && name.substring(0, dot).equals(cover)
                        && mediaTypeOf(mimeTypeOf(name)) == TYPE_IMAGE) {
                    return child;
                }
            }
        }
        return null;
    }

    private void removeMissing(String pathOrPrefix) {
        Cursor c = db.rawQuery("SELECT _id, _data FROM files WHERE substr(_data, 1, length(?)) = ?",
                new String[]{pathOrPrefix, pathOrPrefix});
        try {
            while (c.moveToNext()) {
                if (!new File(c.getString(1)).exists()) {
                    db.delete("files", "_id = ?", new String[]{c.getString(0)});
                }
            }
        } finally {
            c.close();
        }
    }

    private Long idOf(String path) {
        Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data = ?", new String[]{path});
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    // ---- ContentProvider ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(match == ALBUMS || match == ALBUMS_ID ? "audio_albums" : "files");
        qb.appendWhere(filter(uri, match));
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert throws here, unlike the device's media store, which accepts new rows.
        throw new UnsupportedOperationException("the app inserts nothing into the media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = writableFilter(uri);
        ContentValues v = new ContentValues(values);
        derive(v);
        int count = db.update("files", v, and(where, selection), selectionArgs);
        if (count > 0) {
            notifyChanged(volumeOf(uri), uri);
        }
        return count;
    }

    /** Deletes rows only; like the app expects, the files stay for the caller to delete. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = writableFilter(uri);
        int count = db.delete("files", and(where, selection), selectionArgs);
        if (count > 0) {
            notifyChanged(volumeOf(uri), uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != FILES_ID && match != AUDIO_ID && match != VIDEO_ID && match != IMAGES_ID) {
            return null;
        }
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---- helpers ----

    private static String volumeOf(Uri uri) {
        return uri.getPathSegments().isEmpty() || !"internal".equals(uri.getPathSegments().get(0))
                ? "external" : "internal";
    }

    /** The rows a URI stands for, as SQL over its table or view. */
    private static String filter(Uri uri, int match) {
        String where = "volume_name = '" + volumeOf(uri) + "'";
        switch (match) {
            case FILES:
            case ALBUMS:
                return where;
            case FILES_ID:
            case ALBUMS_ID:
                return where + " AND _id = " + ContentUris.parseId(uri);
            case AUDIO:
                return where + " AND media_type = " + TYPE_AUDIO;
            case AUDIO_ID:
                return where + " AND media_type = " + TYPE_AUDIO + " AND _id = "
                        + ContentUris.parseId(uri);
            case VIDEO:
                return where + " AND media_type = " + TYPE_VIDEO;
            case VIDEO_ID:
                return where + " AND media_type = " + TYPE_VIDEO + " AND _id = "
                        + ContentUris.parseId(uri);
            case IMAGES:
                return where + " AND media_type = " + TYPE_IMAGE;
            case IMAGES_ID:
                return where + " AND media_type = " + TYPE_IMAGE + " AND _id = "
                        + ContentUris.parseId(uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String writableFilter(Uri uri) {
        int match = MATCHER.match(uri);
        switch (match) {
            case FILES:
            case FILES_ID:
            case AUDIO:
            case AUDIO_ID:
            case VIDEO:
            case VIDEO_ID:
            case IMAGES:
            case IMAGES_ID:
                return filter(uri, match);
            default:
                throw new UnsupportedOperationException("cannot change " + uri);
        }
    }

    private static String and(String where, String selection) {
        return selection == null || selection.trim().isEmpty() ? where
                : where + " AND (" + selection + ")";
    }

    /** Keeps the columns computed from others in step with the values written. */
    private void derive(ContentValues v) {
        String data = v.getAsString("_data");
        if (data != null) {
            File parent = new File(data).getParentFile();
            if (parent != null) {
                v.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
                v.put("bucket_display_name", parent.getName());
            }
            if (!v.containsKey("_display_name")) {
                v.put("_display_name", new File(data).getName());
            }
        }
        if (v.containsKey("artist")) {
            v.put("artist_id", idFor("artists", v.getAsString("artist")));
        }
        if (v.containsKey("album")) {
            v.put("album_id", idFor("albums", v.getAsString("album")));
        }
        Integer width = v.getAsInteger("width");
        Integer height = v.getAsInteger("height");
        if (width != null && height != null) {
            v.put("resolution", width + "x" + height);
        }
    }

    private Long idFor(String table, String name) {
        if (name == null) {
            return null;
        }
        db.execSQL("INSERT OR IGNORE INTO " + table + " (name) VALUES (?)", new Object[]{name});
        Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE name = ?", new String[]{name});
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static int mediaTypeOf(String mimeType) {
        if (mimeType == null) {
            return TYPE_NONE;
        } else if (mimeType.startsWith("audio/")) {
            return TYPE_AUDIO;
        } else if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        return TYPE_NONE;
    }

    private void notifyChanged(String volume, Uri changed) {
        ContentResolver resolver = getContext().getContentResolver();
        for (String collection : COLLECTIONS) {
            resolver.notifyChange(Uri.parse("content://" + AUTHORITY + "/" + volume + "/"
                    + collection), null);
        }
        if (changed != null) {
            resolver.notifyChange(changed, null);
        }
    }
}

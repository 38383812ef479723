/*
 * Exposes a SQLite database of favorites, playlists, search titles and bookmarks to other
 * components through content URIs. A static UriMatcher turns each URI into a code, and delete,
 * insert, query and update each switch on that code to pick a table and, for URIs ending in a
 * numeric segment, to add a row filter. Those four methods open the database through the shared
 * DatabaseHelper, which onCreate must have built first. Writes notify observers of the requested
 * URI (insert only when a row was added), and query registers its cursor on that URI.
 */
package telrovia.telrovia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MyProvider extends ContentProvider{

    /**
     * Base URI that insert uses to build the returned row URI. Its authority equals the one
     * registered with uriMatcher, so returned URIs match on later calls.
     */
    public static final Uri contentUri = Uri.parse("content://telrovia.telrovia.sql.my_provider/");
    public static final Uri playlistUri = Uri.parse("content://telrovia.telrovia.sql.my_provider/table_playlist");
    public static final Uri favoriteUri = Uri.parse("content://telrovia.telrovia.sql.my_provider/table_favorite");
    /**
     * Assigned in the static block below, before uriMatcher is set up.
     */
    public static final Uri bookmarkUri;


    /**
     * Codes returned by uriMatcher: odd codes address a whole table, and even codes address a
     * single row named by the last path segment.
     */
    private static final int FAVORITES=1;
    private static final int FAVORITES_ID=2;
    private static final int PLAYLIST=3;
    private static final int PLAYLIST_ID=4;
    private static final int SEARCH=5;
    private static final int SEARCH_ID=6;
    private static final int BOOKMARK=7;
    private static final int BOOKMARK_ID=8;


    /**
     * Built once in the static initializer and shared by all provider instances. Unmatched URIs
     * give NO_MATCH, which every switch sends to its default case.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Created in onCreate. The database file itself is opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Database file "my_media_files" at schema version 2. Raising the number makes
            // SQLiteOpenHelper call onUpgrade on the next open.
            super(context,"my_media_files",null,2);

        }

        /**
         * Creates the four tables with IF NOT EXISTS, so onUpgrade can rerun it without failing on
         * tables that already exist. The favorite table's UNIQUE (track_id,type) lets one track
         * appear once per type. The search and playlist tables reject a repeated title or name.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            //bookmark table
            db.execSQL("CREATE TABLE IF NOT EXISTS table_bookmark ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id INTEGER VARCHAR, name VARCHAR, desc VARCHAR, other VARCHAR, type name );");

            //searched titles table
            db.execSQL("CREATE TABLE IF NOT EXISTS table_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title VARCHAR UNIQUE);");

//            playlist table
            db.execSQL("CREATE TABLE IF NOT EXISTS table_playlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "playlist_name VARCHAR UNIQUE);");

//            favorites table
            db.execSQL("CREATE TABLE IF NOT EXISTS table_favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "playlist_name VARCHAR, other VARCHAR, type VARCHAR, track_id VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "UNIQUE (track_id,type));");


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("AppProvider","on upgrade table");

            // Reuses onCreate, so an upgrade adds any missing table but leaves existing tables,
            // their columns and their rows as they were.
            onCreate(db);
        }
    }

    static {
        bookmarkUri = Uri.parse("content://telrovia.telrovia.sql.my_provider/table_bookmark");
        uriMatcher =new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_favorite",FAVORITES);
        // The # wildcard matches only a numeric segment, so table_favorite/42 maps to FAVORITES_ID
        // while table_favorite/abc gives NO_MATCH.
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_favorite/#",FAVORITES_ID);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_playlist",PLAYLIST);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_playlist/#",PLAYLIST_ID);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_search",SEARCH);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_search/#",SEARCH_ID);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_bookmark",BOOKMARK);
        uriMatcher.addURI("telrovia.telrovia.sql.my_provider","table_bookmark/#",BOOKMARK_ID);

    }

    /**
     * Deletes rows from the matched table and returns the count. Only favorite, playlist and
     * bookmark URIs are handled; table_search URIs reach the default case and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        String id;
        switch(uriMatcher.match(uri)){
            case FAVORITES:
                table = "table_favorite";
                break;
            case FAVORITES_ID:
                table = "table_favorite";
                // For favorites the trailing number is a track_id, not the row _id. For example,
                // table_favorite/42 with selection "type = ?" becomes "type = ? AND track_id =
                // 42", and selectionArgs still bind to the caller's placeholders.
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + id;
                } else {
                    selection = selection + " AND track_id = " + id;
                }
                break;
            case PLAYLIST:
                table = "table_playlist";
                break;
            case PLAYLIST_ID:
                table = "table_playlist";
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                break;
            case BOOKMARK:
                table = "table_bookmark";
                break;
            case BOOKMARK_ID:
                table = "table_bookmark";
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        // With an empty selection on a whole-table URI, SQLiteDatabase.delete removes every row of
        // that table.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rows_affected = database.delete(table,selection,selectionArgs);
        // Sent even when no row was deleted, so observers of this URI may requery without a
        // change.
        getContext().getContentResolver().notifyChange(uri,null);
        return rows_affected;
    }

    /**
     * Returns a cursor.dir MIME type for whole-table codes and a cursor.item type for single-row
     * codes; any other URI throws.
     */
    @Override
    public String getType(Uri uri) {
        switch(uriMatcher.match(uri)){
            case FAVORITES:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
            case FAVORITES_ID:
                return "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
            case PLAYLIST:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
            case PLAYLIST_ID:
                return "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
            case SEARCH:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_search";
            case SEARCH_ID:
                return "vnd.android.cursor.item/vnd.endcodedev.single_search";
            case BOOKMARK:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";
            case BOOKMARK_ID:
                return "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
    }


    /**
     * Inserts one row and returns its URI, or null if SQLite reported failure. Single-row URIs are
     * accepted, but their numeric segment is ignored and the row goes into the same table as for
     * the whole-table URI.
     */
    @Override
    public Uri insert(Uri uri,  ContentValues values) {
        // Null values are rejected up front, so SQLiteDatabase.insert is never given null.
        if( values == null){
            throw new NullPointerException();
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long raw_id ;
        String table;
        switch(uriMatcher.match(uri)){
            case FAVORITES:
                table = "table_favorite";
                break;
            case FAVORITES_ID:
                table = "table_favorite";
                break;
            case PLAYLIST:
                table = "table_playlist";
                break;
            case PLAYLIST_ID:
                table = "table_playlist";
                break;
            case SEARCH:
                table = "table_search";
                break;
            case SEARCH_ID:
                table = "table_search";
                break;
            case BOOKMARK:
                table = "table_bookmark";
                break;
            case BOOKMARK_ID:
                table = "table_bookmark";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);

        }
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is refused. One
        // example is a second table_playlist row with the same playlist_name, which breaks its
        // UNIQUE constraint.
        raw_id = database.insert(table,null,values);
        // AUTOINCREMENT ids start at 1, so any positive value is a real row id.
        if (raw_id > 0 ) {

            Uri rawUri = ContentUris.withAppendedId(Uri.withAppendedPath(MyProvider.contentUri,table),raw_id);
            getContext().getContentResolver().notifyChange(uri,null);
            Log.d("AppProvider","INSERTED");
            return rawUri;
        }
        Log.d("AppProvider","NOT INSERTED");
        // Callers must handle a null result; no change notification is sent in this case.
        return null;
    }

    /**
     * Returning true reports the provider as loaded; creating the helper here does not open the
     * database.
     */
    @Override
    public boolean onCreate() {
        Log.d("AppProvider","on create DB");
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Runs a query on the matched table and returns a cursor that watches the request URI for
     * changes.
     */
    @Override
    public Cursor query(Uri uri,String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String id;
        String table;
        String group_by;
        switch(uriMatcher.match(uri)){
            case FAVORITES:
                // Grouping favorites by track_id yields one row per track, even when the track is
                // stored under several types. For columns that are not aggregated, SQLite takes
                // their values from one row of each group.
                group_by = "track_id";
                table = "table_favorite";
                break;
            case FAVORITES_ID:
                id = uri.getLastPathSegment();
                // SQLiteQueryBuilder ANDs the appendWhere text with the caller's selection. For
                // example, table_playlist/3 with selection "playlist_name = ?" filters on both.
                queryBuilder.appendWhere("track_id =" + id);
                table = "table_favorite";
                group_by = null;
                break;
            case PLAYLIST:
                table = "table_playlist";
                group_by = null;
                break;
            case PLAYLIST_ID:
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("_id =" + id);
                table = "table_playlist";
                group_by = null;
                break;
            case SEARCH:
                table = "table_search";
                group_by = null;
                break;
            case SEARCH_ID:
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("_id =" + id);
                table = "table_search";
                group_by = null;
                break;
            case BOOKMARK:
                table = "table_bookmark";
                group_by = null;
                break;
            case BOOKMARK_ID:
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("_id =" + id);
                table = "table_bookmark";
                group_by = null;
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        queryBuilder.setTables(table);

        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // The null argument is the HAVING clause; with a null sortOrder, no ORDER BY is applied.
        Cursor cursor = queryBuilder.query(sqLiteDatabase,projection,selection,selectionArgs,group_by,null,sortOrder);

        // Lets the cursor reload when notifyChange is later called for this URI, as delete, insert
        // and update do.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);

        return cursor;
    }

    /**
     * Updates rows of the matched table with values and returns the count. As in delete, search
     * URIs are not handled and throw.
     */
    @Override
    public int update(Uri uri,  ContentValues values, String selection,
                      String[] selectionArgs) {
        int rows_affected;
        String table;

        // Single-row codes append their filter exactly as delete does: favorites by track_id,
        // playlists and bookmarks by _id.
        switch(uriMatcher.match(uri)){
            case FAVORITES:
                table = "table_favorite";
                break;
            case FAVORITES_ID:
                String id = uri.getLastPathSegment();
                table = "table_favorite";
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + id;
                } else {
                    selection = selection + " AND track_id = " + id;
                }
                break;
            case PLAYLIST:
                table = "table_playlist";
                break;
            case PLAYLIST_ID:
                String playlistId = uri.getLastPathSegment();
                table = "table_playlist";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + playlistId;
                } else {
                    selection = selection + " AND _id = " + playlistId;
                }
                break;
            case BOOKMARK:
                table = "table_bookmark";
                break;
            case BOOKMARK_ID:
                String bookmarkId = uri.getLastPathSegment();
                table = "table_bookmark";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + bookmarkId;
                } else {
                    selection = selection + " AND _id = " + bookmarkId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // An empty selection on a whole-table URI updates every row of that table.
        rows_affected =  database.update(table,values,selection,selectionArgs);
        getContext().getContentResolver().notifyChange(uri,null);
        return rows_affected;
    }

}

/*
 * Static helpers that read and write the app's own provider tables (folder bookmarks, favorite
 * rows that tie a track id to a playlist name and a type, and playlists), and that delete, rename
 * and retag files through MediaStore. Calls that add or remove favorites also update MyApp's
 * active-item set and broadcast ACTION_UPDATE_MAIN_FAVORITE so open screens can refresh. Bulk
 * operations take one comma-joined id string built from a MediaSelection's keys. removeMedia
 * either asks for confirmation and hands the removal to RemoveConfirmListener on a background
 * thread, or opens MoveToPlaylistBatchActivity. removeMediaAsync does its work on its own thread;
 * the other methods run on the caller's thread.
 */
package telrovia.telrovia.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.model.Folder;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaSelection;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.layout.MoveToPlaylistBatchActivity;

public class MediaDbUtils {

    //region Favorites
    public static boolean hasFolderInfo(Activity context, Folder i) {
        // Maps the folder's MediaType2 to the matching FOLDER_* bookmark type, then reports
        // whether a bookmark row exists with this id and that type. For example, a PHOTO folder is
        // looked up under FOLDER_IMAGE. A media type that matches none of the four branches leaves
        // rs empty, so the query then looks for rows whose type is the empty string.
        boolean has = false;
        final String type = i.getMediaType().name();
        String rs = "";
        if (type.equals(MediaType2.MUSIC.name())) {
            rs = MediaType.FOLDER_MUSIC.name();
        } else if (type.equals(MediaType2.VIDEO.name())) {
            rs = MediaType.FOLDER_VIDEO.name();
        } else if (type.equals(MediaType2.PHOTO.name())) {
            rs = MediaType.FOLDER_IMAGE.name();
        } else if (type.equals(MediaType2.ALL_TYPES.name())){
            rs = MediaType.FOLDER_ALL.name();
        }
        ContentResolver MyCR = context.getContentResolver();
        // Any matching row counts; a null cursor leaves the result false.
        Cursor c = MyCR.query(MyProvider.bookmarkUri, null, "id = ? AND type = ?", new String[]{ i.getId(), rs }, null);
        if(c!=null){
            if(c.getCount()>0){ has = true; }
            c.close();
        }
        return has;
    }

    /**
     * Unlike hasFolderInfo, this matches on the item's name rather than its id, and the caller
     * supplies the bookmark type directly.
     */
    public static boolean hasFolderFavorite(Activity context, MediaType type, MediaItem i){
        boolean has = false;
        ContentResolver MyCR = context.getContentResolver();
        Cursor c = MyCR.query(MyProvider.bookmarkUri, null, "name = ? AND type = ?", new String[]{ i.getName(), type.name() }, null);
        if(c!=null){
            if(c.getCount()>0){ has = true; }
            c.close();
        }
        return has;
    }

    /**
     * Deletes favorite rows whose track_id is in bulkId, for example "12,15,20". The list is
     * pasted into the IN clause as written, so each id must already be a valid SQL value. The
     * playlist filter is added only for a non-empty name.
     */
    public static boolean removeFavorites(final Context context, final String bulkId, final String playlist_name, final String type_name){
        Log.i("removeFavoriteBatch", bulkId);

        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ArrayList<String> selection_args = new ArrayList<>();
        String where = "track_id IN ("+ bulkId +")";
        if(!TextUtils.isEmpty(playlist_name)){
            where += " AND playlist_name = ?";
            selection_args.add( playlist_name );
        }
        // ALL_TYPES adds no type filter, so rows of every type with these ids are removed.
        if(!TextUtils.isEmpty(type_name) && !MediaType2.ALL_TYPES.name().equals(type_name)){
            where += "  AND type = ?";
            selection_args.add( type_name );
        }

        // The selection args array holds 0, 1 or 2 entries, matching the number of "?"
        // placeholders appended above.
        int i = MyCR.delete(MyProvider.favoriteUri, where, selection_args.toArray(new String[0]));
        // Only when something was deleted are the ids dropped from MyApp's active items and the
        // broadcast sent. Each id has its own try, so one failing id does not stop the rest.
        if(i>0){
            rs = true;
            try {
                MyApp myApp = MyApp.getInstance();
                // The ids are trimmed after the split, so "12, 15" gives "12" and "15".
                final String arr[] = bulkId.split(",");
                for(final String each : arr ){
                    try {
                        myApp.removeActiveItem(each.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        }
        return rs;
    }

    /**
     * Reads only the first matching row. The returned item's name holds the playlist name, not a
     * track title. Returns null when no row matches or the cursor is null.
     */
    public static MediaItem findFavorite(Activity context, String track_id){
        ContentResolver MyCR = context.getContentResolver();
        Cursor c = MyCR.query(MyProvider.favoriteUri, null, "track_id = ?", new String[]{ track_id }, null);
        MediaItem i = null;
        if(c != null) {
            if(c.getCount() > 0 && c.moveToFirst()) {
                String idx_track_id = c.getString( c.getColumnIndex( "track_id" ) );
                String idx_name = c.getString( c.getColumnIndex( "playlist_name" ) );
                String idx_type = c.getString( c.getColumnIndex( "type" ) );
                i = new MediaItem();
                i.setTrackId(idx_track_id);
                i.setName(idx_name);
                i.setType(idx_type);
            }
            c.close();
        }
        return i;
    }

    /**
     * Here trackId is a file path. It is looked up in MediaStore's DATA column to find that file's
     * _ID, and the favorite rows that held mediaItem's old track id are then pointed at the new
     * _ID. Nothing changes when no MediaStore row has that path. Errors are printed and swallowed.
     */
    public static void updateFavoriteTrackId(Activity context, MediaItem mediaItem, String trackId) {
        ContentResolver MyCR = context.getContentResolver();
        try {
            {
                Cursor c_selected = MyCR.query(
                        MediaStore.Files.getContentUri("external"),
                        new String[]{MediaColumns._ID},
                        MediaColumns.DATA+" = ?",
                        new String[]{ trackId+ ""}, null);
                if (c_selected != null && c_selected.moveToFirst()) {
                    String selected_track_id = c_selected.getString(c_selected.getColumnIndex(MediaColumns._ID));
                    ContentValues values = new ContentValues();
                    values.put("track_id", "" + selected_track_id);
                    // Every favorite row with the old id is rewritten, whatever its playlist.
                    MyCR.update(MyProvider.favoriteUri, values, "track_id = ?", new String[]{mediaItem.getTrackId() + ""});
                }
                if (c_selected != null) { c_selected.close(); }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the "type" value into values. For ALL_TYPES the concrete kind is read from the file's
     * MediaStore MIME type: "video/mp4" gives VIDEO, "audio/mpeg" gives MUSIC, "image/png" gives
     * PHOTO, and any other type stays ALL_TYPES. Otherwise, or when there is no row or the MIME
     * type is empty, the given type is stored unchanged. track_id must parse as a long, or
     * Long.valueOf throws to the caller.
     */
    private static void setMimeType(final ContentResolver MyCR, final ContentValues values, final String track_id, final String type){
        if(MediaType2.ALL_TYPES.name().equals(type)) {
            Cursor c_curr = MyCR.query(
                    MediaStore.Files.getContentUri("external", Long.valueOf(track_id)),
                    new String[]{MediaColumns.MIME_TYPE}, null, null, null);
            if (c_curr != null && c_curr.moveToFirst()) {
                final String mime_type = c_curr.getString(c_curr.getColumnIndex(MediaColumns.MIME_TYPE));
                // Each path closes the cursor once: here after a row was read, or in the else
                // branch below when the cursor is empty.
                c_curr.close();
                Log.i("setMimeType()", type + "");
                Log.i("setMimeType()", mime_type + "");
                if (!TextUtils.isEmpty(mime_type)) {
                    MediaType2 mediaType;
                    if(mime_type.startsWith("video/")) {
                        mediaType = MediaType2.VIDEO;
                    } else if(mime_type.startsWith("audio/")) {
                        mediaType = MediaType2.MUSIC;
                    } else if(mime_type.startsWith("image/")) {
                        mediaType = MediaType2.PHOTO;
                    } else {
                        mediaType = MediaType2.ALL_TYPES;
                    }
                    values.put("type", mediaType.name());
                    // Returning here skips the fallback put below, so the derived kind is not
                    // overwritten by ALL_TYPES.
                    return;
                }
            } else if (c_curr != null) {
                c_curr.close();
            }
        }
        values.put("type", type);
    }

    /**
     * Inserts one favorite row; any provider exception, including a NumberFormatException from
     * setMimeType, is swallowed and reported as false.
     */
    public static boolean addToPlaylist(Context context, MediaItem media_item, String playlist_name){
        // The type is resolved by setMimeType before the insert. Only a non-null insert uri marks
        // the track active and notifies listeners.
        final String track_id = media_item.getTrackId();
        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", playlist_name);
        values.put("track_id", track_id);
        final String type = media_item.getType();
        Log.i("addToPlaylist()", type + "");
        try {
            setMimeType( MyCR, values, track_id, type );
            // Whether a duplicate row is refused depends on the provider; a refusal that returns
            // null simply yields false here.
            Uri uri = MyCR.insert(MyProvider.favoriteUri, values);
            if(uri != null){
                rs = true;
                MyApp.getInstance().addActiveItem(track_id);
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
            }
        } catch (Exception e) {
        }
        return rs;
    }

    /**
     * Inserts each id on its own, so one failure (an exception or a null uri) skips only that id.
     * Returns the number of inserts that succeeded: three ids with one rejected returns 2. The
     * broadcast is sent once at the end, and only if at least one insert succeeded.
     */
    public static int addTracksToPlaylist(Context context, List<String> track_id_list, String playlist_name, String type){
        int success_ones = 0;
        ContentResolver MyCR = context.getContentResolver();
        for(final String track_id : track_id_list ){
            try {
                ContentValues values = new ContentValues(3);
                values.put("track_id", track_id);
                values.put("playlist_name", playlist_name);
                setMimeType( MyCR, values, track_id, type );
                Uri uri = MyCR.insert(MyProvider.favoriteUri, values);
                if(uri != null){
                    success_ones++;
                    MyApp.getInstance().addActiveItem(track_id);
                }
            } catch (Exception e) {}
        }
        if(success_ones>0){ context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE")); }
        return success_ones;
    }

    /**
     * Bookmarks
     */
    public static boolean addFolderFavorite(Activity context, MediaType type, MediaItem i){
        // Stores the item's track id in the bookmark's id column. The ""+ prefix turns a null name
        // or id into the text "null". Returns true when the insert gives back a uri.
        ContentResolver MyCR = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("name", ""+i.getName());
        values.put("id", ""+i.getTrackId());
        values.put("type", type.name());
        Uri uri = MyCR.insert(MyProvider.bookmarkUri, values);

        return uri!=null;

    }

    public static boolean addFolderInfo(Activity context, Folder i) {
        // Uses the same MediaType2-to-FOLDER_* mapping as hasFolderInfo, so a folder added here is
        // found there by the same id. The value from getOther() goes into the other column.
        ContentResolver MyCR = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "" + i.getName());
        values.put("id", "" + i.getId());
        String folder_type = "";
        final String type = i.getMediaType().name();
        if(type.equals(MediaType2.MUSIC.name())) {
            folder_type = MediaType.FOLDER_MUSIC.name();
        } else if(type.equals(MediaType2.VIDEO.name())) {
            folder_type = MediaType.FOLDER_VIDEO.name();
        } else if(type.equals(MediaType2.PHOTO.name())) {
            folder_type = MediaType.FOLDER_IMAGE.name();
        } else if(type.equals(MediaType2.ALL_TYPES.name())) {
            folder_type = MediaType.FOLDER_ALL.name();
        }
        values.put("type", "" + folder_type);
        values.put("other", "" + i.getOther());
        Uri uri = MyCR.insert(MyProvider.bookmarkUri, values);
        return uri!=null;
    }

    public static boolean removeFolderById(Context context, String type, String id){
        // type must be the bookmark type string as stored, such as the FOLDER_MUSIC name written
        // by addFolderInfo, not the MediaType2 name. Returns true when at least one row was
        // deleted.
        ContentResolver MyCR = context.getContentResolver();
        int i = MyCR.delete(MyProvider.bookmarkUri, "type = ? AND id = ?", new String[]{ type, id });
        return i>0;
    }

    public static boolean removeFolder(Context context, String type, String folder){
        // Same as removeFolderById, but matches the folder by its name column instead of its id.
        ContentResolver MyCR = context.getContentResolver();
        int i = MyCR.delete(MyProvider.bookmarkUri, "type = ? AND name = ?", new String[]{ type, folder });
        return i>0;
    }

    /**
     * Deletes by track id, narrowed to one playlist only when playlist_name is non-empty, so
     * passing null removes the track from every playlist. On success the track leaves MyApp's
     * active items and listeners are told.
     */
    public static boolean removeFavorite(Context context, String track_id, String playlist_name, String type){
        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ArrayList<String> selection_args = new ArrayList<>();
        selection_args.add(track_id);
        String where = "track_id = ?";
        if(!TextUtils.isEmpty(playlist_name)){
            where += " AND playlist_name = ?";
            selection_args.add(playlist_name);
        }
        int i = MyCR.delete(MyProvider.favoriteUri, where, selection_args.toArray(new String[0]));
        if(i>0){
            rs = true;
            MyApp.getInstance().removeActiveItem(track_id);
            context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        }
        return rs;
    }

    /**
     * Every favorite row with this track id moves to the new playlist, whichever playlist it was
     * in before. Exceptions are swallowed and reported as false.
     */
    public static boolean movePlaylistTrack(Context context, MediaItem media_item, String to_playlist_name){
        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ContentValues v_update = new ContentValues();
        v_update.put("playlist_name", to_playlist_name);
        String where = "track_id = ?";
        try {
            int i = MyCR.update(MyProvider.favoriteUri, v_update, where, new String[]{media_item.getTrackId()});
            if(i>0){
                rs = true;
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
            }
        } catch (Exception e) {}
        return rs;
    }

    /**
     * bulkId goes into the IN clause as written, as in removeFavorites, and there are no selection
     * args. Returns true when at least one row changed playlist.
     */
    public static boolean movePlaylistTracks(Context context, String bulkId, String from_playlist_name, String to_playlist_name){
        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ContentValues v_update = new ContentValues();
        v_update.put("playlist_name", to_playlist_name);
        String where = "track_id IN ("+ bulkId +")";
        try {
            int i = MyCR.update(MyProvider.favoriteUri, v_update, where, null);
            if(i>0){
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
            }
            rs = i>0;
        } catch (Exception e) {}
        return rs;
    }

    /**
     * From favorites, this shows a confirmation dialog whose OK starts RemoveConfirmListener.
     * Otherwise it opens MoveToPlaylistBatchActivity with the selected keys and the type name. The
     * dialog path needs a context that can show a dialog.
     */
    public static void removeMedia(final Context mContext, final MediaSelection ms){
        try {
            MediaType2 mediaType = ms.getMediaType();
            final HashMap<String, String> selected = ms.getSelected();
            StringBuilder mbulkId = new StringBuilder();
            int pos = 0;
            final int len = selected.size();
            // pos counts the entries so the comma is left off after the last one: keys a, b, c
            // give "a,b,c", and an empty selection gives "".
            for(final String each : selected.keySet() ){
                pos++;
                mbulkId.append(each);
                if(pos!=len){ mbulkId.append(","); }
            }
            final String bulkId = mbulkId.toString();
            Log.i("removeMedia", bulkId);
            if(ms.isFromFavorite()){
                AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
                String message = mContext.getString( R.string.remove_from_favorite );
                builder.setTitle( message );
                // The title keeps the plain string, while the message appends the count and the
                // items word, for example the title text, then " 3 ", the items text and " ?".
                message += " "+selected.size()+" "+mContext.getString(R.string.items) + " ?";
                builder.setMessage( message );
                builder.setPositiveButton( R.string.ok, new RemoveConfirmListener(mContext, bulkId, ms, mediaType) );
                builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // The keys are copied into an ArrayList so they can travel as a serializable
                // extra.
                ArrayList<String> selection_items = new ArrayList<>();
                for(final String each : selected.keySet() ){
                    selection_items.add(each);
                }
                mContext.startActivity(
                        new Intent(mContext, MoveToPlaylistBatchActivity.class)
                                .putExtra("EXTRA_TRACK", selection_items)
                                .putExtra("EXTRA_TYPE", mediaType.name())
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On a new thread, deletes the selected ids from the MediaStore collection for the media type.
     * If rows were deleted, it also deletes each selected value as a file path and broadcasts a
     * folder refresh. The selection's keys are used as MediaStore ids and its values as file
     * paths.
     */
    public static void removeMediaAsync(final Context mContext, final MediaSelection ms){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaType2 mediaType = ms.getMediaType();
                    final HashMap<String, String> selected = ms.getSelected();

                    StringBuilder mbulkId = new StringBuilder();
                    int pos = 0;
                    final int len = selected.size();
                    for(final String each : selected.keySet() ){
                        pos++;
                        mbulkId.append(each);
                        if(pos!=len){ mbulkId.append(","); }
                    }
                    final String bulkId = mbulkId.toString();
                    Log.i("removeMedia", bulkId);
                    // The where clause matches MediaStore _ID against the same comma list, for
                    // example "_id IN (12,15)".
                    String where =  BaseColumns._ID + " IN ("+ bulkId +")";

                    boolean remove_from_fav = ms.isFromFavorite();
                    if(remove_from_fav){
                        removeFavorites(mContext, bulkId, ms.getPlaylistName(), mediaType.name());
                    }

                    Uri media_path = null;
                    // ALL_TYPES uses the generic Files table, so an id of any media kind matches
                    // there.
                    switch (mediaType) {
                        case MUSIC:
                            media_path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case VIDEO:
                            media_path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case PHOTO:
                            media_path = Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case ALL_TYPES:
                            media_path = MediaStore.Files.getContentUri("external");
                            break;
                    }

                    ContentResolver MyCR = mContext.getContentResolver();
                    int rs_i = MyCR.delete(media_path, where, null);

                    // Files are deleted from disk only after MediaStore rows were removed; if no
                    // row matched, the files stay.
                    if(rs_i>0){
                        for(Iterator<String> it = selected.values().iterator(); it.hasNext();){
                            deleteFile( it.next() );
                        }
                        if(remove_from_fav){ removeFavorites(mContext, bulkId, ms.getPlaylistName(), mediaType.name()); }
                        // setAction replaces the constructor's action string, so only
                        // telrovia.telrovia.ACTION_UPDATE_FOLDERS is sent.
                        mContext.sendBroadcast(
                                new Intent("ACTION_UPDATE_MAIN_FOLDERS")
                                        .setAction("telrovia.telrovia.ACTION_UPDATE_FOLDERS")
                        );
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Playlist
     */
    public static boolean createPlaylist(Context context, String name){
        // Returns true when the provider gives back a uri. Exceptions, such as a refused insert,
        // are swallowed and reported as false.
        boolean rs = false;
        ContentResolver MyCR = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", name);
        try {
            final Uri uri = MyCR.insert(MyProvider.playlistUri, values);
            rs = uri!=null;
        } catch (Exception e) {}

        return rs;
    }

    /**
     * The playlist table is renamed first; favorite rows follow only if that matched, and success
     * reflects the favorite update, so an empty playlist reports false. A name another playlist
     * has is refused by UNIQUE(playlist_name) and reports false.
     */
    public static boolean renamePlaylist(Context context, String ori_name, String new_name){
        boolean success = false;
        // A null or empty new name returns false without touching the provider.
        if(new_name!=null && new_name.length() > 0){
            final Uri uri = MyProvider.playlistUri;
            ContentResolver MyCR = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("playlist_name", new_name);
            int i = 0;
            try {
                // An exception here leaves i at 0, so the favorite rows are not renamed.
                i = MyCR.update(uri, values, "playlist_name = ?", new String[]{ ori_name });
            } catch (Exception e) {}
            if(i>0)
                i = MyCR.update(MyProvider.favoriteUri, values, "playlist_name = ?", new String[]{ ori_name });
            success = i>0;
        }
        return success;
    }

    public static boolean deletePlaylistEntries(Context context, String name){
        // Deletes the playlist row but keeps its favorite rows, clearing their playlist name.
        // success is taken from the playlist delete and then replaced by the favorite update
        // inside the loop.
        boolean success = false;
        if(TextUtils.isEmpty(name)){ return false; }

        ContentResolver MyCR = context.getContentResolver();
        // Queried and read before the delete (a cursor reads its rows only when first moved), so
        // the loop below runs when the playlist existed.
        Cursor playlist =  MyCR.query(MyProvider.playlistUri, null, "playlist_name = ? ", new String[]{ name },  null);
        final boolean existed = playlist!=null && playlist.moveToFirst();
        success = MyCR.delete(MyProvider.playlistUri, "playlist_name = ? ", new String[]{ name } ) > 0;
        if(existed){
            try {
                do{
                    ContentValues fav_values = new ContentValues();
                    // An empty playlist_name keeps the track in the favorites table with no
                    // playlist attached.
                    fav_values.put("playlist_name", "");
                    success = MyCR.update(MyProvider.favoriteUri, fav_values,"playlist_name = ? ", new String[]{ name } ) > 0;
                } while (playlist.moveToNext());
            } catch (Exception e) {}
        }
        if(playlist!=null){ playlist.close(); }


        return success;
    }

    public static boolean deletePlaylist(Context context, String name){
        // Unlike deletePlaylistEntries, this deletes the playlist's favorite rows as well. The
        // result comes from that favorite delete when the playlist existed, so a playlist with no
        // tracks reports false.
        if(TextUtils.isEmpty(name)){ return false; }
        ContentResolver MyCR = context.getContentResolver();
        int i = MyCR.delete(MyProvider.playlistUri, "playlist_name = ? ", new String[]{ name } );
        if(i>0){
           // Its items leave the active ones, as in removeFavorites, so the menus offer them again.
           Cursor c = MyCR.query(MyProvider.favoriteUri, new String[]{"track_id"}, "playlist_name = ? ", new String[]{ name }, null);
           while(c != null && c.moveToNext()){ MyApp.getInstance().removeActiveItem(c.getString(0)); }
           if(c != null){ c.close(); }
           // This delete must come after the query above, or no track ids would be left to read.
           i = MyCR.delete(MyProvider.favoriteUri, "playlist_name = ? ", new String[]{ name } );
        }
        return i>0;
    }

    public static boolean deleteMedia(Context context, MediaType2 mediaType, String media_id, String file_path) {
        // The file is deleted first. The MediaStore row is removed only if that succeeded, and
        // after it the track's favorite rows. A missing file therefore returns false and leaves
        // the row in place.
        boolean rs = false;
        Uri media_path = null;
        String field = null;
        switch (mediaType) {
            case MUSIC:
                media_path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                break;
            case VIDEO:
                media_path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                break;
            case PHOTO:
                media_path = Images.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                break;
            case ALL_TYPES:
                media_path = MediaStore.Files.getContentUri("external");
                field = BaseColumns._ID;
                break;
            default:
                break;
        }

        if (deleteFile(file_path)) {
            ContentResolver MyCR = context.getContentResolver();
            // media_id is joined into the clause as a bare number, for example "_id=42", so it
            // must be numeric.
            int i = MyCR.delete(media_path, field + "=" + media_id, null);
            rs = i > 0;
            if (rs) {
                // A null playlist name removes the track from every playlist it was in.
                removeFavorite(context, media_id, null, mediaType.name());
            }
        }

        return rs;
    }
    /**
     * Rename Media
     */
    public static boolean renameMedia(Context context, MediaType2 mediaType, String media_id, String title, String new_name, String file_path, boolean is_renamed_file) {
        // With is_renamed_file set, the file is renamed within its folder, keeping its extension,
        // and MediaStore's title and DATA are updated. Otherwise only the title changes. title and
        // new_name are both passed through FileUtils.cleanFileName before use in the rename
        // branch.
        boolean success = false;
        Uri media_path = null;
        String field = null, media_title = null, media_field_data = null;
        switch (mediaType) {
            case MUSIC:
                media_path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                media_title = AudioColumns.TITLE;
                media_field_data = AudioColumns.DATA;
                break;
            case VIDEO:
                media_path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                media_title = MediaStore.Video.VideoColumns.TITLE;
                media_field_data = VideoColumns.DATA;
                break;
            case PHOTO:
                media_path = Images.Media.EXTERNAL_CONTENT_URI;
                field = BaseColumns._ID;
                media_title = Images.ImageColumns.TITLE;
                media_field_data = ImageColumns.DATA;
                break;
            case ALL_TYPES:
                media_path = MediaStore.Files.getContentUri("external");
                field = BaseColumns._ID;
                media_title = MediaColumns.TITLE;
                // ALL_TYPES writes through ImageColumns.DATA, which names the same "_data" column
                // as MediaColumns.DATA.
                media_field_data = ImageColumns.DATA;
                break;
            default:
                break;
        }

        if(is_renamed_file){
            String path = FileUtils.getParentPath(file_path);
            String extension = FileUtils.getExtension(file_path);
            File ori_file = new File( file_path );
            final String clean_title = FileUtils.cleanFileName(title);
            final String clean_name = FileUtils.cleanFileName(new_name);
            File new_file = new File(  path +"/"+clean_name+"."+extension );
            // An existing target gets a time suffix: "/m/a.mp3" renamed to "b" becomes "/m/b.mp3",
            // or "/m/b_<current millis>.mp3" if that name is taken.
            if(new_file.exists()){ new_file = new File(  path +"/"+ clean_name +"_"+System.currentTimeMillis()+"."+extension ); }
            boolean rename_status = ori_file.renameTo( new_file );
            // In this branch success follows the file rename rather than the MediaStore row count,
            // unlike the title-only branch below.
            if(rename_status){
                ContentValues cv = new ContentValues();
                cv.put(media_title, clean_title);
                cv.put(media_field_data, new_file.getAbsolutePath());
                ContentResolver MyCR = context.getContentResolver();
                MyCR.update(media_path, cv, field + "=" + media_id, null);
                success = true;
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put(media_title, title);
            ContentResolver MyCR = context.getContentResolver();
            // The title is written as given here, without cleanFileName.
            int i = MyCR.update(media_path, cv, field + "=" + media_id, null);
            success = i > 0;
        }
        return success;
    }

    /**
     * Music Metadata
     */
    public static boolean updateMediaMetadata(Context context, MediaType2 mediaType, String media_id, String title, String new_name, String file_path, boolean is_renamed_file, String new_artist, String new_album) {
        // Works on the audio collection, updating DATA, TITLE, ARTIST and ALBUM of one row in a
        // single update call.
        Uri media_path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ;
        boolean update_file_name = false;
        File new_file = null;
        String new_title = title;
        // The file is renamed, and the title cleaned, only when the flag is set and new_name is
        // non-empty; otherwise title is used as given.
        if(is_renamed_file && !TextUtils.isEmpty(new_name)){
            Log.i("renameMediaMusic()", new_name + "");
            String path = FileUtils.getParentPath(file_path);
            String extension = FileUtils.getExtension(file_path);
            File ori_file = new File( file_path );
            new_title = FileUtils.cleanFileName(title);
            final String clean_name = FileUtils.cleanFileName(new_name);
            new_file = new File(  path +"/"+clean_name+"."+extension );
            if(new_file.exists()){ new_file = new File(  path +"/"+ clean_name +"_"+System.currentTimeMillis()+"."+extension ); }
            Log.i("renameMediaMusic()", new_file.getAbsolutePath() + "");
            Log.i("renameMediaMusic()", ori_file.getAbsolutePath() + "");
            update_file_name = ori_file.renameTo( new_file );
            Log.i("renameMediaMusic()", update_file_name + "");
        }

        // update_count counts the fields put into cv; when it stays 0, the provider is not called
        // at all.
        int update_count = 0;

        ContentValues cv = new ContentValues();
        if(update_file_name && new_file != null){
            update_count++;
            cv.put(AudioColumns.DATA, new_file.getAbsolutePath());
        }

        if(!TextUtils.isEmpty(new_title)){
            update_count++;
            cv.put(AudioColumns.TITLE, new_title);
        }

        if(!TextUtils.isEmpty(new_artist)){
            update_count++;
            cv.put(AudioColumns.ARTIST, new_artist);
        }

        if(!TextUtils.isEmpty(new_album)){
            update_count++;
            cv.put(AudioColumns.ALBUM, new_album);
        }

        if(update_count > 0){
            ContentResolver MyCR = context.getContentResolver();
            int i = MyCR.update(media_path, cv, BaseColumns._ID + "=" + media_id, null);
            // Returns true if the file rename succeeded, or else if the MediaStore update changed
            // a row. For example, a failed rename with a new artist and one updated row still
            // returns true.
            if(!update_file_name){ update_file_name = i > 0; }
        }

        return update_file_name;
    }

    // Deletes the file at the given path if it exists
    private static boolean deleteFile(String path) {
        // Returns false for an empty or null path, a missing file or a failed delete, so callers
        // cannot tell these cases apart.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }
    //endregion

}

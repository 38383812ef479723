/*
 * Holds one media entry's text fields and passes it between components as a Parcelable. The Parcel
 * constructor reads the sixteen fields in exactly the order writeToParcel writes them, so the two
 * must change together. getDurationSeconds turns the duration text into a number. refresh
 * overwrites title, artist, album and duration from the audio media store through the app
 * instance.
 */
package telrovia.telrovia.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import telrovia.telrovia.app.MyApp;

/**
 * One media file or favorite row. Id, track id and tag are the same MediaStore _ID. Name and
 * title stand in for each other when only one of them was set. Compared by identity.
 */
public class MediaItem implements Parcelable {
    /**
     * The id, track id and tag accessors all share this field, so setting any one of them changes
     * all three.
     */
    private String id;
    private String type;
    private String name;
    private String title;
    private String path;
    private String imagePath;
    private String mimeType;
    private String folderName;
    private String resolution;
    private String description;
    private String artist;
    private String album;
    private String albumId;
    private String artistId;
    private String genre;
    private String duration;

    public MediaItem() {
    }

    /**
     * The read order must match writeToParcel field for field; a field added to one but not the
     * other shifts every later value.
     */
    protected MediaItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        title = in.readString();
        path = in.readString();
        imagePath = in.readString();
        mimeType = in.readString();
        folderName = in.readString();
        resolution = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readString();
        artistId = in.readString();
        genre = in.readString();
        duration = in.readString();
    }

    /**
     * Every field is written as a string, null included, and the Parcel constructor reads them
     * back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(imagePath);
        dest.writeString(mimeType);
        dest.writeString(folderName);
        dest.writeString(resolution);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumId);
        dest.writeString(artistId);
        dest.writeString(genre);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    /**
     * The platform uses this to rebuild items sent in Intents and Bundles, such as the EXTRA_TRACK
     * extra.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrackId() {
        return id;
    }

    public void setTrackId(String trackId) {
        this.id = trackId;
    }

    /** The id the player marks the playing row with. */
    public String getTag() {
        return id;
    }

    /** A MediaType2 name. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Falls back to the title when no name was set; if both are null the result is null.
     */
    public String getName() {
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** Width and height as "W_H". */
    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** The line under the title in the widgets: the artist. */
    public String getSubtitle() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /** Length in seconds as text, or already as "m:ss". */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDurationSeconds() {
        if (duration == null) return 0;
        try {
            int seconds = 0;
            // For each colon-separated part, the running total is multiplied by 60 before the part
            // is added: "3:05" gives 3*60+5 = 185, "185" gives 185, and "1:02:03" gives 3723.
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads title, artist, album and length again from the audio media store, so tags edited
     * since the item was queued show; an id the store does not know leaves the item as it is.
     */
    public void refresh() {
        MyApp app = MyApp.getInstance();
        // Without the app instance there is no content resolver, and without an id there is no row
        // to look up, so the item is left unchanged.
        if (app == null || id == null) return;
        Cursor c = null;
        try {
            c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION},
                    MediaStore.Audio.Media._ID + " = ?", new String[]{id}, null);
            // moveToFirst fails when no row has this id, which leaves every field as it was.
            if (c != null && c.moveToFirst()) {
                title = c.getString(0);
                artist = c.getString(1);
                album = c.getString(2);
                // A zero or negative store duration keeps the old value; otherwise milliseconds
                // become whole seconds, so 185400 gives "185".
                if (c.getLong(3) > 0) duration = String.valueOf(c.getLong(3) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) c.close();
        }
    }
}

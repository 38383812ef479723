package telrovia.telrovia.model;

/**
 * Kind of a bookmark: a folder of one media type, or a music / image page. The names are stored
 * in the bookmark table's type column.
 */
public enum MediaType {
    /**
     * Stored by name, so renaming a constant orphans bookmarks already saved with it.
     */
    FOLDER_MUSIC, FOLDER_VIDEO, FOLDER_IMAGE, FOLDER_ALL, MEDIA_ARTIST, MEDIA_ALBUM, MEDIA_GENRE, IMAGES_ALBUM
}

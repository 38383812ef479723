package telrovia.telrovia.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns a cover address as a track carries it into one java.net.URL can open.
 */
public class UrlUtils {

    /**
     * "//host/a.jpg" gets http:, a local path becomes a file: URL, "host.com/a.jpg" gets
     * http://; anything with a scheme, or text that is no address, comes back as given (and then
     * fails to open). Null or empty gives null.
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Trimming comes after the empty check, so text of blanks alone comes back as "" rather
        // than null.
        url = url.trim();
        if (url.startsWith("//")) return "http:" + url;
        // This runs after the "//" check; otherwise "//host" would be taken for a local path.
        if (url.startsWith("/")) return Uri.fromFile(new File(url)).toString();
        // A dot at index 0 does not count, so ".jpg" is not taken for a host.
        if (!url.contains("://") && url.indexOf('.') > 0 && !url.contains(" ")) return "http://" + url;
        return url;
    }
}

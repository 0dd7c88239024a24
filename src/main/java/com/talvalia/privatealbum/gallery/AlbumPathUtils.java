package com.talvalia.privatealbum.gallery;

import android.net.Uri;

/**
 * Null-safe checks on the paths and URI strings of the album; a null string never matches.
 */
public class AlbumPathUtils {

    public static boolean contains(String s, String sub) {
        return s != null && sub != null && s.contains(sub);
    }

    /**
     * "  " is blank but not empty; null is both.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when folder is one of the path segments of the URI, e.g. "videoThumbnails" in
     * content://com.talvalia.privatealbumprovider/videoThumbnails/7.
     */
    public static boolean isInFolder(String uri, String folder) {
        // Whole segments are compared, so "videoThumbnails2" does not match "videoThumbnails"; the
        // query string is ignored.
        return uri != null && Uri.parse(uri).getPathSegments().contains(folder);
    }
}

package com.talvalia.privatealbum.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Public content URIs of PrivateAlbumProvider; the split string joins into the authority
 * "com.talvalia.privatealbumprovider", which has to stay equal to the one the provider registers.
 */
public class AlbumContract {
    public static final class VideoThumbnails implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvalia.privatealbum"
                + "provider/videoThumbnails");
    }

    public static final class Folders implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvalia.privatealbum"
                + "provider/folders");
    }

    public static final class Images implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvalia.privatealbum"
                + "provider/images");
    }
}

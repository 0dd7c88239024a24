/*
 * Fixed external storage roots for private media files and generated video thumbnail images.
 */
package com.talvalia.privatealbum.gallery;

import android.os.Environment;

public class StoragePaths {
    public static final String privateDir = Environment.getExternalStorageDirectory() + "/privatealbum";
    public static final String thumbnailDir = Environment.getExternalStorageDirectory() + "/thumbnailalbum";
}

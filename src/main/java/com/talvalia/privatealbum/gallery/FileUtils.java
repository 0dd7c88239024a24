package com.talvalia.privatealbum.gallery;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A null or missing path deletes
     * nothing.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // Null for a plain file or an unreadable directory, which then goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a directory holding entries cannot be deleted; the
                // results of the children are not checked.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Both ends lie under the external storage root, so a rename moves the file or folder. Returns
     * false when nothing was moved.
     */
    public static boolean moveFile(File from, File to) {
        return from.renameTo(to);
    }
}

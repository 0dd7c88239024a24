/*
 * Performs file and database work for two media stores: the system MediaStore and the private
 * album provider defined by AlbumContract. A move between them pairs a file move with a row insert
 * on one side and a row delete on the other. A private deletion removes the file before its row,
 * because the file path is read from that row. Single-row lookups go through queryFirstRow, which
 * hands the first row to a CursorCallback and ignores query errors. Private videos share the
 * images table and also get a row in the video thumbnail table that points at a JPEG frame.
 */
package com.talvalia.privatealbum.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.privatealbum.provider.AlbumContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final boolean debug = LogUtils.DEBUG;

    /**
     * The last path segment of a MediaStore content uri is taken as the row id, so a uri ending in
     * 42 deletes row _id=42 from external images.
     */
    public static void deleteImage(Context context, Uri uri) {
        if (debug) Log.d("ImageUtils", "delete " + uri);
        if (uri.getLastPathSegment() != null) {
            context.getContentResolver().delete(
                    Images.Media.EXTERNAL_CONTENT_URI, BaseColumns._ID + "=?",
                    new String[]{uri.getLastPathSegment()});
        }
    }

    public static void deleteMediaById(Context context, int id, boolean isVideo) {
        context.getContentResolver().delete(
                isVideo? Video.Media.EXTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI, BaseColumns._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * The file must be deleted first: getDataPath reads its path from the row that is removed
     * below.
     */
    public static void deletePrivateImage(Context context, Uri uri) {
        if (debug) Log.d("ImageUtils", "delete private " + uri);

        FileUtils.deleteFile(getDataPath(context, uri));

        if (uri.getLastPathSegment() != null) {
            // Uris whose text contains videoThumbnails are rows of the thumbnail table; every
            // other uri is treated as an entry in the private images table.
            if (AlbumPathUtils.contains(uri.toString(), "videoThumbnails")) {
                context.getContentResolver().delete(
                        AlbumContract.VideoThumbnails.CONTENT_URI, BaseColumns._ID + "=?",
                        new String[]{uri.getLastPathSegment()});
            } else {
                context.getContentResolver().delete(
                        AlbumContract.Images.CONTENT_URI, BaseColumns._ID + "=?",
                        new String[]{uri.getLastPathSegment()});
            }
        }
    }

    /**
     * Removes the directory under privateDir and every folder row with that exact name; the item
     * rows that point at the folder are left unchanged.
     */
    public static void deletePrivateFolder(Context context, String name) {
        if (debug) Log.d("ImageUtils", "delete private folder " + name);

        FileUtils.deleteFile(StoragePaths.privateDir + "/" + name);

        context.getContentResolver().delete(AlbumContract.Folders.CONTENT_URI,
                "name=?",
                new String[]{name});
    }

    public static void renamePrivateFolder(Context context, String from, String to) {
        if (debug) Log.d("ImageUtils", "rename private folder " + from + " to " + to);

        // The folder row is renamed only if the directory move succeeds, so a failed move leaves
        // disk and database matching.
        if (FileUtils.moveFile(new File(StoragePaths.privateDir, from), new File(StoragePaths.privateDir, to))) {
            ContentValues cv = new ContentValues();
            cv.put("name", to);
            context.getContentResolver().update(AlbumContract.Folders.CONTENT_URI, cv,
                    "name=?",
                    new String[]{from});
        }
    }

    /**
     * One-element array lets the anonymous callback store its result; stays null when the uri has
     * no row or the query fails.
     */
    public static String getDataPath(Context context, Uri mediaUri) {
        final String[] dataPath = {null};
        ImageUtils.queryFirstRow(context, mediaUri, new String[]{Images.Media.DATA},
                new CursorCallback() {
                    @Override
                    public void onCursor(Cursor cursor) {
                        dataPath[0] = cursor.getString(0);
                    }
                });
        return dataPath[0];
    }

    public static void moveToFolder(Context context, Uri from, String to) {
        String fromPath = getDataPath(context, from);
        if (fromPath != null && to != null) {
            // lastIndexOf keeps the slash, so moving .../IMG_1.jpg to /a/Trips gives
            // /a/Trips/IMG_1.jpg.
            String toPath = to + fromPath.substring(fromPath.lastIndexOf('/'));
            // Includes the leading slash: /a/Trips yields /Trips, which is the name passed to
            // getFolderIdByName.
            String folderName = to.substring(to.lastIndexOf('/'));
            File dir = new File(to);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (FileUtils.moveFile(new File(fromPath), new File(toPath))) {
                // Into the private album: a private row is created that carries the MediaStore
                // orientation, and then the MediaStore row is dropped. getOrientation has to run
                // before deleteImage, since it reads that row.
                if (to.startsWith(StoragePaths.privateDir)) {
                    ContentValues cv = new ContentValues();
                    cv.put(Images.Media.DATA, toPath);
                    cv.put(Images.Media.ORIENTATION, getOrientation(context, from));
                    cv.put("folder_id", MediaLibrary.getInstance().getFolderIdByName(folderName));
                    context.getContentResolver().insert(AlbumContract.Images.CONTENT_URI, cv);
                    deleteImage(context, from);
                } else {
                    // Out of the private album: the private row is dropped, and the media scanner
                    // is asked to index the file at its new public path.
                    deletePrivateImage(context, from);
                    // notify media scanner
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(toPath)));
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Stores the EXIF rotation in degrees (0, 90, 180 or 270) as the row's orientation.
     */
    public static void insertImage(Context context, String path) {
        ContentValues cv = new ContentValues();
        cv.put(Images.Media.DATA, path);
        cv.put(Images.Media.ORIENTATION, readExifRotation(path));
        context.getContentResolver().insert(AlbumContract.Images.CONTENT_URI, cv);
    }

    /**
     * The video itself is recorded in the private images table; its orientation comes from
     * readVideoMetadata, whose shown body returns 0.
     */
    public static void insertVideo(Context context, String path) {
        //need to generate thumbnail for videos
        ContentValues cv = new ContentValues();
        cv.put(Images.Media.DATA, path);
        cv.put(Images.Media.ORIENTATION, readVideoMetadata(path));
        context.getContentResolver().insert(AlbumContract.Images.CONTENT_URI, cv);

        ContentValues thumbValues = new ContentValues();
        // A private .../VID_x.mp4 maps to thumbnailDir/IMG_x.jpg.
        String picPath = MediaLibrary.getInstance().videoToImagePath(path);
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MINI_KIND);

        // createVideoThumbnail returns null when no frame can be extracted; then only the images
        // row exists and loaders use the item's own uri as its thumbnail.
        if (thumb != null) {
            try {
                // Writes to the thumbnail directory path derived by videoToImagePath. A file that
                // cannot be opened writes no row, so loaders fall back as when no frame is taken.
                FileOutputStream out = new FileOutputStream(picPath);
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            thumbValues.put(Images.Media.DATA, picPath);
            // video_data links the thumbnail row back to the video by its exact path, which
            // getMediaItem and MediaLibrary match on.
            thumbValues.put("video_data", path);
            context.getContentResolver().insert(AlbumContract.VideoThumbnails.CONTENT_URI, thumbValues);
        }
    }

    /**
     * Exact string match on the stored _data path; a query exception is logged and treated as
     * absent.
     */
    public static boolean existsInDatabase(Context context, String path) {

            Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AlbumContract.Images.CONTENT_URI, null,
                    Images.Media.DATA + "=?", new String[]{path}, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The callback runs only when a first row exists, reading columns in projection order; later
     * rows are ignored, and exceptions thrown by the callback are swallowed too.
     */
    public static void queryFirstRow(Context context, Uri mediaUri, String[] projection,
                                     CursorCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        ImageUtils.queryWithCallback(resolver, mediaUri, projection, callback);
    }

    private static void queryWithCallback(ContentResolver resolver, Uri mediaUri,
                                          String[] projection, CursorCallback callback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(mediaUri, projection, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                callback.onCursor(cursor);
            }
        } catch (Exception e) {
            // query failures are ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks at the MediaStore row with the highest _ID and returns its id only if DATE_TAKEN is
     * within 5000 ms of now, for example taken 1200 ms ago returns the id, 6000 ms ago returns 0.
     * No rows or an older newest row also give 0.
     */
    public static int getRecentMediaId(Context context, boolean isVideo) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{BaseColumns._ID, Images.Media.DATA, Images.Media
                .DATE_TAKEN};
        Cursor cursor = resolver.query(isVideo? Video.Media.EXTERNAL_CONTENT_URI : Images.Media
                .EXTERNAL_CONTENT_URI, projection, null, null, BaseColumns._ID + " DESC");
        if (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String image = cursor.getString(1);
            long takenTime = cursor.getLong(2);
            long now = System.currentTimeMillis();
            cursor.close();
            if (debug) {
                Log.d("ImageUtils", "last image is " + image + ", taken time:" + takenTime +
                        ", current time:" + now);
            }
            if (now - takenTime < 5 * 1000) {
                return id;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /**
     * Reads ORIENTATION from the MediaStore images table, using the uri's last segment as the id;
     * 0 when there is no row.
     */
    private static int getOrientation(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{Images.Media.ORIENTATION};
        int orientation = 0;
        Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, Images.Media
                ._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
        if (cursor != null && cursor.moveToNext()) {
            orientation = cursor.getInt(0);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }

    /**
     * Maps the EXIF tag to clockwise degrees; normal, flipped and transposed values, a missing
     * tag, or an unreadable file all give 0.
     */
    private static int readExifRotation(String path) {
        int rotation = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                    .ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    public interface CursorCallback {
        void onCursor(Cursor cursor);
    }

    //get media item variables by file path
    public static MediaItem getMediaItem(Context context, String path){
        MediaItem media = null;
        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{BaseColumns._ID, "orientation"};

        Cursor images = resolver.query(AlbumContract.Images.CONTENT_URI, projection, "_data=?", new String[]{path}, null);
        if(images != null && images.moveToNext()){
            int id = images.getInt(0);
            int orientation = images.getInt(1);
            images.close();

            media = new MediaItem();
            String uri = AlbumContract.Images.CONTENT_URI + "/" + id;
            String thumbnailUri = uri;
            boolean isVideo = AlbumPathUtils.contains(path, "VID_");
            String duration = "";
            if (isVideo) {
                Cursor thumbnails = context.getContentResolver().query(AlbumContract.VideoThumbnails.CONTENT_URI, MediaLibrary.VIDEO_PROJECTION,
                        "video_data = ?",
                        new String[]{path}, null);
                // Without a thumbnail row the video keeps its own uri as thumbnail and an empty
                // duration.
                if (thumbnails != null && thumbnails.getCount() > 0) {
                    thumbnails.moveToFirst();
                    int thumbId = thumbnails.getInt(0);
                    duration = thumbnails.getString(1);
                    thumbnailUri = AlbumContract.VideoThumbnails.CONTENT_URI.buildUpon().appendPath(Integer.toString(thumbId)).build().toString();
                    thumbnails.close();
                } else if (thumbnails != null) {
                    thumbnails.close();
                }
            }
            media.setUri(uri);
            media.setThumbUri(thumbnailUri);
            media.setRotation(orientation);
            media.setDuration(duration);
            media.setVideo(isVideo ? 1 : 0);

        }else if(images != null){
            images.close();
        }
        return media;
    }

    private static int readVideoMetadata(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

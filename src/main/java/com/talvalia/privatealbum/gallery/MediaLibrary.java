/*
 * Builds in-memory indexes of gallery media from two sources: public MediaStore images grouped by
 * parent directory, and private album rows grouped by album folder. init must run once before
 * getInstance is used. It creates the storage directories, registers untracked private files and
 * loads, and reload clears every index and loads again. load waits for the plugin manager and then
 * fills the indexes in a fixed order, because private items are grouped through the folder map
 * that loadFolders builds. The class also creates timestamped capture paths for new photos and
 * videos in the private directory.
 */
package com.talvalia.privatealbum.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;

import com.talvalia.privatealbum.provider.AlbumContract;
import com.talvalia.sandbox.pm.PluginManager2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaLibrary {

    private Context context;

    private static MediaLibrary instance;

    /**
     * MediaStore items keyed by parent directory name, plus the key All for every loaded public
     * item.
     */
    private Map<String, List<MediaItem>> foldersByName = new HashMap<>();

    private List<MediaItem> mediaItems = new ArrayList<>();

    /**
     * Private items whose folder_id matches no loaded folder.
     */
    private List<MediaItem> uncategorizedItems = new ArrayList<>();

    /**
     * Folder row id to name, holding only folders whose directory exists under privateDir.
     */
    private Map<Integer, String> folderNames = new HashMap<>();
    /**
     * Private items keyed by folder name; getFolderItemCount reads this map, while getFolders
     * returns the MediaStore grouping.
     */
    private Map<String, List<MediaItem>> itemsByFolder = new HashMap<String, List<MediaItem>>();

    private String imagePath;
    private String videoPath;

    /**
     * The flag object itself is handed out by getLoadingFlag, so callers can set or clear it
     * outside load.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    private boolean loaded;

    private static final String[] MEDIASTORE_PROJECTION = {
            Images.Media._ID,
            Images.Media.DATA,
            Images.Media.ORIENTATION
    };

    private static final String[] THUMB_PROJECTION = new String[]{
            Images.Thumbnails._ID,
            Images.Thumbnails.DATA
    };
    private static final String[] PRIVATE_PROJECTION = {
            "_id",
            "_data",
            "orientation",
            "folder_id"
    };

    public static final String[] VIDEO_PROJECTION = new String[]{
            "_id",
            "duration"
    };

    private static final String[] FOLDER_PROJECTION = new String[]{
            "_id",
            "name"
    };

    private MediaLibrary(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new MediaLibrary(context);

        // mkdirs creates privateDir along the way and makes .nomedia a directory, which
        // scanDirectory then walks and finds empty.
        File nomedia = new File(StoragePaths.privateDir + "/.nomedia");
        if (!nomedia.exists()) {
            nomedia.mkdirs();
        }
        File thumbnailNomedia = new File(StoragePaths.thumbnailDir + "/.nomedia");
        if (!thumbnailNomedia.exists()) {
            thumbnailNomedia.mkdirs();
        }

        instance.scanDirectory(StoragePaths.privateDir);
        instance.load();
    }

    public static MediaLibrary getInstance() {
        return instance;
    }

    public Map<String, List<MediaItem>> getFolders() {
        return foldersByName;
    }

    public List<MediaItem> getFolderItems(String folderName) {
        return foldersByName.get(folderName);
    }

    public List<MediaItem> getUncategorizedItems() {
        return uncategorizedItems;
    }

    public List<String> getFolderNames() {
        List<String> names = new ArrayList<>();
        // Iteration order of the returned names follows HashMap order, not folder id.
        if (!folderNames.isEmpty()) {
            names.addAll(folderNames.values());
        }
        return names;
    }

    public int getFolderItemCount(String folderName) {
        List<MediaItem> items = itemsByFolder.get(folderName);
        return (items != null) ? items.size() : 0;
    }

    /**
     * Clearing mediaItems also empties the All entry, since that key holds the same list.
     */
    public synchronized void reload() {
        foldersByName.clear();
        mediaItems.clear();
        uncategorizedItems.clear();
        folderNames.clear();
        itemsByFolder.clear();
        loaded = false;
        load();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public AtomicBoolean getLoadingFlag() {
        return loading;
    }

    public void markLoading() {
        loading.set(true);
    }

    /**
     * Blocks the calling thread, polling every 200 ms until the plugin manager is ready; an
     * interrupt ends the wait with nothing loaded and the interrupt status kept. Folders
     * must load before the private items, because loadPrivateItems sorts items by folderNames.
     */
    public synchronized void load() {
        if (!isLoaded()) {
            // Wait for the plugin prepared
            while(!PluginManager2.getInstance().isReady()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            loadImages();
            loadFolders();
            loadPrivateItems();
            // Set only after all three loaders finish, so a call interrupted while waiting leaves
            // loaded false and a later load retries.
            loaded = true;
        }
    }

    /**
     * Linear scan that returns the first id whose name is equal, or 0 when none matches; names are
     * compared exactly, so /Trips does not match Trips.
     */
    public int getFolderIdByName(String name) {
        if (folderNames.containsValue(name)) {
            for (Map.Entry<Integer, String> pair : folderNames.entrySet()) {
                if (pair.getValue().equals(name)) {
                    return pair.getKey();
                }
            }
        }
        return 0;
    }

    public void addUncategorized(MediaItem item) {
        uncategorizedItems.add(item);
    }

    public void removeUncategorized(MediaItem item) {
        uncategorizedItems.remove(item);
    }

    /**
     * Recurses into subdirectories and registers every file not yet in the private images table as
     * an image, so EXIF rotation is read even for videos found this way.
     */
    private void scanDirectory(String path) {
        File dir = new File(path);
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                scanDirectory(file.getPath());
            } else {
                if (!ImageUtils.existsInDatabase(context, file.getPath())) {
                    ImageUtils.insertImage(context, file.getPath());
                }
            }
        }
    }

    /**
     * Rows come newest first by DATE_TAKEN; rows with no path, a missing file or a read-only
     * parent directory are skipped.
     */
    private void loadImages() {
        Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                MEDIASTORE_PROJECTION, null, null,
                Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);

                if (path != null) {
                    File f = new File(path);
                    if (f.exists() && f.getParentFile().canWrite()) {
                        String contentUri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString();
                        String thumbUri = findThumbnailUri(id);
                        if (AlbumPathUtils.isBlank(thumbUri)) {
                            thumbUri = contentUri;
                        }

                        MediaItem item = new MediaItem();
                        item.setUri(contentUri);
                        item.setThumbUri(thumbUri);
                        int rotation = cursor.getInt(2);
                        // Stored rotation r becomes 360 - (r + 180) when nonzero, otherwise 360:
                        // 90 gives 90, 180 gives 0, 270 gives -90, and 0 gives 360.
                        if (rotation != 0) {
                            rotation += 180;
                        }
                        rotation = 360 - rotation;
                        item.setRotation(rotation);
                        mediaItems.add(item);

                        String group = f.getParentFile().getName();
                        if (foldersByName.get(group) == null) {
                            foldersByName.put(group, new ArrayList<MediaItem>());
                        }
                        foldersByName.get(group).add(item);
                    }
                }
            }
            // Put after the loop, so a directory literally named All is replaced by the full list.
            foldersByName.put("All", mediaItems);
            cursor.close();
        }
    }

    /**
     * Returns the first MediaStore thumbnail row for the image id as a uri, or null so the caller
     * falls back to the image's own uri.
     */
    private String findThumbnailUri(int id) {
        String thumbUri = null;
        Cursor thumbCursor = context.getContentResolver().query(Images.Thumbnails.EXTERNAL_CONTENT_URI,
                THUMB_PROJECTION,
                Images.Thumbnails.IMAGE_ID + " = ?",
                new String[]{id + ""}, null);
        if (thumbCursor != null && thumbCursor.getCount() > 0) {
            thumbCursor.moveToFirst();
            int thumbId = thumbCursor.getInt(0);
            thumbUri = Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(thumbId)).build().toString();
            thumbCursor.close();
        } else {
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }
        return thumbUri;
    }

    private void loadFolders() {
        Cursor cursor = context.getContentResolver().query(AlbumContract.Folders.CONTENT_URI,
                FOLDER_PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                File dir = new File(StoragePaths.privateDir, name);
                // Folder rows whose directory no longer exists are deleted from the provider while
                // loading.
                if (dir.exists()) {
                    folderNames.put(id, name);
                } else {
                    context.getContentResolver().delete(AlbumContract.Folders.CONTENT_URI,
                            BaseColumns._ID + "=?",
                            new String[]{String.valueOf(id)});
                }
            }
            cursor.close();
        }
    }

    /**
     * Relies on folderNames already being filled; any row whose file is missing is skipped, but
     * its row is kept.
     */
    private void loadPrivateItems() {
        Cursor cursor = context.getContentResolver().query(AlbumContract.Images.CONTENT_URI,
                PRIVATE_PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                int folderId = cursor.getInt(3);
                boolean isVideo = AlbumPathUtils.contains(path, "VID_");
                if (new File(path).exists()) {
                    String contentUri = AlbumContract.Images.CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString();
                    String thumbUri = contentUri;
                    String duration = "";
                    if (isVideo) {
                        // A failing thumbnail query is treated like a missing row: the video keeps
                        // its own uri as thumbnail and an empty duration.
                        Cursor thumbnails;

                        try {
                            thumbnails = context.getContentResolver().query(AlbumContract.VideoThumbnails.CONTENT_URI, VIDEO_PROJECTION,
                                    "video_data = ?",
                                    new String[]{path}, null);
                        }catch (Exception e){
                            thumbnails = null;
                            e.printStackTrace();
                        }

                        if (thumbnails != null && thumbnails.getCount() > 0) {
                            thumbnails.moveToFirst();
                            int thumbId = thumbnails.getInt(0);
                            duration = thumbnails.getString(1);
                            thumbUri = AlbumContract.VideoThumbnails.CONTENT_URI.buildUpon().appendPath(Integer.toString(thumbId)).build().toString();
                            thumbnails.close();
                        } else if (thumbnails != null) {
                            thumbnails.close();
                        }
                    }

                    MediaItem item = new MediaItem();
                    item.setUri(contentUri);
                    item.setThumbUri(thumbUri);
                    item.setDuration(duration);
                    item.setVideo(isVideo ? 1 : 0);
                    int rotation = cursor.getInt(2);
                    if (rotation != 0) {
                        rotation += 180;
                    }
                    rotation = 360 - rotation;

                    item.setRotation(rotation);
                    if (folderNames.containsKey(folderId)) {
                        String folderName = folderNames.get(folderId);
                        if (itemsByFolder.get(folderName) == null) {
                            itemsByFolder.put(folderName, new ArrayList<MediaItem>());
                        }
                        itemsByFolder.get(folderName).add(item);
                    } else {
                        uncategorizedItems.add(item);
                    }
                }
            }
            cursor.close();
        }

    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Name is IMG_ plus yyyyMMdd_HHmmss plus .jpg, so two calls within the same second return the
     * same path; the last path is kept for getImagePath.
     */
    public String createImagePath() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageName = "IMG_" + formatter.format(new Date()) + ".jpg";
        imagePath = StoragePaths.privateDir + "/" + imageName;
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String createVideoPath() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String videoName = "VID_" + formatter.format(new Date()) + ".mp4";
        videoPath = StoragePaths.privateDir + "/" + videoName;
        return videoPath;
    }

    /**
     * Replaces every occurrence, so privateDir/VID_a.mp4 becomes thumbnailDir/IMG_a.jpg.
     */
    public String videoToImagePath(String path) {
        return path.replace("VID_", "IMG_").replace(".mp4", ".jpg").replace(StoragePaths.privateDir,StoragePaths.thumbnailDir);
    }

    //get media uri from thumbnail uri
    public String getUriForThumb(String thumbUri) {
        for (MediaItem item : uncategorizedItems) {
            if (item.getThumbUri().equals(thumbUri)) {
                return item.getUri();
            }
        }
        return "";
    }

}

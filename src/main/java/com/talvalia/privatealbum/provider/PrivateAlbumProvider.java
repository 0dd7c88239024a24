/*
 * Serves the album database through a content provider. A URI is matched to one of three tables,
 * with or without a trailing numeric id, and the matching SQLite operation runs on the helper's
 * database. Queries on id URIs add an _id filter and put the id ahead of the caller's selection
 * arguments; inserts, updates and deletes accept only whole-table URIs. Successful inserts, and
 * every update or delete, notify observers of the URI, and query cursors register for those
 * notifications, so readers can refresh after changes. openFile reuses query to look up a row's
 * _data path and opens that file.
 */
package com.talvalia.privatealbum.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PrivateAlbumProvider extends ContentProvider {
    private ContentResolver mContentResolver;
    /**
     * Maps each path under the authority to one of the six codes below. An unknown URI yields
     * NO_MATCH, which each operation turns into an empty result: null, the input URI, or 0.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private AlbumDatabaseHelper mDbHelper;

    /**
     * Each odd code stands for a whole table, and the even code after it for the same table
     * narrowed to one row by a numeric id.
     */
    private static final int AUTHORITY_IMAGE = 1;
    private static final int AUTHORITY_IMAGE_ID = 2;
    private static final int AUTHORITY_FOLDER = 3;
    private static final int AUTHORITY_FOLDER_ID = 4;
    private static final int AUTHORITY_THUMBNAIL = 5;
    private static final int AUTHORITY_THUMBNAIL_ID = 6;

    static {
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "images", AUTHORITY_IMAGE);
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "images/#", AUTHORITY_IMAGE_ID);
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "folders", AUTHORITY_FOLDER);
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "folders/#", AUTHORITY_FOLDER_ID);
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "videoThumbnails", AUTHORITY_THUMBNAIL);
        sUriMatcher.addURI("com.talvalia.privatealbumprovider", "videoThumbnails/#", AUTHORITY_THUMBNAIL_ID);
    }

    @Override
    public boolean onCreate() {
        mContentResolver = getContext().getContentResolver();
        // Schema version 2. Raising it makes the helper call onUpgrade, which only creates missing
        // tables.
        mDbHelper = new AlbumDatabaseHelper(getContext(), "private_album.db", 2);
        // The helper was just constructed, so this is always true. The database itself is opened
        // only on the first read or write.
        return (mDbHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        List<String> predicate = new ArrayList<String>();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Only the presence of the distinct query parameter is checked; whenever it is present,
        // the query becomes SELECT DISTINCT.
        String distinction = uri.getQueryParameter("distinct");
        if (distinction != null) {
            builder.setDistinct(true);
        }

        switch (sUriMatcher.match(uri)) {
            case AUTHORITY_IMAGE:
                builder.setTables(AlbumDatabaseHelper.IMAGES_TABLE);
                break;

            case AUTHORITY_IMAGE_ID:
                builder.setTables(AlbumDatabaseHelper.IMAGES_TABLE);
                // For .../images/7 the where clause becomes _id=? and "7" is queued as its
                // argument. The builder ANDs the caller's selection onto this clause.
                builder.appendWhere("_id=?");
                predicate.add(uri.getLastPathSegment());
                break;

            case AUTHORITY_FOLDER:
                builder.setTables(AlbumDatabaseHelper.FOLDERS_TABLE);
                break;

            case AUTHORITY_FOLDER_ID:
                builder.setTables(AlbumDatabaseHelper.FOLDERS_TABLE);
                builder.appendWhere("_id=?");
                predicate.add(uri.getLastPathSegment());
                break;

            case AUTHORITY_THUMBNAIL:
                builder.setTables(AlbumDatabaseHelper.VIDEO_THUMBNAILS_TABLE);
                break;

            case AUTHORITY_THUMBNAIL_ID:
                builder.setTables(AlbumDatabaseHelper.VIDEO_THUMBNAILS_TABLE);
                builder.appendWhere("_id=?");
                predicate.add(uri.getLastPathSegment());
                break;

            default:
                // An unmatched URI returns a null cursor, which getFileFromUri reports as a
                // missing file.
                return cursor;
        }

        // The id must come first because appendWhere places _id=? ahead of the caller's selection
        // in the final SQL.
        String[] args = mergeSelectionArgs(predicate, selectionArgs);
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        cursor = builder.query(database, projection, selection, args,
                null, null, sortOrder);
        // Lets this cursor's observers hear the notifyChange calls that the write methods send for
        // this URI.
        cursor.setNotificationUri(mContentResolver, uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;
        String table;
        Uri resultUri;

        // Only whole-table URIs are accepted. An id URI falls to default and is returned
        // unchanged, with nothing inserted.
        switch (sUriMatcher.match(uri)) {
            case AUTHORITY_IMAGE:
                table = AlbumDatabaseHelper.IMAGES_TABLE;
                resultUri = AlbumContract.Images.CONTENT_URI;
                break;

            case AUTHORITY_FOLDER:
                table = AlbumDatabaseHelper.FOLDERS_TABLE;
                resultUri = AlbumContract.Folders.CONTENT_URI;
                break;

            case AUTHORITY_THUMBNAIL:
                table = AlbumDatabaseHelper.VIDEO_THUMBNAILS_TABLE;
                resultUri = AlbumContract.VideoThumbnails.CONTENT_URI;
                break;

            default:
                return uri;
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // SQLite returns -1 when an insert fails. In that case the caller gets its own URI back
        // and no notification is sent. A new image row with id 12 comes back as .../images/12.
        rowID = database.insert(table, null, values);
        if (rowID > 0) {
            uri = ContentUris.withAppendedId(resultUri, rowID);
            mContentResolver.notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        int affectedRow;

        // Id URIs are not matched here, so rows can only be chosen through selection. An unmatched
        // URI deletes nothing and returns 0.
        switch (sUriMatcher.match(uri)) {
            case AUTHORITY_IMAGE:
                table = AlbumDatabaseHelper.IMAGES_TABLE;
                break;

            case AUTHORITY_FOLDER:
                table = AlbumDatabaseHelper.FOLDERS_TABLE;
                break;

            case AUTHORITY_THUMBNAIL:
                table = AlbumDatabaseHelper.VIDEO_THUMBNAILS_TABLE;
                break;

            default:
                return 0;
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        affectedRow = database.delete(table, selection, selectionArgs);
        // Observers are notified even when no row matched.
        mContentResolver.notifyChange(uri, null);
        return affectedRow;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;
        int affectedRow;

        switch (sUriMatcher.match(uri)) {
            case AUTHORITY_IMAGE:
                table = AlbumDatabaseHelper.IMAGES_TABLE;
                break;

            case AUTHORITY_FOLDER:
                table = AlbumDatabaseHelper.FOLDERS_TABLE;
                break;

            case AUTHORITY_THUMBNAIL:
                table = AlbumDatabaseHelper.VIDEO_THUMBNAILS_TABLE;
                break;

            default:
                return 0;
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // Returns the number of changed rows. The notification below is sent even when that number
        // is 0.
        affectedRow = database.update(table, values, selection, selectionArgs);
        mContentResolver.notifyChange(uri, null);
        return affectedRow;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Whatever mode the caller passes, the file is opened read-only.
        return ParcelFileDescriptor.open(getFileFromUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Resolves a URI to the file named in its _data column. Exactly one row must match. No cursor,
     * zero rows, several rows, an unreadable row or a null path each raise FileNotFoundException.
     */
    private File getFileFromUri(Uri uri) throws FileNotFoundException {
        File file = null;

        // An id URI normally yields one row. A whole-table URI succeeds only when its table holds
        // exactly one row.
        Cursor cursor = query(uri, new String[]{ "_data" }, null, null, null);
        if (cursor == null) {
            throw new FileNotFoundException("Missing cursor for " + uri);
        }

        try {
            switch (cursor.getCount()) {
                case 1:
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (path == null) {
                            throw new FileNotFoundException("Null path for " + uri);
                        } else {
                            file = new File(path);
                        }
                    } else {
                        throw new FileNotFoundException("Unable to read entry for " + uri);
                    }
                    break;

                case 0:
                    throw new FileNotFoundException("No entry for " + uri);

                default:
                    throw new FileNotFoundException("Multiple items at " + uri);
            }
        } finally {
            // Runs on every path, including the exceptions thrown above, so the cursor is always
            // closed.
            cursor.close();
        }
        return file;
    }

    // Puts the id arguments taken from the URI in front of the caller's selection arguments.
    private String[] mergeSelectionArgs(List<String> predicate, String[] args) {
        // Example: a predicate ["7"] and args ["a","b"] give ["7","a","b"]. With no predicate, the
        // caller's array is returned as is, even when it is null.
        int predicateSize = predicate.size();
        if (predicateSize != 0) {
            // A null caller array counts as empty, so an id URI with no selection arguments yields
            // just the id.
            int argsSize = (args != null ? args.length : 0);
            String[] newArgs = new String[argsSize + predicateSize];

            for (int i = 0; i < predicateSize; ++i) {
                newArgs[i] = predicate.get(i);
            }
            for (int i = 0; i < argsSize; ++i) {
                newArgs[predicateSize + i] = args[i];
            }

            args = newArgs;
        }
        return args;
    }
}

/*
 * Creates the SQLite schema of the album store. It has three tables: images with a path, an
 * orientation and a folder id, folders with a name, and video thumbnails with a thumbnail path, a
 * duration and a video path. Each table keys its rows by an autoincrementing _id, which the
 * provider appends to table URIs to name single rows.
 */
package com.talvalia.privatealbum.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlbumDatabaseHelper extends SQLiteOpenHelper {
    public static final String IMAGES_TABLE = "images";
    public static final String FOLDERS_TABLE = "folders";
    public static final String VIDEO_THUMBNAILS_TABLE = "videoThumbnails";

    public AlbumDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ").append(IMAGES_TABLE)
               .append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT,")
               .append(" _data VARCHAR,").append(" orientation VARCHAR,")
               .append(" folder_id INTEGER);");

        db.execSQL(builder.toString());

        // Clears the builder so the next statement does not begin with the previous one's text.
        builder.setLength(0);

        builder.append("CREATE TABLE IF NOT EXISTS ").append(FOLDERS_TABLE)
               .append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT,")
               .append(" name VARCHAR);");

        db.execSQL(builder.toString());

        builder.setLength(0);

        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(VIDEO_THUMBNAILS_TABLE)
                .append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(" _data VARCHAR,")
                .append(" duration VARCHAR,")
                .append(" video_data VARCHAR);");

        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE uses IF NOT EXISTS, so an upgrade only adds tables that are absent.
        // Existing tables keep their old columns and rows.
        onCreate(db);
    }
}

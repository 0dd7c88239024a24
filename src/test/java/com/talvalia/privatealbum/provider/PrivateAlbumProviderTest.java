/*
 * Checks PrivateAlbumProvider through a ContentResolver and the AlbumContract URIs. A folder row
 * is inserted with two image rows pointing at it; the images are queried by selection and by
 * single-row URI, the folder is renamed by update, and the images are deleted by selection. The
 * second test sends an unknown path and expects null from query, the Uri itself back from insert,
 * and 0 from update and delete. Each test registers the provider under its authority itself.
 */
package com.talvalia.privatealbum.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumProviderTest {

    @Test
    public void insertQueryUpdateDeleteThroughTheContractUris() {
        Robolectric.setupContentProvider(PrivateAlbumProvider.class, "com.talvalia.privatealbumprovider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues folder = new ContentValues();
        folder.put("name", "Trips");
        Uri folderUri = resolver.insert(AlbumContract.Folders.CONTENT_URI, folder);
        long folderId = ContentUris.parseId(folderUri);
        // The id parsed from the returned Uri must be a real row id, greater than 0.
        assertTrue(folderId > 0);

        ContentValues image = new ContentValues();
        image.put("_data", "/sdcard/privatealbum/a.jpg");
        image.put("folder_id", folderId);
        Uri imageUri = resolver.insert(AlbumContract.Images.CONTENT_URI, image);
        // The same values go in twice; the provider keeps both rows, so the selection below finds
        // 2.
        resolver.insert(AlbumContract.Images.CONTENT_URI, image);

        Cursor all = resolver.query(AlbumContract.Images.CONTENT_URI, null, "folder_id=?",
                new String[]{String.valueOf(folderId)}, null);
        assertEquals(2, all.getCount());
        all.close();

        // The single-row Uri returned by insert selects just that row.
        Cursor one = resolver.query(imageUri, new String[]{"_data"}, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("/sdcard/privatealbum/a.jpg", one.getString(0));
        one.close();

        ContentValues rename = new ContentValues();
        rename.put("name", "Holidays");
        // Update on the table Uri with an _id selection changes exactly one row.
        assertEquals(1, resolver.update(AlbumContract.Folders.CONTENT_URI, rename, "_id=?",
                new String[]{String.valueOf(folderId)}));
        Cursor renamed = resolver.query(folderUri, new String[]{"name"}, null, null, null);
        renamed.moveToFirst();
        assertEquals("Holidays", renamed.getString(0));
        renamed.close();

        assertEquals(2, resolver.delete(AlbumContract.Images.CONTENT_URI, "folder_id=?",
                new String[]{String.valueOf(folderId)}));
        // A single-row URI is not a delete target: nothing is removed.
        assertEquals(0, resolver.delete(folderUri, null, null));
    }

    @Test
    public void unknownUriIsRefused() {
        Robolectric.setupContentProvider(PrivateAlbumProvider.class, "com.talvalia.privatealbumprovider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri unknown = Uri.parse("content://com.talvalia.privatealbumprovider/videos");

        assertNull(resolver.query(unknown, null, null, null, null));
        // For an unknown path insert hands back the Uri it was given, with no id appended.
        assertEquals(unknown, resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
    }
}

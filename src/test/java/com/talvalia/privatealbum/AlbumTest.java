/*
 * Drives the private album's screens end to end under Robolectric. Each test starts the album,
 * clicks through its views, then checks files on disk, rows in the album provider and the media
 * store, and counters kept in PrefUtils. setUp binds the plugin manager service by hand and
 * registers both the in-memory media store below and the album provider. It also writes three
 * public pictures and wipes the private directory, so every test starts from an empty album. The
 * album loads, moves and deletes files on worker threads that post back to the main thread, so the
 * helpers pump the main looper and poll with short sleeps. tearDown finishes every activity left
 * on ActivityStack.
 */
package com.talvalia.privatealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.privatealbum.gallery.ActivityStack;
import com.talvalia.privatealbum.gallery.FileUtils;
import com.talvalia.privatealbum.gallery.MediaLibrary;
import com.talvalia.privatealbum.gallery.StoragePaths;
import com.talvalia.privatealbum.provider.AlbumContract;
import com.talvalia.privatealbum.provider.PrivateAlbumProvider;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The album screens with the device's media store played by {@link MediaProvider}, which serves
 * rows for the picture files each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** A 1x1 grey JPEG. */
    private static final byte[] JPEG = Base64.decode("/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAABAAEBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APn+v//Z", Base64.DEFAULT);

    /**
     * The public camera folder; setUp puts a.jpg and b.jpg here, so folder selection shows it with
     * a count of 2, and after one picture is moved out it holds 3 files.
     */
    private File camera;
    /**
     * The public Pictures folder holding only c.jpg, the second folder listed on the folder
     * selection screen.
     */
    private File pictures;
    /**
     * Kept so the concurrency test can reach the provider's database helper by reflection and hold
     * a transaction open on it.
     */
    private PrivateAlbumProvider albumProvider;

    @Before
    public void setUp() throws Exception {
        // The host's part: the album waits for the plugin manager, whose service Robolectric never binds.
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from a service Robolectric builds directly and is registered as the
        // answer to bindService for PluginManagerService, so the init call below gets a
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PluginManagerService.class),
                new ComponentName(app, PluginManagerService.class),
                Robolectric.setupService(PluginManagerService.class).onBind(null));
        PluginManager2.getInstance().init(app);
        // Registered under MediaStore.AUTHORITY, so every MediaStore URI used by the app and by
        // publicPicture reaches the in-memory tables of MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The returned instance is kept in albumProvider so a test can reach its database.
        albumProvider = Robolectric.setupContentProvider(PrivateAlbumProvider.class, "com.talvalia.privatealbumprovider");
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Each call writes a file and inserts a media row, so the media store starts with 3 image
        // rows; later counts build on this, e.g. 1 left after two are imported.
        publicPicture(new File(camera, "a.jpg"));
        publicPicture(new File(camera, "b.jpg"));
        publicPicture(new File(pictures, "c.jpg"));
        // Empties the album before startAlbum loads it; tests that need private pictures or
        // folders write them after this.
        FileUtils.deleteFile(StoragePaths.privateDir);
    }

    @After
    public void tearDown() {
        // Closes every activity the test opened through the album so none outlives the test.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * With no private files the image grid has 0 items and the subfolder grid and summary stay
     * GONE; the import button must start FolderSelectionActivity for a result.
     */
    @Test
    public void emptyAlbumShowsItsEmptyStateAndImportOpensFolderSelection() throws Exception {
        AlbumActivity album = startAlbum();

        assertEquals(0, grid(album, R.id.album_gridview).getCount());
        assertEquals(View.GONE, album.findViewById(R.id.album_subfolder_gridview).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_summary).getVisibility());
        album.findViewById(R.id.action_import_photosnew).performClick();
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(FolderSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void folderSelectionListsPublicFoldersWithCountsAndOpensOne() throws Exception {
        // The album is started first; the started activity is read below from the album's shadow,
        // not from the folder screen's.
        AlbumActivity album = startAlbum();
        FolderSelectionActivity folders = Robolectric.setupActivity(FolderSelectionActivity.class);
        GridView grid = waitForAdapter(folders, R.id.album_folder_gridview);

        // Only public folders holding pictures are listed, here Camera and Pictures; Camera comes
        // first, with "2" for a.jpg and b.jpg.
        assertEquals(2, grid.getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", text(cell, R.id.album_folder_name));
        assertEquals("2", text(cell, R.id.album_folder_image_count));
        assertEquals("Pictures", text(grid.getAdapter().getView(1, null, grid), R.id.album_folder_name));

        // The click passes a null view, so the item listener must work from the position alone;
        // position 1 is Pictures.
        grid.performItemClick(null, 1, 0);
        Intent intent = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pictures", intent.getStringExtra("extra_selected_folder_name"));
    }

    /**
     * Opens a picture in the pager, checks one, selects all and imports. Both Camera files must
     * move into the private directory, giving two album rows, a single media row left for c.jpg,
     * and an import counter of 2.
     */
    @Test
    public void importMovesTheSelectedImagesIntoTheAlbum() throws Exception {
        AlbumActivity album = startAlbum();
        Intent intent = new Intent(album, ImageSelectionActivity.class)
                .putExtra("extra_selected_folder_name", "Camera");
        // Robolectric only records the start; the recorded intent is replayed into buildActivity
        // to create the selection screen.
        album.startActivityForResult(intent, AlbumActivity.PICK_IMAGE_REQ_CODE);
        final ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = waitForAdapter(selection, R.id.album_selection_gridview);
        TextView importButton = (TextView) selection.findViewById(R.id.album_selection_import);

        View cell = grid.getAdapter().getView(0, null, grid);
        // A tap on the photo in the pager hides its header.
        cell.findViewById(R.id.album_selection_image).performClick();
        // Sent as touch events rather than performClick, because the pager image tells single taps
        // from double taps by timing.
        tap(selection.findViewById(R.id.album_selection_viewpager).findViewById(R.id.album_pager_image));
        assertEquals(View.GONE, selection.findViewById(R.id.album_selection_header_bar).getVisibility());
        // Back closes the pager so the grid cell's checkbox is used next.
        selection.onBackPressed();

        cell.findViewById(R.id.album_selection_checkbox_container).performClick();
        // One checked gives "Import(1)"; select all then covers both Camera pictures without
        // counting the checked one twice, giving "Import(2)".
        assertEquals("Import(1)", importButton.getText().toString());
        selection.findViewById(R.id.album_selection_select_all).performClick();
        assertEquals("Import(2)", importButton.getText().toString());
        importButton.performClick();
        waitFor(new Check() {
            public boolean done() {
                return selection.isFinishing();
            }
        });

        // The selection screen ends with result code 1, the same code the album is handed by hand
        // below.
        assertEquals(1, shadowOf(selection).getResultCode());
        assertFalse(new File(camera, "a.jpg").exists());
        assertTrue(new File(StoragePaths.privateDir, "a.jpg").exists());
        assertTrue(new File(StoragePaths.privateDir, "b.jpg").exists());
        assertEquals(2, rows(AlbumContract.Images.CONTENT_URI));
        // Only c.jpg's media row is left: importing removed the rows of both moved Camera files.
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(2, PrefUtils.getInt("private_album_import_count", 0));
        // Robolectric does not route results between activities, so the album gets the result
        // directly and must reload to show the two imported images.
        shadowOf(album).receiveResult(intent, 1, null);
        assertEquals(2, grid(album, R.id.album_gridview).getCount());
    }

    /**
     * Three loose private pictures. Keep cancels and counts a cancel with nothing removed;
     * confirmed delete removes one file and its row; confirmed move removes the row and puts the
     * file back in Camera.
     */
    @Test
    public void selectedImagesAreDeletedOrMovedOutWithTheirCounters() throws Exception {
        privatePicture("x.jpg");
        privatePicture("y.jpg");
        privatePicture("z.jpg");
        AlbumActivity album = startAlbum();
        GridView grid = grid(album, R.id.album_gridview);
        assertEquals(3, grid.getCount());

        selectFirst(album, R.id.album_delete_image);
        album.findViewById(R.id.bottom_menu_keep).performClick();
        assertEquals(1, PrefUtils.getInt("private_album_delete_cancel_count", 0));
        // The album made these 3 rows itself while loading, since privatePicture writes only
        // files.
        assertEquals(3, rows(AlbumContract.Images.CONTENT_URI));

        selectFirst(album, R.id.album_delete_image);
        assertEquals("1 selected", text(album.getWindow().getDecorView(), R.id.bottom_menu_title));
        confirm(album);
        assertEquals(2, grid.getCount());
        assertEquals(2, rows(AlbumContract.Images.CONTENT_URI));
        // The private directory holds one entry besides the two remaining pictures, hence the
        // minus one.
        assertEquals(2, new File(StoragePaths.privateDir).list().length - 1);
        assertEquals(1, PrefUtils.getInt("private_album_delete_count", 0));

        selectFirst(album, R.id.album_move_image);
        confirm(album);
        assertEquals(1, grid.getCount());
        assertEquals(1, rows(AlbumContract.Images.CONTENT_URI));
        // Camera held a.jpg and b.jpg, so 3 entries means the moved picture landed there.
        assertEquals(3, camera.list().length);
        assertEquals(1, PrefUtils.getInt("private_album_move_count", 0));
    }

    /**
     * Two private folders, each with one picture and one row. Rename must move the directory with
     * its picture and update the folder row; delete must remove the other folder's directory and
     * row.
     */
    @Test
    public void folderMenuRenamesAndDeletesAFolder() throws Exception {
        privateFolder("Trips");
        privateFolder("Pets");
        AlbumActivity album = startAlbum();
        GridView folders = grid(album, R.id.album_subfolder_gridview);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals("1", text(folders.getChildAt(0), R.id.album_subfolder_count));

        // The test does not fix which folder shows first, so the other name is derived from it,
        // e.g. first "Pets" gives second "Trips".
        String first = text(folders.getChildAt(0), R.id.album_subfolder_name);
        String second = "Trips".equals(first) ? "Pets" : "Trips";
        menuItem(folders.getChildAt(0), R.id.toolbar_menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Holidays");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(new File(StoragePaths.privateDir, first).exists());
        assertTrue(new File(StoragePaths.privateDir, "Holidays/in.jpg").exists());
        assertEquals(1, rows(AlbumContract.Folders.CONTENT_URI, "name=?", "Holidays"));
        // The grid redraws with the renamed folder last.
        assertEquals("Holidays", text(grid(album, R.id.album_subfolder_gridview).getChildAt(1), R.id.album_subfolder_name));

        // After the rename the renamed folder is last, so the first cell now holds the folder
        // named by second, which this deletes.
        menuItem(folders.getChildAt(0), R.id.toolbar_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(new File(StoragePaths.privateDir, second).exists());
        // Only the Holidays row is left.
        assertEquals(1, rows(AlbumContract.Folders.CONTENT_URI));
        assertEquals(1, folders.getCount());
    }

    /**
     * One image is selected for deletion and confirmed, and a grid click lands while the deletion
     * is still running. The confirmed delete must still finish, leaving 2 items, the overlay gone
     * and 2 rows.
     */
    @Test
    public void aGridClickDuringABulkDeleteLeavesWhatWasConfirmed() throws Exception {
        privatePicture("x.jpg");
        privatePicture("y.jpg");
        privatePicture("z.jpg");
        AlbumActivity album = startAlbum();
        GridView grid = grid(album, R.id.album_gridview);
        selectFirst(album, R.id.album_delete_image);
        // An open transaction holds the worker at its first row while a click reaches the grid.
        Field helper = PrivateAlbumProvider.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(albumProvider)).getWritableDatabase();
        // The transaction holds the database lock, so the worker's first write blocks until
        // endTransaction.
        db.beginTransaction();
        final View loading = (View) album.findViewById(R.id.album_load_shine).getParent();
        album.findViewById(R.id.bottom_menu_confirm).performClick();
        // 200 ms gives the worker time to start and block before the click arrives.
        Thread.sleep(200);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // No setTransactionSuccessful was called, but nothing was written in it; ending it only
        // releases the lock.
        db.endTransaction();
        // The worker ends by reloading the library; one that dies leaves the overlay up for good.
        for (int i = 0; i < 100 && MediaLibrary.getInstance().getUncategorizedItems().size() != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, MediaLibrary.getInstance().getUncategorizedItems().size());
        waitFor(new Check() {
            public boolean done() {
                return loading.getVisibility() == View.GONE;
            }
        });
        assertEquals(2, rows(AlbumContract.Images.CONTENT_URI));
    }

    /**
     * After pause, stop and destroy, the screen-off receiver count must be back to its starting
     * value and no content observer may remain on the media images URI.
     */
    @Test
    public void aClosedAlbumLeavesNoObserverOrScreenOffReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        // Counted before the album starts, since other receivers may already be registered for
        // screen off.
        int receivers = shadowOf(app).getReceiversForIntent(screenOff).size();
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        waitForAdapter(controller.get(), R.id.album_gridview);
        controller.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(screenOff).size());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    /**
     * Two private pictures: every URI decodes to a 4x4 bitmap except one ending in "/2", which
     * waits 300 ms and then throws OutOfMemoryError. Both the album grid and the import grid must
     * still show exactly one drawn thumbnail whose bitmap is not recycled.
     */
    @Test
    public void aThumbnailOutOfMemoryLeavesTheShownThumbnailsDrawable() throws Exception {
        privatePicture("x.jpg");
        privatePicture("y.jpg");
        // Pictures decode to a small bitmap, but the second row's runs out of memory a little later.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDecoder(new ImageDecoder() {
                    public Bitmap decode(ImageDecodingInfo info) {
                        // Matched as a suffix of the image URI, which is what singles out the one
                        // failing item.
                        if (!info.getImageUri().endsWith("/2")) {
                            return Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        throw new OutOfMemoryError();
                    }
                }).build());
        try {
            assertShownNotRecycled(grid(startAlbum(), R.id.album_gridview), R.id.album_image);
            // The import grid is checked the same way, built directly with the folder extra
            // instead of going through folder selection.
            ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class,
                    new Intent().putExtra("extra_selected_folder_name", "Camera")).setup().get();
            assertShownNotRecycled(waitForAdapter(selection, R.id.album_selection_gridview), R.id.album_selection_image);
        } finally {
            // Destroyed in finally so the failing decoder cannot reach another test.
            ImageLoader.getInstance().destroy();
        }
    }

    @Test
    public void aCancelledCaptureOnAListedDeviceKeepsTheNewestMediaEntry() throws Exception {
        // Sets the device model that the album checks when a capture comes back cancelled.
        ShadowBuild.setModel("LG-H870");
        AlbumActivity album = startAlbum();
        album.findViewById(R.id.fab_expand_menu_button).performClick();
        album.findViewById(R.id.action_take_photo).performClick();
        Intent photo = shadowOf(album).getNextStartedActivityForResult().intent;
        // Plays a photo the camera saved before the capture was cancelled.
        publicPicture(new File(camera, "d.jpg"));
        shadowOf(album).receiveResult(photo, Activity.RESULT_CANCELED, null);
        // 5 rows: three from setUp, one added by the app between the capture click and the result,
        // and d.jpg. The cancel must remove none of them.
        assertEquals(5, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    /**
     * Clicking position 0 opens the pager at "1/2", moving to page 1 shows "2/2", and back hides
     * the pager container again.
     */
    @Test
    public void anImageOpensInThePagerWhichPages() throws Exception {
        privatePicture("x.jpg");
        privatePicture("y.jpg");
        AlbumActivity album = startAlbum();

        grid(album, R.id.album_gridview).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_viewpager_container).getVisibility());
        assertEquals("1/2", text(album.getWindow().getDecorView(), R.id.album_pager_index));
        ((android.support.v4.view.ViewPager) album.findViewById(R.id.album_viewpager)).setCurrentItem(1);
        assertEquals("2/2", text(album.getWindow().getDecorView(), R.id.album_pager_index));
        album.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.album_viewpager_container).getVisibility());
    }

    /**
     * The expand button shows the capture actions. Video capture must name an .mp4 output, and
     * photo capture an output file directly in the private directory; after that file is written
     * and RESULT_OK arrives, the album shows one image with one row and counts one picture taken.
     */
    @Test
    public void cameraButtonsSendCaptureIntentsAndThePhotoIsTakenIn() throws Exception {
        AlbumActivity album = startAlbum();
        album.findViewById(R.id.fab_expand_menu_button).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.action_take_photo).getVisibility());

        album.findViewById(R.id.action_record_video).performClick();
        Intent video = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The output Uri is a media row; dataPath reads its _data column, which MediaProvider's
        // query selects by the id at the end of the Uri.
        assertTrue(dataPath((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).endsWith(".mp4"));

        album.findViewById(R.id.action_take_photo).performClick();
        Intent photo = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // The camera writes its picture through the output Uri, which names the album's file.
        Uri output = (Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(StoragePaths.privateDir, new File(dataPath(output)).getParent());
        // Writes the picture the camera would have written, so the album finds a real file when
        // the result arrives.
        writePicture(new File(dataPath(output)));
        shadowOf(album).receiveResult(photo, Activity.RESULT_OK, null);

        assertEquals(1, grid(album, R.id.album_gridview).getCount());
        assertEquals(1, rows(AlbumContract.Images.CONTENT_URI));
        assertEquals(1, PrefUtils.getInt("private_album_take_picture_count", 0));
    }

    /**
     * Runs the album through create, start and resume, then waits until its grid has an adapter,
     * which is set once the load posts back to the main thread.
     */
    private AlbumActivity startAlbum() throws Exception {
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        waitForAdapter(album, R.id.album_gridview);
        return album;
    }

    /** Lets the grid lay out and its loads end, then checks that the one loaded cell's bitmap is not recycled. */
    private static void assertShownNotRecycled(GridView grid, int imageId) throws Exception {
        // 50 ms of main-looper time lets layout and queued posts run; the 500 ms sleep outlasts
        // the failing decoder's 300 ms wait on the loader's thread; the last idle runs what the
        // loader posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable drawable = ((ImageView) grid.getChildAt(i).findViewById(imageId)).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                shown++;
                assertFalse(((BitmapDrawable) drawable).getBitmap().isRecycled());
            }
        }
        // Of the two cells only one has a bitmap, because the other one's decode failed.
        assertEquals(1, shown);
    }

    /**
     * Enters edit mode, selects the first cell and presses the given bottom action; this opens the
     * confirm menu but does not confirm.
     */
    private void selectFirst(AlbumActivity album, int action) {
        album.findViewById(R.id.album_edit).performClick();
        GridView grid = grid(album, R.id.album_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(action).performClick();
    }

    /**
     * The loading overlay is the shine view's parent; waiting until it is GONE waits for the
     * worker to finish and post back.
     */
    private void confirm(AlbumActivity album) throws Exception {
        final View loading = (View) album.findViewById(R.id.album_load_shine).getParent();
        album.findViewById(R.id.bottom_menu_confirm).performClick();
        waitFor(new Check() {
            public boolean done() {
                return loading.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Opens the cell's popup menu and clicks the item in whichever popup window was shown last.
     */
    private static void menuItem(View folderCell, int item) {
        folderCell.findViewById(R.id.album_subfolder_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    /**
     * Runs 50 ms of main-looper work first, so a grid refreshed by a post already shows its new
     * contents.
     */
    private static GridView grid(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return (GridView) activity.findViewById(id);
    }

    /**
     * Polls until the album's load has set an adapter; fails after the waitFor timeout.
     */
    private static GridView waitForAdapter(Activity activity, int id) throws Exception {
        final AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
        waitFor(new Check() {
            public boolean done() {
                return view.getAdapter() != null;
            }
        });
        return (GridView) view;
    }

    private interface Check {
        boolean done();
    }

    /** Lets the album's worker threads finish and their posts to the main thread run. */
    private static void waitFor(Check check) throws Exception {
        // At most 500 rounds of about 10 ms each, roughly 5 s; after a last idle the check is
        // asked again, and the assert fails the test on timeout.
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.done());
    }

    /** A finger's tap: down and up, then the double-tap wait after which it counts as one tap. */
    private static void tap(View view) {
        // Both events share one down time and the up comes 50 ms after it; they go straight to the
        // view, not through the window.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * where is either empty or a pair: where[0] is a selection with one "?" and where[1] its
     * argument, e.g. ("name=?", "Holidays").
     */
    private static int rows(Uri uri, String... where) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
                where.length == 0 ? null : where[0], where.length == 0 ? null : new String[]{where[1]}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads _data from the first row; the Uri is expected to name exactly one row.
     */
    private static String dataPath(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * Creates missing parent directories and overwrites any file already at the path.
     */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(JPEG);
        out.close();
    }

    /**
     * Writes the file, then adds a media row with its path and the current time as the date taken,
     * so the app finds it through MediaStore.
     */
    private static void publicPicture(File file) throws Exception {
        writePicture(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Writes only the file; the album creates rows for loose files itself when it loads.
     */
    private static void privatePicture(String name) throws Exception {
        writePicture(new File(StoragePaths.privateDir, name));
    }

    /** A folder row, its directory and one picture in it with its row. */
    private static void privateFolder(String name) throws Exception {
        // The picture goes into a subdirectory named after the folder, and its image row links to
        // the folder row by the id parsed from the Uri the insert returned.
        File picture = new File(StoragePaths.privateDir, name + "/in.jpg");
        writePicture(picture);
        ContentValues folder = new ContentValues();
        folder.put("name", name);
        Uri folderUri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(AlbumContract.Folders.CONTENT_URI, folder);
        ContentValues image = new ContentValues();
        image.put("_data", picture.getPath());
        image.put("folder_id", ContentUris.parseId(folderUri));
        RuntimeEnvironment.getApplication().getContentResolver().insert(AlbumContract.Images.CONTENT_URI, image);
    }

    /**
     * MediaStore's images, thumbnails and videos as three tables of one in-memory database; a URI
     * ending in an id selects that row.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * An unnamed database made by create(null) lives only in memory, so each provider instance
         * starts empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // All three tables share the same columns, so one query and insert path serves images,
            // thumbnails and videos.
            for (String table : new String[]{"images_media", "images_thumbnails", "video_media"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                        + " orientation INTEGER DEFAULT 0, datetaken INTEGER, image_id INTEGER)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // More than three segments means a trailing id, e.g. .../images/media/7 selects _id 7
            // and replaces any selection the caller passed.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the Uri it was inserted through.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and always report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** A scan, asked for by the framework on a camera's output file, enters the file. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            Uri media = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(media, values));
            return out;
        }
    }
}

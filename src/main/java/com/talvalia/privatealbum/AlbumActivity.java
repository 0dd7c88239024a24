/*
 * Shows the media items held by MediaLibrary in a thumbnail grid and its named folders in a second
 * grid. The user can open items in a full-screen pager, select several to move into the public
 * DCIM/Camera folder or delete, and add items by importing, taking a photo or recording a video.
 * onCreate builds the views and starts a background load of MediaLibrary; when that finishes,
 * setupGrids fills the images and folders lists, which both adapters read by reference. The
 * viewMode field drives back handling, item clicks and checkbox display. The four move and delete
 * flows share one bottom confirm menu, and each flow rebinds its two buttons. Bulk moves and
 * deletes run on worker threads under the loading overlay, then return to the UI thread to
 * refresh.
 */
package com.talvalia.privatealbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.ActivityUtils;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.privatealbum.gallery.ActivityStack;
import com.talvalia.privatealbum.gallery.AlbumPathUtils;
import com.talvalia.privatealbum.gallery.ImageUtils;
import com.talvalia.privatealbum.gallery.MediaItem;
import com.talvalia.privatealbum.gallery.MediaLibrary;
import com.talvalia.privatealbum.gallery.ScreenUtils;
import com.talvalia.privatealbum.widget.AlbumViewPager;
import com.talvalia.privatealbum.widget.CustomDialog;
import com.talvalia.privatealbum.widget.ItemPopupMenu;
import com.talvalia.privatealbum.widget.floatingactionbutton.FloatingActionButton;
import com.talvalia.privatealbum.widget.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumActivity extends Activity {
    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "AlbumActivity";

    /**
     * Request code for FolderSelectionActivity; it is package-visible. In onActivityResult, result
     * 1 refreshes the grids and result 2 is only logged.
     */
    static final int PICK_IMAGE_REQ_CODE = 1;
    private static final int INTENT_TAKE_PICTURE = 2;
    private static final int INTENT_RECORD_VIDEO = 3;

    /**
     * viewMode starts as VIEW_MODE_GRID and is the only state that onBackPressed, item clicks
     * and the grid adapter consult.
     */
    private static final int VIEW_MODE_GRID = 1;
    private static final int VIEW_MODE_PAGER = 2;
    private static final int VIEW_MODE_EDIT = 3;

    /**
     * Prefixes that isListedDeviceModel compares with a case-sensitive String.startsWith, so
     * "LG-H815" matches and "lg-h815" does not.
     */
    private final String[] cleanupDeviceModels = {"LG", "Micromax"};

    private View titleBar;
    private TextView titleText;
    /**
     * Shows "selected/total" while in selection mode and is hidden otherwise.
     */
    private TextView countText;
    /**
     * Its label is the select-all state: the click handler compares the shown text with the
     * select_all string to decide what a tap does.
     */
    private TextView selectAllText;
    private TextView editText;
    private View backView;

    private GridView imageGrid;
    /**
     * Items shown in the image grid. The same list object is passed to ImageGridAdapter and to
     * every pager adapter, so it is refilled in place with clear and addAll rather than replaced.
     */
    private List<MediaItem> images;
    /**
     * Items checked in selection mode. enterSelectionMode empties it, but exitSelectionMode keeps
     * it, so the cancel handlers can still read its size after leaving the mode.
     */
    private List<MediaItem> selectedImages;

    private FloatingActionsMenu controlPanel;
    private FloatingActionButton importButton;
    private View shadowContainer;

    private TextView folderSummary;
    private TextView imageSummary;
    private View gridDivider;
    private GridView folderGrid;
    /**
     * Folder names from MediaLibrary, shared by reference with SubfolderAdapter and edited in
     * place by its delete and rename dialogs.
     */
    private List<String> folders;
    /**
     * Insertion-ordered map from folder name to an int. refreshFolders rebuilds it, and the folder
     * dialogs keep its keys in step with folders.
     */
    private Map<String, Integer> folderCounts;


    private ContentObserver mediaObserver;
    private BroadcastReceiver screenOffReceiver;

    private View viewPagerContainer;
    private View pagerBack;
    private ImageView pagerMove;
    private ImageView pagerDelete;
    private TextView pagerIndex;
    private AlbumViewPager viewPager;


    private ProgressBar loadProgress;
    private ImageView loadShine;
    private View bottomMenu;
    private TextView moveImageText;
    private TextView deleteImageText;
    private View headerMask;

    /**
     * One confirm panel serves single and bulk move and delete; each show method rewrites its
     * texts and replaces both button listeners.
     */
    private View bottomConfirmMenu;
    private TextView bottomMenuTitle;
    private TextView bottomMenuHint;
    private TextView bottomMenuConfirm;
    private TextView bottomMenuKeep;

    private int viewMode = VIEW_MODE_GRID;
    /**
     * Weak references to each bitmap the grid loader delivered, so onDestroy can recycle those
     * still reachable without keeping them alive meanwhile.
     */
    private List<WeakReference<Bitmap>> bitmapRefs;

    AdView mAdView;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    /**
     * Replaced on every showLoading call. hideLoading cancels the most recent one, so showLoading
     * must have run before it.
     */
    Timer loadTimer;
    TimerTask loadTask;

    /**
     * Shared by every grid cell for thumbnail loads and called back on the UI thread.
     */
    private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (!TextUtils.isEmpty(imageUri)) {
                try {
                    ImageView imageView = (ImageView) view;
                    // Multiplies each colour channel by 238/255, dimming the thumbnail slightly: a
                    // white channel of 255 becomes 238. If the view has no drawable the exception
                    // is caught here, so the bitmap is still recorded below.
                    imageView.getDrawable().setColorFilter(Color.argb(255, 238, 238, 238), PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recorded for recycleBitmaps; a cell that reloads adds another entry for its new
                // bitmap.
                bitmapRefs.add(new WeakReference<>(loadedImage));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // An out-of-memory failure empties the memory cache; bitmaps still shown in the grid are
            // not recycled, as drawing them would then fail. Other failure reasons are ignored.
            switch (failReason.getType()) {
                case OUT_OF_MEMORY:
                    if (ImageLoader.getInstance().isInited()) {
                        ImageLoader.getInstance().clearMemoryCache();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws;
        // loadBanner below also needs the inflated layout to find its ad container.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_album);
        ActivityUtils.init(this);
        loadBanner();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();
        // Loaded now so it may be ready by the time an import button is tapped. The click handlers
        // show it only if isLoaded, and the import starts either way.
        mInterstitialAd.loadAd(adRequest);

        imageGrid = (GridView) findViewById(R.id.album_gridview);
        importButton = (FloatingActionButton) findViewById(R.id.action_import_photosnew);
        // Does the same as the import entry inside the control panel: shows the interstitial when
        // ready, starts FolderSelectionActivity for a result, and schedules the panel collapse.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
                Intent intent = new Intent(AlbumActivity.this, FolderSelectionActivity.class);
                startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
                collapseMenuDelayed();
                Log.e("onClick", "Click Works");
            }
        });
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        folderGrid = (GridView) findViewById(R.id.album_subfolder_gridview);
        folderSummary = (TextView) findViewById(R.id.album_subfolder_summary);
        imageSummary = (TextView) findViewById(R.id.album_summary);
        gridDivider = findViewById(R.id.album_gridview_divider);
        loadProgress = (ProgressBar) findViewById(R.id.album_load_progress);
        loadShine = (ImageView) findViewById(R.id.album_load_shine);

        // Starts the background MediaLibrary load. The lists below are created after this call,
        // yet before anything reads them, because setupGrids is posted to the UI thread and cannot
        // run until onCreate returns.
        initImageLoader();
        initTitleBar();
        initViewPager();
        initControlPanel();
        initBottomMenu();

        images = new ArrayList<>();
        selectedImages = new ArrayList<>();
        folders = new ArrayList<>();
        folderCounts = new LinkedHashMap<>();
        bitmapRefs = new ArrayList<>();
        // Pushed so that the screen-off receiver's finishAll reaches this activity; onDestroy
        // removes it again.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling runs before ImageLoader.destroy, so the loader's memory cache is still
        // initialised when recycleBitmaps clears it.
        recycleBitmaps();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // The observer and receiver were both registered in initImageLoader during onCreate. The
        // receiver is unregistered from the application context because that is where it was
        // registered.
        getContentResolver().unregisterContentObserver(mediaObserver);
        AppContextProvider.getContext().unregisterReceiver(screenOffReceiver);
        mAdView.destroy();
        ActivityStack.getInstance().removeAndFinish(this);
    }

    @Override
    public void onBackPressed() {
        // Back is resolved by state, in this order. In the pager, an open confirm menu is closed
        // first, and a second back returns to the grid. Selection mode is left. An expanded
        // control panel is collapsed only, since toggleMenu(true) never expands. Otherwise the
        // activity finishes as usual.
        if (viewMode == VIEW_MODE_PAGER) {
            if (bottomConfirmMenu.getVisibility() == View.VISIBLE) {
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);
            } else {
                showGridView();
                // The pager's single move and delete edit images and MediaLibrary directly, so the
                // grid and folder summaries are rebuilt on the way out.
                refreshImages();
            }
        } else if (viewMode == VIEW_MODE_EDIT) {
            exitSelectionMode();
        } else if (controlPanel.isExpanded()) {
            toggleMenu(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQ_CODE) {
            Log.e("onActivityResult", "onActivityResult Called");
            // Reloads the interstitial with the request kept from onCreate, for the next import.
            mInterstitialAd.loadAd(adRequest);
            switch (resultCode) {
                // Only result 1, logged as a move, leads to refreshImages; 2 and any other code
                // leave the grids as they are.
                case 1:
                    if (DEBUG) {
                        Log.e(TAG, "onActivityResult() RESULT_CODE_MOVE");
                    }
                    refreshImages();
                    break;
                case 2:
                    if (DEBUG) {
                        Log.e(TAG, "onActivityResult() RESULT_CODE_NO_CHANGE");
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == INTENT_TAKE_PICTURE) {
            // The take-photo handler asked MediaLibrary for a new path with createImagePath before
            // launching the camera; the path is read back here.
            String path = MediaLibrary.getInstance().getImagePath();
            if (AlbumPathUtils.isEmpty(path)) {
                if (DEBUG) {
                    Log.d(TAG, "no picture taken");
                }
            } else {
                File file = new File(path);
                // When no file exists at the path, the media insert and grid refresh are skipped,
                // but the provider cleanup and the counter below still run.
                if (file.exists()) {
                    if (DEBUG) {
                        Log.d(TAG, "onActivityResult() taken picture " + path);
                    }
                    // The capture is first registered with the media provider, then turned into a
                    // MediaItem. A null item leaves MediaLibrary and the grid unchanged.
                    ImageUtils.insertImage(this, path);
                    MediaItem item = ImageUtils.getMediaItem(this, path);
                    if (item != null) {
                        MediaLibrary.getInstance().addUncategorized(item);
                        refreshImages();
                    }
                }
                // On listed devices, the newest image entry in the media provider is removed after
                // a capture the camera reports done, not after a cancel. This does not check that
                // the entry is the picture just taken. An id of 0 or less means nothing was found
                // and nothing is deleted.
                int id = ImageUtils.getRecentMediaId(this, false);
                if (resultCode == RESULT_OK && isListedDeviceModel(Build.MODEL) && id > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "model " + android.os.Build.MODEL + ": delete " + id + " from media provider");
                    }
                    ImageUtils.deleteMediaById(this, id, false);
                }
                // Counted for every non-empty path, whether or not the file exists and whatever
                // result the camera returned.
                int count = PrefUtils.getInt("private_album_take_picture_count", 0);
                PrefUtils.putInt("private_album_take_picture_count", ++count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        } else if (requestCode == INTENT_RECORD_VIDEO) {
            // Same flow as the photo branch, using the video path, insertVideo, and true for the
            // video flag of getRecentMediaId and deleteMediaById.
            String path = MediaLibrary.getInstance().getVideoPath();
            if (AlbumPathUtils.isEmpty(path)) {
                if (DEBUG) {
                    Log.d(TAG, "no video taken");
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    if (DEBUG) {
                        Log.d(TAG, "onActivityResult() taken video " + path);
                    }
                    ImageUtils.insertVideo(this, path);
                    MediaItem item = ImageUtils.getMediaItem(this, path);
                    if (item != null) {
                        MediaLibrary.getInstance().addUncategorized(item);
                        refreshImages();
                    }
                }
                int id = ImageUtils.getRecentMediaId(this, true);
                if (resultCode == RESULT_OK && isListedDeviceModel(Build.MODEL) && id > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "model " + android.os.Build.MODEL + ": delete " + id + " from media provider");
                    }
                    ImageUtils.deleteMediaById(this, id, true);
                }

                int count = PrefUtils.getInt("private_album_take_video_count", 0);
                PrefUtils.putInt("private_album_take_video_count", ++count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        }
    }

    /**
     * Clears the loader's memory cache, then recycles each bitmap still reachable through
     * bitmapRefs. Entries already collected or recycled are skipped, so a bitmap recorded twice is
     * recycled once.
     */
    private void recycleBitmaps() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        for (WeakReference<Bitmap> ref : bitmapRefs) {
            Bitmap bitmap = ref.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // Devices on which the captured media entry is removed from the media provider
    private boolean isListedDeviceModel(String model) {
        // A manufacturer of exactly "LAVA" is listed whatever the model; otherwise the model must
        // start with an entry of cleanupDeviceModels. Example: manufacturer "LGE" with model
        // "LG-H815" gives true, and model "Nexus 5" gives false.
        boolean listed = false;
        if (!Build.MANUFACTURER.equals("LAVA")) {
            for (String deviceModel : cleanupDeviceModels) {
                if (model.startsWith(deviceModel)) {
                    listed = true;
                    break;
                }
            }
        } else {
            listed = true;
        }
        return listed;
    }

    private void showLoading() {
        ((View) loadShine.getParent()).setVisibility(View.VISIBLE);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_in);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_out);

        // The two listeners chain the animations: the end of fade-in starts fade-out, and the end
        // of fade-out starts fade-in. The shine pulses until hideLoading clears its animation.
        Animation.AnimationListener alphaAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadShine.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        fadeInAnimation.setAnimationListener(alphaAnimationListener);

        alphaAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadShine.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        fadeOutAnimation.setAnimationListener(alphaAnimationListener);
        loadShine.startAnimation(fadeInAnimation);

        // The bar advances on a timer, not with the real load: 0.5 every 20 ms reaches 100 after
        // 200 runs, about 4 seconds, and then the task cancels its timer. A longer load leaves the
        // bar where it stopped until hideLoading.
        loadTimer = new Timer();
        loadTask = new TimerTask() {
            private double progress = 0;

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the progress update is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadProgress.setProgress((int) progress);
                    }
                });
                progress += 0.5;
                if (progress >= 100) {
                    loadTimer.cancel();
                }
            }
        };
        loadTimer.scheduleAtFixedRate(loadTask, 0, 20);
    }

    private void hideLoading() {
        // Timer.cancel has no effect after the first call, so this is harmless when the task has
        // already stopped the timer at 100.
        loadTimer.cancel();
        loadTask.cancel();
        loadShine.clearAnimation();
        ((View) loadShine.getParent()).setVisibility(View.GONE);
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.album_title_bar);
        titleText = (TextView) findViewById(R.id.album_title);
        countText = (TextView) findViewById(R.id.album_count);
        selectAllText = (TextView) findViewById(R.id.album_select_all);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the label reads select_all, a tap selects every image and switches the
                // label to unselect_all; any other label clears the selection. Example: with 5
                // images and none selected, a tap shows "5/5".
                if (selectAllText.getText().toString().equals(getResources().getText(R.string.select_all))) {
                    selectAllText.setText(getResources().getText(R.string.unselect_all));
                    selectedImages.clear();
                    selectedImages.addAll(images);
                } else {
                    selectAllText.setText(getResources().getText(R.string.select_all));
                    selectedImages.clear();
                }
                countText.setText(selectedImages.size() + "/" + images.size());
                // getView reads selectedImages for each checkbox, so the redraw shows the new
                // state.
                if (imageGrid.getAdapter() != null) {
                    ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        editText = (TextView) findViewById(R.id.album_edit);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectionMode();
            }
        });
        backView = findViewById(R.id.album_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode, the back arrow finishes the activity at once.
                if (viewMode == VIEW_MODE_EDIT) {
                    exitSelectionMode();
                } else {
                    finish();
                }
            }
        });
    }

    private void initViewPager() {
        viewPagerContainer = findViewById(R.id.album_viewpager_container);
        pagerBack = findViewById(R.id.album_pager_back);
        pagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGridView();
            }
        });
        pagerMove = (ImageView) findViewById(R.id.album_pager_move);
        pagerMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pager buttons pass the page showing when tapped, and that position is fixed
                // into the confirm handler.
                showSingleMoveConfirm(viewPager.getCurrentItem());
            }
        });
        pagerDelete = (ImageView) findViewById(R.id.album_pager_delete);
        pagerDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleDeleteConfirm(viewPager.getCurrentItem());
            }
        });
        pagerIndex = (TextView) findViewById(R.id.album_pager_index);

        viewPager = (AlbumViewPager) findViewById(R.id.album_viewpager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter() != null) {
                    // Positions are zero-based and the label one-based: position 0 of 12 pages
                    // reads "1/12".
                    String indexStr = (position + 1) + "/" + (viewPager.getAdapter().getCount());
                    pagerIndex.setText(indexStr);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initControlPanel() {
        controlPanel = (FloatingActionsMenu) findViewById(R.id.album_control_panel);
        controlPanel.findViewById(R.id.fab_expand_menu_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleMenu(false) both expands a collapsed panel and collapses an
                        // expanded one.
                        toggleMenu(false);
                    }
                });

        shadowContainer = findViewById(R.id.shadow_container);
        shadowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shadow is made visible only together with an expanded panel, so a tap here
                // collapses it.
                if (shadowContainer.getVisibility() == View.VISIBLE) {
                    toggleMenu(false);
                }
            }
        });

        controlPanel.findViewById(R.id.action_import_photos)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same handler as the stand-alone import button above.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                        Intent intent = new Intent(AlbumActivity.this, FolderSelectionActivity.class);
                        startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
                        collapseMenuDelayed();
                        Log.e("onClick", "Click Works");
                    }
                });

        controlPanel.findViewById(R.id.action_take_photo)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is asked to write into a new path made by MediaLibrary,
                        // passed as a file URI through EXTRA_OUTPUT; onActivityResult reads the
                        // path back with getImagePath.
                        String path = MediaLibrary.getInstance().createImagePath();
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                        startActivityForResult(takePictureIntent, INTENT_TAKE_PICTURE);
                        collapseMenuDelayed();
                    }
                });

        controlPanel.findViewById(R.id.action_record_video)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Video counterpart of the photo button; onActivityResult reads the path
                        // back with getVideoPath.
                        String path = MediaLibrary.getInstance().createVideoPath();
                        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        recordVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                        startActivityForResult(recordVideoIntent, INTENT_RECORD_VIDEO);
                        collapseMenuDelayed();
                    }
                });
    }

    private void initBottomMenu() {
        bottomMenu = findViewById(R.id.album_bottom_menu);
        headerMask = findViewById(R.id.album_header_mask);
        moveImageText = (TextView) findViewById(R.id.album_move_image);
        moveImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection only shows a toast; the confirm menu opens when at least one
                // item is selected.
                if (selectedImages.size() > 0) {
                    showMoveConfirm();
                } else {
                    Toast.makeText(AlbumActivity.this, getResources().getText(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteImageText = (TextView) findViewById(R.id.album_delete_image);
        deleteImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedImages.size() > 0) {
                    showDeleteConfirm();
                } else {
                    Toast.makeText(AlbumActivity.this, getResources().getText(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        bottomConfirmMenu = findViewById(R.id.album_bottom_confirm_menu);
        bottomMenuHint = (TextView) findViewById(R.id.bottom_menu_hint);
        bottomMenuTitle = (TextView) findViewById(R.id.bottom_menu_title);
        bottomMenuConfirm = (TextView) findViewById(R.id.bottom_menu_confirm);
        bottomMenuKeep = (TextView) findViewById(R.id.bottom_menu_keep);
    }

    /**
     * The collapse is posted on the panel with a 400 ms delay, so it runs after the click handler
     * has already started the other activity. The shadow is hidden and the edit label is restored
     * with it.
     */
    final void collapseMenuDelayed() {
        if (controlPanel != null) {
            controlPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlPanel.collapse();
                    shadowContainer.setVisibility(View.INVISIBLE);
                    editText.setVisibility(View.VISIBLE);
                }
            }, 400);
        }
    }

    /**
     * Returns true only when the panel was expanded and has now been collapsed. With collapseOnly
     * set, a collapsed panel stays collapsed. Nothing changes while the panel is hidden, as in the
     * pager. The edit label is hidden while the panel is open.
     */
    private boolean toggleMenu(boolean collapseOnly) {
        boolean handled = false;
        if (controlPanel != null && controlPanel.getVisibility() == View.VISIBLE) {
            handled = controlPanel.isExpanded();
            if (handled) {
                controlPanel.collapse();
                shadowContainer.setVisibility(View.INVISIBLE);
            } else {
                if (!collapseOnly) {
                    controlPanel.expand();
                    shadowContainer.setVisibility(View.VISIBLE);
                }
            }
            editText.setVisibility(controlPanel.isExpanded() ? View.GONE : View.VISIBLE);
        }
        return handled;
    }

    private void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            // Configures the shared ImageLoader only if it is not already initialised. onDestroy
            // destroys it, so the next onCreate configures it again.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCacheSize(100 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        // The Handler is created on the UI thread, so onChange runs there. Changes under the
        // external images URI, including descendants because of the true flag, mark the library as
        // loading.
        mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (DEBUG) {
                    Log.d(TAG, "content observer onChange()");
                }
                MediaLibrary.getInstance().markLoading();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered on the application context and finishes every activity in
        // ActivityStack when the screen turns off. onDestroy unregisters it and the observer.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActivityStack.getInstance().finishAll();
            }
        };
        AppContextProvider.getContext().registerReceiver(screenOffReceiver, filter);

        // The load runs off the UI thread. showLoading, then hideLoading with setupGrids, are
        // posted to the UI thread in that order, so the overlay is up before it is torn down and
        // the grids are filled only after load returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
                MediaLibrary.init(AlbumActivity.this);
                MediaLibrary.getInstance().load();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        setupGrids();
                    }
                });
            }
        }).start();
    }

    void loadBanner() {
        // SMART_BANNER sizes the ad to the screen width. The view is added to the adLinear
        // container, which has to be inflated already.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.invalidate();

        LinearLayout llAdview = (LinearLayout) findViewById(R.id.adLinear);
        llAdview.addView(mAdView);
    }


    private void setupGrids() {
        // Runs once, after the first load; images is still empty, so addAll fills it. Later
        // changes go through refreshImages.
        images.addAll(MediaLibrary.getInstance().getUncategorizedItems());
        ImageGridAdapter gridAdapter = new ImageGridAdapter(images);
        imageGrid.setAdapter(gridAdapter);
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters selection mode without selecting the pressed item.
                enterSelectionMode();
                return true;
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (viewMode == VIEW_MODE_EDIT) {
                    // The cell's checkbox carries its MediaItem as a tag, set in getView, which
                    // toggleSelection reads.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.album_checkbox);
                    toggleSelection(checkBox);
                } else {
                    openPager(position);
                }
            }
        });

        refreshFolders();

        SubfolderAdapter folderAdapter = new SubfolderAdapter(folders);
        folderGrid.setAdapter(folderAdapter);
        // This listener does nothing; each folder row sets its own click listener in
        // SubfolderAdapter.getView.
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });
        // With no folders, the folder grid and summaries keep their layout visibility.
        if (folders.size() > 0) {
            showFolderSummary();
        }
    }

    /**
     * Rebuilds folders in place from MediaLibrary, then rebuilds folderCounts.
     */
    private void refreshFolders() {
        folders.clear();
        folders.addAll(MediaLibrary.getInstance().getFolderNames());
        folderCounts.clear();
        // The camera-folder label goes in first, so it leads the insertion order with value 1.
        // Each folder name then gets 2; a folder whose name equals the label overwrites that entry
        // with 2.
        folderCounts.put(getResources().getText(R.string.camera_folder).toString(), 1);
        for (String folder : folders) {
            folderCounts.put(folder, 2);
        }
    }

    /**
     * Refills images and folders in place from MediaLibrary and redraws the image grid. With no
     * folders left, the folder grid and summaries are hidden instead of redrawn.
     */
    private void refreshImages() {
        images.clear();
        images.addAll(MediaLibrary.getInstance().getUncategorizedItems());
        refreshFolders();
        if (imageGrid.getAdapter() != null) {
            ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
        }
        if (folderGrid.getAdapter() != null) {
            if (folders.size() > 0) {
                showFolderSummary();
                ((BaseAdapter) folderGrid.getAdapter()).notifyDataSetChanged();
            } else {
                hideFolderSummary();
            }
        }
    }

    private void toggleSelection(CheckBox cb) {
        // The box's state before the flip decides the action: a checked box removes its item if
        // present, and an unchecked one adds it. Only then is the box flipped, so the list and the
        // box change together.
        MediaItem item = (MediaItem) cb.getTag();
        if (cb.isChecked()) {
            if (selectedImages.contains(item)) {
                if (DEBUG) {
                    Log.d(TAG, "unselect " + item.getUri());
                }
                selectedImages.remove(item);
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "select " + item.getUri());
            }
            selectedImages.add(item);
        }
        cb.setChecked(!cb.isChecked());
        countText.setText(selectedImages.size() + "/" + images.size());
        // The label offers unselect_all once every image is selected: 4 of 4 reads "4/4" with
        // unselect_all, and 3 of 4 reads "3/4" with select_all.
        if (selectedImages.size() == images.size()) {
            selectAllText.setText(getResources().getText(R.string.unselect_all));
        } else {
            selectAllText.setText(getResources().getText(R.string.select_all));
        }
    }

    private void openPager(int position) {
        // The pager hides the title bar, the grid, the folder views and both add controls.
        // showGridView brings back the title bar, the grid, the folders when any exist, and the
        // import button.
        viewMode = VIEW_MODE_PAGER;
        titleBar.setVisibility(View.GONE);
        imageGrid.setVisibility(View.GONE);
        hideFolderSummary();
        controlPanel.setVisibility(View.GONE);
        importButton.setVisibility(View.GONE);

        // A new adapter over the shared images list is made on every open. The page is set before
        // the container becomes visible, and the index label is set directly because the first
        // page may not raise onPageSelected.
        viewPager.setAdapter(viewPager.new LocalImagePagerAdapter(images));
        viewPager.setCurrentItem(position);
        viewPagerContainer.setVisibility(View.VISIBLE);
        pagerIndex.setText((position + 1) + "/" + images.size());

        AnimationSet animationSet = new AnimationSet(true);
        // Zooms from 90% and fades in from 10% opacity over 200 ms, pivoting on the container's
        // centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, viewPagerContainer.getWidth() / 2, viewPagerContainer.getHeight() / 2);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        viewPagerContainer.startAnimation(animationSet);
    }

    private void showGridView() {
        viewMode = VIEW_MODE_GRID;
        viewPagerContainer.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        imageGrid.setVisibility(View.VISIBLE);
        if (folders.size() > 0) {
            showFolderSummary();
        }
        importButton.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        // The reverse effect: shrinks to 90% and fades to transparent over 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, viewPagerContainer.getWidth() / 2, viewPagerContainer.getHeight() / 2);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        viewPagerContainer.startAnimation(animationSet);
    }

    private void enterSelectionMode() {
        viewMode = VIEW_MODE_EDIT;
        // The selection starts empty, and the grid is redrawn because getView shows checkboxes
        // only while viewMode is VIEW_MODE_EDIT.
        selectedImages.clear();
        if (imageGrid.getAdapter() != null) {
            ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
        }
        hideFolderSummary();
        editText.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
        importButton.setVisibility(View.GONE);
        // Starts at "0/n", e.g. "0/7" with seven images.
        countText.setText("0/" + images.size());
        countText.setVisibility(View.VISIBLE);
        selectAllText.setText(getResources().getText(R.string.select_all));
        selectAllText.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    private void exitSelectionMode() {
        // The redraw hides the checkboxes again. selectedImages is left as it was; the cancel
        // handlers read its size after calling this.
        viewMode = VIEW_MODE_GRID;
        if (imageGrid.getAdapter() != null) {
            ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
        }
        if (folders.size() > 0) {
            showFolderSummary();
        }
        editText.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.GONE);
        importButton.setVisibility(View.VISIBLE);
        countText.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        bottomConfirmMenu.setVisibility(View.GONE);
        headerMask.setVisibility(View.GONE);
    }

    /**
     * Each label shows its resource text followed by the count in brackets; 3 folders gives the
     * folder label plus "(3)".
     */
    private void showFolderSummary() {
        folderGrid.setVisibility(View.VISIBLE);
        folderSummary.setVisibility(View.VISIBLE);
        folderSummary.setText(getResources().getText(R.string.summary_folders) + "(" + folders.size() + ")");
        imageSummary.setVisibility(View.VISIBLE);
        imageSummary.setText(getResources().getText(R.string.summary_images) + "(" + images.size() + ")");
        gridDivider.setVisibility(View.VISIBLE);
    }

    private void hideFolderSummary() {
        folderGrid.setVisibility(View.GONE);
        folderSummary.setVisibility(View.GONE);
        imageSummary.setVisibility(View.GONE);
        gridDivider.setVisibility(View.GONE);
    }

    /**
     * The title formats the selection size into the confirm-menu string. The two listeners set
     * here replace those of whichever confirm flow ran before.
     */
    private void showDeleteConfirm() {
        bottomMenu.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        bottomConfirmMenu.setVisibility(View.VISIBLE);
        String tips = String.format(getResources().getString(R.string.bottom_confirm_menu_title), selectedImages.size());
        bottomMenuTitle.setText(tips);
        bottomMenuHint.setText(getResources().getString(R.string.bottom_confirm_menu_delete_hint));
        bottomMenuConfirm.setText(getResources().getText(R.string.bottom_menu_delete));
        bottomMenuConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomConfirmMenu.setVisibility(View.GONE);
                showLoading();
                // The worker walks a copy of the selection taken here, so a click that reaches the
                // grid while it runs (enterSelectionMode clears the selection) cannot change what
                // it deletes.
                final List<MediaItem> items = new ArrayList<>(selectedImages);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (MediaItem item : items) {
                            ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getUri()));
                            // Items whose thumbnail URI differs from their own URI have the
                            // thumbnail deleted as well.
                            if (!item.getThumbUri().equals(item.getUri())) {
                                ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getThumbUri()));
                            }
                        }
                        // Reloads MediaLibrary on the worker after every delete has been made. The
                        // UI thread then removes the overlay, refreshes both grids and leaves
                        // selection mode.
                        MediaLibrary.getInstance().reload();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                refreshImages();
                                exitSelectionMode();
                            }
                        });
                    }
                }).start();

                // Runs on the UI thread right after the worker starts. selectedImages is not
                // cleared on this path, so 3 selected items add 3.
                int count = PrefUtils.getInt("private_album_delete_count", 0);
                count += selectedImages.size();
                PrefUtils.putInt("private_album_delete_count", count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
        bottomMenuKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves selection mode without touching files and adds the selection
                // size to the cancel counter.
                bottomConfirmMenu.setVisibility(View.GONE);
                exitSelectionMode();

                int count = PrefUtils.getInt("private_album_delete_cancel_count", 0);
                count = count + selectedImages.size();
                PrefUtils.putInt("private_album_delete_cancel_count", count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
    }

    /**
     * Pager variant: the title uses a count of 1, and the header mask is shown together with the
     * confirm menu and hidden when it closes.
     */
    private void showSingleDeleteConfirm(final int position) {
        bottomMenu.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        bottomConfirmMenu.setVisibility(View.VISIBLE);
        headerMask.setVisibility(View.VISIBLE);
        String tips = String.format(getResources().getString(R.string.bottom_confirm_menu_title), 1);
        bottomMenuTitle.setText(tips);
        bottomMenuHint.setText(getResources().getString(R.string.bottom_confirm_menu_delete_hint));
        bottomMenuConfirm.setText(getResources().getText(R.string.bottom_menu_delete));
        bottomMenuConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed when the menu opened. The delete runs on the UI thread,
                // without the loading overlay.
                MediaItem item = images.get(position);
                if (item != null) {
                    ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getUri()));
                    if (!item.getThumbUri().equals(item.getUri())) {
                        ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getThumbUri()));
                    }
                }
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);
                // The item leaves the shared list and MediaLibrary's uncategorized items. The
                // label uses the pager's current index: at index 2, deleting from 5 items reads
                // "3/4".
                images.remove(item);
                MediaLibrary.getInstance().removeUncategorized(item);
                if (images.size() > 0) {
                    pagerIndex.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
                    if (viewPager.getAdapter() != null) {
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // Deleting the last image returns to the grid and rebuilds it from
                    // MediaLibrary.
                    showGridView();
                    refreshImages();
                }

                int count = PrefUtils.getInt("private_album_delete_count", 0);
                PrefUtils.putInt("private_album_delete_count", ++count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
        bottomMenuKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);

                // Counts one cancelled single delete.
                int count = PrefUtils.getInt("private_album_delete_cancel_count", 0);
                count = ++count;
                PrefUtils.putInt("private_album_delete_cancel_count", count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });

    }

    /**
     * Bulk move, with the same steps as showDeleteConfirm; confirming moves each selected item
     * into the Camera folder under the public DCIM directory instead of deleting it.
     */
    private void showMoveConfirm() {
        bottomMenu.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        bottomConfirmMenu.setVisibility(View.VISIBLE);
        String tips = String.format(getResources().getString(R.string.bottom_confirm_menu_title), selectedImages.size());
        bottomMenuTitle.setText(tips);
        bottomMenuHint.setText(getResources().getString(R.string.bottom_confirm_menu_move_hint));
        bottomMenuConfirm.setText(getResources().getText(R.string.bottom_menu_move));
        bottomMenuConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomConfirmMenu.setVisibility(View.GONE);
                showLoading();
                // As for delete, the worker walks a copy of the selection taken here.
                final List<MediaItem> items = new ArrayList<>(selectedImages);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The target is the Camera folder under the public DCIM directory of
                        // external storage, passed to moveToFolder as a path string.
                        File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        for (MediaItem item : items) {
                            ImageUtils.moveToFolder(AlbumActivity.this, Uri.parse(item.getUri()), cameraFolder.getPath());
                        }
                        MediaLibrary.getInstance().reload();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                refreshImages();
                                exitSelectionMode();
                            }
                        });
                    }
                }).start();

                // Adds the full selection size, for the same reason as in the delete flow.
                int count = PrefUtils.getInt("private_album_move_count", 0);
                count = count + selectedImages.size();
                PrefUtils.putInt("private_album_move_count", count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
        bottomMenuKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomConfirmMenu.setVisibility(View.GONE);
                exitSelectionMode();

                int count = PrefUtils.getInt("private_album_move_cancel_count", 0);
                count = count + selectedImages.size();
                PrefUtils.putInt("private_album_move_cancel_count", count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
    }

    /**
     * Pager variant of the move, with the same checks and list updates as showSingleDeleteConfirm;
     * only the file operation differs.
     */
    private void showSingleMoveConfirm(final int position) {
        bottomMenu.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        bottomConfirmMenu.setVisibility(View.VISIBLE);
        headerMask.setVisibility(View.VISIBLE);
        String tips = String.format(getResources().getString(R.string.bottom_confirm_menu_title), 1);
        bottomMenuTitle.setText(tips);
        bottomMenuHint.setText(getResources().getString(R.string.bottom_confirm_menu_move_hint));
        bottomMenuConfirm.setText(getResources().getText(R.string.bottom_menu_move));
        bottomMenuConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The move runs on the UI thread, without the loading overlay.
                File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                MediaItem item = images.get(position);
                if (item != null) {
                    ImageUtils.moveToFolder(AlbumActivity.this, Uri.parse(item.getUri()), cameraFolder.getPath());
                }
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);
                images.remove(item);
                MediaLibrary.getInstance().removeUncategorized(item);
                if (images.size() > 0) {
                    pagerIndex.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
                    if (viewPager.getAdapter() != null) {
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    showGridView();
                    refreshImages();
                }

                int count = PrefUtils.getInt("private_album_move_count", 0);
                PrefUtils.putInt("private_album_move_count", ++count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
        bottomMenuKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);

                int count = PrefUtils.getInt("private_album_move_cancel_count", 0);
                PrefUtils.putInt("private_album_move_cancel_count", ++count);
                StatisticsReporter.reportEvent("multiapplock_private_album_info");
            }
        });
    }

    /**
     * Binds items to grid cells. The list is held by reference, so refills of images show up after
     * notifyDataSetChanged.
     */
    public class ImageGridAdapter extends BaseAdapter {
        List<MediaItem> items;
        DisplayImageOptions displayOptions;
        com.nostra13.universalimageloader.core.assist.ImageSize thumbSize;

        public ImageGridAdapter(List<MediaItem> items) {
            this.items = items;
            // Thumbnails are cached in memory only and decoded as RGB_565, 2 bytes per pixel
            // instead of 4 for ARGB_8888. EXIF orientation is applied, and one placeholder covers
            // loading, failure and an empty URI.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .showImageForEmptyUri(R.drawable.photo_loading)
                    .showImageOnFail(R.drawable.photo_loading)
                    .showImageOnLoading(R.drawable.photo_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build();
            // Decoded for a square a quarter of the screen wide: a 1080 px screen gives 270 × 270.
            thumbSize = new com.nostra13.universalimageloader.core.assist.ImageSize(ScreenUtils.getScreenWidth(AlbumActivity.this) / 4,
                    ScreenUtils.getScreenWidth(AlbumActivity.this) / 4);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaItem item = items.get(position);
            ImageViewHolder holder;
            // A view without a holder tag is not reused; a new cell is inflated and tagged
            // instead.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ImageViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.album_image_item, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.album_image);
                holder.videoPlayButton = (ImageView) convertView.findViewById(R.id.small_video_play_button);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.album_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // The checkbox tag records which item the cell last loaded. A new load starts only
            // when it is not equal, by equals, to the item at this position, so redraws for
            // selection changes keep the thumbnail already shown.
            MediaItem mi = (MediaItem) holder.checkBox.getTag();
            if (mi == null || !mi.equals(item)) {
                holder.checkBox.setTag(item);
                try {
                    // getVideo() 0 loads the item's own URI and hides the play icon; 1 loads the
                    // thumbnail URI and shows the icon. Any other value leaves the image and icon
                    // as they were.
                    if(item.getVideo() == 0){
                        ImageLoader.getInstance().displayImage(item.getUri(),
                                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.thumbnail),
                                displayOptions, thumbSize,
                                imageLoadListener,
                                null);
                        holder.videoPlayButton.setVisibility(View.GONE);
                    }else if(item.getVideo() == 1){
                        ImageLoader.getInstance().displayImage(item.getThumbUri(),
                                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.thumbnail),
                                displayOptions, thumbSize,
                                imageLoadListener,
                                null);
                        holder.videoPlayButton.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "displayImage() is called after ImageLoader was destroyed");
                }
            }

            // The check mirrors selectedImages in selection mode, and the box is hidden outside
            // it.
            if (viewMode == VIEW_MODE_EDIT) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selectedImages.contains(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ImageViewHolder {
            ImageView thumbnail;
            CheckBox checkBox;

            ImageView videoPlayButton;
        }
    }

    /**
     * Binds folder names to the folder grid, with a popup per row for delete and rename. The list
     * is the activity's folders, held by reference.
     */
    public class SubfolderAdapter extends BaseAdapter {
        List<String> folders;

        public SubfolderAdapter(List<String> folders) {
            this.folders = folders;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String folderName = folders.get(position);
            SubfolderViewHolder holder;
            // Unlike the image grid, any non-null view is reused and its holder read back.
            if (convertView == null) {
                holder = new SubfolderViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.album_subfolder_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.album_subfolder_name);
                holder.countText = (TextView) convertView.findViewById(R.id.album_subfolder_count);

                View menuView = getLayoutInflater().inflate(R.layout.album_toolbar_menu, null);
                // Measuring the detached menu view with unspecified specs gives its natural width,
                // read below before the popup is ever shown.
                menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                holder.popupMenu = new ItemPopupMenu((ViewGroup) menuView);
                holder.menuButton = (ImageView) convertView.findViewById(R.id.album_subfolder_menu);
                final ItemPopupMenu popupMenu = holder.popupMenu;
                final float menuWidth = menuView.getMeasuredWidth();
                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupMenu.isShowing()) {
                            popupMenu.dismiss();
                        } else {
                            // The x argument is the button width minus the menu width, e.g. 48 −
                            // 200 = −152 px; the y argument is 0.
                            popupMenu.show(view, (int) (view.getWidth() - 0 - menuWidth), 0);
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (SubfolderViewHolder) convertView.getTag();
            }
            holder.nameText.setText(folderName);
            // The count comes from MediaLibrary for the name, not from folderCounts.
            holder.countText.setText(String.valueOf(MediaLibrary.getInstance().getFolderItemCount(folderName)));

            // Rebound on every bind, because a recycled row can show a different folder and the
            // listener must capture the current folderName.
            holder.popupMenu.setOnMenuItemClickListener(new ItemPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view) {
                    int id = view.getId();
                    if (id == R.id.toolbar_menu_delete) {
                        confirmDeleteFolder(folderName);
                    } else if (id == R.id.toolbar_menu_rename) {
                        renameFolder(folderName);
                    }
                }
            });
            // A tap on the row shows the folder name in a toast; it is rebound for the same reason
            // as the menu listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(AlbumActivity.this, folderName, Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }

        /**
         * On the positive button, deletes each of the folder's items (the main URI, plus the
         * thumbnail when it differs) and then the folder. A null item list skips straight to
         * deleting the folder.
         */
        private void confirmDeleteFolder(final String folderName) {
            new CustomDialog.Builder(AlbumActivity.this)
                    .setTitle(getResources().getText(R.string.dialog_delete_folder).toString())
                    .setMessage(getResources().getText(R.string.dialog_delete_folder_message).toString())
                    .setPositiveButton(getResources().getText(R.string.dialog_positive).toString(), new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which, Object extra) {
                            List<MediaItem> items = MediaLibrary.getInstance().getFolderItems(folderName);
                            if (items != null) {
                                for (MediaItem item : items) {
                                    ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getUri()));
                                    if (!item.getThumbUri().equals(item.getUri())) {
                                        ImageUtils.deletePrivateImage(AlbumActivity.this, Uri.parse(item.getThumbUri()));
                                    }
                                }
                            }
                            // The folder is removed from the local lists, and the folder grid
                            // redrawn from them, but not from MediaLibrary here.
                            ImageUtils.deletePrivateFolder(AlbumActivity.this, folderName);
                            AlbumActivity.this.folders.remove(folderName);
                            AlbumActivity.this.folderCounts.remove(folderName);
                            // The adapter's own notifyDataSetChanged; with no folders left, the
                            // folder views are hidden.
                            notifyDataSetChanged();
                            if (AlbumActivity.this.folders.size() == 0) {
                                hideFolderSummary();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.dialog_negative).toString(), new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which, Object extra) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * The new name is appended, so the folder moves to the end: renaming A to D in [A, B, C]
         * gives [B, C, D]. folderCounts re-puts D at the end of its order with the old value. A
         * null extra changes nothing.
         */
        private void renameFolder(final String folderName) {
            new CustomDialog.Builder(AlbumActivity.this)
                    .setTitle(getResources().getText(R.string.dialog_rename_folder).toString())
                    .setShowEditText(true)
                    .setPositiveButton(getResources().getText(R.string.dialog_positive).toString(), new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which, Object extra) {
                            if (extra != null) {
                                String newName = (String) extra;
                                // The dialog's extra is cast to String and used as it stands; an
                                // existing name would appear twice in folders.
                                ImageUtils.renamePrivateFolder(AlbumActivity.this, folderName, newName);
                                AlbumActivity.this.folders.remove(folderName);
                                AlbumActivity.this.folders.add(newName);
                                int count = AlbumActivity.this.folderCounts.get(folderName);
                                AlbumActivity.this.folderCounts.remove(folderName);
                                AlbumActivity.this.folderCounts.put(newName, count);
                                notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.dialog_negative).toString(), new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which, Object extra) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * Built once per inflated row and read back from the tag when the row is reused.
         */
        private class SubfolderViewHolder {
            TextView nameText;
            TextView countText;
            ImageView menuButton;
            ItemPopupMenu popupMenu;
        }
    }

}

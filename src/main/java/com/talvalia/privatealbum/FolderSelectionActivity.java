/*
 * Shows a portrait grid of photo folders from the shared media library and passes the chosen
 * folder name to the image picker. onCreate builds the views, then a worker thread shows a looping
 * fade animation and a timed progress bar, reloads the library when its loading flag is set, and
 * finally, on the UI thread, stops the animation and installs a FolderAdapter. The adapter fills
 * visibleFolders in the order of the static folderNames list, keeping only names the library map
 * contains, and grid clicks index into that same list. The pick is launched from the AlbumActivity
 * found in ActivityStack, so the result goes there and not here.
 */
package com.talvalia.privatealbum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.ActivityUtils;
import com.talvalia.privatealbum.gallery.ActivityStack;
import com.talvalia.privatealbum.gallery.MediaItem;
import com.talvalia.privatealbum.gallery.MediaLibrary;
import com.talvalia.privatealbum.gallery.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FolderSelectionActivity extends Activity {

    private static final String TAG = "FolderSelectionActivity";
    /**
     * Gates only the folder-selection debug log in the click handler.
     */
    private static final boolean DEBUG = LogUtils.DEBUG;
    private GridView folderGridView;
    private ImageView loadShine;
    private ProgressBar loadProgress;
    private View backButton;
    /**
     * Created in startLoadingAnimation and cancelled in stopLoadingAnimation, so stop must not run
     * before start.
     */
    Timer timer;
    TimerTask progressTask;
    /**
     * Built in loadBanner and released in onDestroy.
     */
    AdView mAdView;
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;


    /**
     * Whitelist and display order of folders; library folders with any other name are never shown.
     */
    private static List<String> folderNames = new ArrayList<String>();
    /**
     * Filled by the FolderAdapter constructor; grid positions index into this list.
     */
    private List<String> visibleFolders; // folders found in the media library.
    static {
        folderNames.add("Camera");
        folderNames.add("100ANDRO");
        folderNames.add("Pictures");
        folderNames.add("Screenshots");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 控制横竖屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_folder_selection);
        ActivityUtils.init(this);
        // Runs after setContentView because it looks up the adLinear container in this layout.
        loadBanner();

        // Must exist before a FolderAdapter is built, since its constructor appends to it.
        visibleFolders = new ArrayList<String>();

        folderGridView = (GridView) findViewById(R.id.album_folder_gridview);
        // A transparent selector hides the default grid highlight on touch.
        folderGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = new Intent(FolderSelectionActivity.this,
                        ImageSelectionActivity.class);
                if (DEBUG) {
                    Log.d(TAG, "select folder " + visibleFolders.get(position));
                }
                intent.putExtra("extra_selected_folder_name", visibleFolders.get(position));
                // The picker is started from AlbumActivity, so its PICK_IMAGE_REQ_CODE result is
                // delivered there; with no live AlbumActivity on the stack the click does nothing.
                Activity activity = ActivityStack.getInstance().findByClass(AlbumActivity.class);
                if (activity != null && !activity.isDestroyed()) {
                    activity.startActivityForResult(intent, AlbumActivity.PICK_IMAGE_REQ_CODE);
                }
            }
        });

        backButton = findViewById(R.id.album_folder_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadShine = (ImageView)findViewById(R.id.album_load_shine);
        loadProgress = (ProgressBar)findViewById(R.id.album_load_progress);


        // Keeps the library reload off the UI thread; every view change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingAnimation();
                    }
                });

                // Reloads only while the flag is set; otherwise the folders already held by the
                // library are used.
                if (MediaLibrary.getInstance().getLoadingFlag().get()) {
                    MediaLibrary.getInstance().reload();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed during the reload, so its views are left
                        // alone then.
                        if (!isDestroyed()) {
                            stopLoadingAnimation();
                            folderGridView.setAdapter(
                                    new FolderAdapter(MediaLibrary.getInstance().getFolders()));
                            folderGridView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();

        // Registers this screen in the shared stack; onDestroy removes it again.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeAndFinish(this);
        mAdView.destroy();
    }

    /**
     * Shows the loading container, makes the shine ping-pong between fade-in and fade-out, and
     * starts a timer that advances the progress bar.
     */
    private void startLoadingAnimation() {
        ((View)(loadShine.getParent())).setVisibility(View.VISIBLE);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_in);
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_out);

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each animation's end starts the other, so the shine loops until clearAnimation
                // stops it.
                loadShine.startAnimation(fadeOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadShine.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        loadShine.startAnimation(fadeInAnim);

        timer = new Timer();
        progressTask = new TimerTask() {
            // Grows by 0.5 every 20 ms, so it takes 200 ticks, about 4 seconds, to reach 100,
            // after which the timer cancels itself.
            private double progress = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The cast truncates, so two consecutive ticks post the same value, for
                        // example 3.0 and 3.5 both show 3.
                        loadProgress.setProgress((int)progress);
                    }
                });
                progress += 0.5;
                if (progress >= 100) {
                    timer.cancel();
                }
            }
        };

        timer.scheduleAtFixedRate(progressTask, 0, 20);
    }

    /**
     * Cancels both the timer and its task, stops the looping animation, then hides the whole
     * loading container.
     */
    private void stopLoadingAnimation() {
        timer.cancel();
        progressTask.cancel();
        loadShine.clearAnimation();
        ((View)(loadShine.getParent())).setVisibility(View.GONE);
    }

    /**
     * Builds a smart banner in code and appends it to the adLinear container in the layout.
     */
    void loadBanner(){
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.invalidate();

        LinearLayout llAdview = (LinearLayout)findViewById(R.id.adLinear);
        llAdview.addView(mAdView);

    }

    public class FolderAdapter extends BaseAdapter {
        Map<String, List<MediaItem>> albums;
        DisplayImageOptions displayOptions;
        ImageSize coverSize;

        /**
         * albumList maps folder names to their media items; only names from folderNames that are
         * keys in it are appended to visibleFolders.
         */
        FolderAdapter(Map<String, List<MediaItem>> albumList) {
            albums = albumList;
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .showImageForEmptyUri(R.drawable.photo_loading)
                    .showImageOnFail(R.drawable.photo_loading)
                    .showImageOnLoading(R.drawable.photo_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            // Covers are decoded at a square a quarter of the screen width; on a 1080 px wide
            // screen that is 270 by 270.
            coverSize = new ImageSize(ScreenUtils.getScreenWidth(FolderSelectionActivity.this) / 4,
                    ScreenUtils.getScreenWidth(FolderSelectionActivity.this) / 4);
            // Order follows folderNames, not the map: a library holding Pictures and Camera gives
            // Camera, then Pictures.
            for (String folderName : folderNames){
                if (albumList.containsKey(folderName)) {
                    visibleFolders.add(folderName);
                }
            }
        }

        @Override
        public int getCount() {
            // Counts the filtered folders, not every entry in the map.
            return visibleFolders.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks work from the position alone, so no item object or id is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated afresh instead of being reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.album_folder_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.album_folder_image);
                holder.name = (TextView) convertView.findViewById(R.id.album_folder_name);
                holder.count = (TextView) convertView.findViewById(R.id.album_folder_image_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String folder = visibleFolders.get(position);
            // Each name here was a key of the map when the constructor ran.
            List<MediaItem> photoList = albums.get(folder);

            holder.name.setText(folder);
            holder.count.setText(String.valueOf(photoList.size()));
            // The first item serves as the folder cover; an empty folder skips the image load.
            if (photoList.size() > 0) {
                try {
                    // EXIF-aware options draw the cover the right way up.
                    ImageLoader.getInstance().displayImage(
                            photoList.get(0).getUri(),
                            new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.image),
                            displayOptions, coverSize, null, null);
                } catch (IllegalStateException e) {
                    // The loader throws IllegalStateException once destroyed; the cell then keeps
                    // its current image.
                    Log.w(TAG, "displayImage() is called after ImageLoader was destroyed");
                }
            }

            return convertView;
        }

        /**
         * Caches the three child views so recycled cells skip findViewById.
         */
        private class ViewHolder {
            ImageView image;
            TextView name;
            TextView count;
        }
    }
}

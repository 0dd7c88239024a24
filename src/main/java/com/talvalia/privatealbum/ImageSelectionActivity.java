/*
 * Shows the media items of one folder, named by an intent extra, in a grid and lets the user tick
 * items there or in a full-screen pager, then moves the ticked items into the private directory on
 * a worker thread. The images list feeds both the grid adapter and the pager, while selectedImages
 * is shared by the grid row checkboxes, the pager header checkbox, select-all and import, each of
 * which refreshes the import label with the current count. Clicks on the back, import, select-all
 * and header-back buttons first show the interstitial ad if one is loaded. The activity sets
 * result code 1 after an import or 2 when import is pressed with nothing selected, then finishes.
 */
package com.talvalia.privatealbum;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.ActivityUtils;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.privatealbum.gallery.ActivityStack;
import com.talvalia.privatealbum.gallery.ImageUtils;
import com.talvalia.privatealbum.gallery.MediaItem;
import com.talvalia.privatealbum.gallery.MediaLibrary;
import com.talvalia.privatealbum.gallery.ScreenUtils;
import com.talvalia.privatealbum.gallery.StoragePaths;
import com.talvalia.privatealbum.widget.AlbumViewPager;
import com.talvalia.privatealbum.widget.MatrixImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Grid-plus-pager picker; it registers itself on the shared activity stack in onCreate and removes
 * itself in onDestroy.
 */
public class ImageSelectionActivity extends Activity {

    private static final boolean DEBUG = LogUtils.DEBUG;


    /**
     * Loaded once in onCreate and reloaded after each showing, so a later click can show another
     * ad.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    private GridView gridView;
    private TextView titleView;
    private View titleBar;

    private AlbumViewPager viewPager;
    private View viewPagerContainer;
    private View backButton;
    private TextView importButton;
    private TextView selectAllButton;
    private ImageView loadShine;
    private ProgressBar loadProgress;
    /**
     * Both are created by showLoading and cancelled by hideLoading, so hideLoading must only run
     * after showLoading.
     */
    Timer progressTimer;
    TimerTask progressTask;

    AdView mAdView;

    private View headerBar;
    private TextView headerCount;
    private View headerBack;
    private CheckBox headerCheckBox;

    private String folderName;
    /**
     * Holds every item of the folder in grid order, so a grid position and a pager index pick the
     * same element.
     */
    private List<MediaItem> images;
    /**
     * Ticked items without duplicates; contains and remove depend on how MediaItem defines
     * equality.
     */
    private List<MediaItem> selectedImages;
    /**
     * Weak references let releaseBitmaps recycle loaded thumbnails without this list keeping them
     * in memory.
     */
    private List<WeakReference<Bitmap>> bitmapRefs;



	/**
	 * Finds the views, wires the listeners, reads the folder name and fills the grid; the adapter
	 * is attached later than onCreate, so the grid has none until that posted task runs.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_selection);
        ActivityUtils.init(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        gridView = (GridView) findViewById(R.id.album_selection_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        titleView = (TextView) findViewById(R.id.album_selection_title);
        titleBar = findViewById(R.id.album_selection_title_bar);
        viewPager = (AlbumViewPager) findViewById(R.id.album_selection_viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOnSingleTapListener(matrixListener);
        viewPagerContainer = findViewById(R.id.album_selection_viewpager_container);
        backButton = findViewById(R.id.album_selection_back);
		backButton.setOnClickListener(clickListener);
        importButton = (TextView) findViewById(R.id.album_selection_import);
		importButton.setOnClickListener(clickListener);
        selectAllButton = (TextView) findViewById(R.id.album_selection_select_all);
        selectAllButton.setOnClickListener(clickListener);
        loadShine = (ImageView) findViewById(R.id.album_load_shine);
        loadProgress = (ProgressBar) findViewById(R.id.album_load_progress);

		initHeaderBar();

		folderName = getIntent().getStringExtra("extra_selected_folder_name");
        titleView.setText(folderName);
        
        images = new ArrayList<MediaItem>();
        selectedImages = new ArrayList<MediaItem>();
        bitmapRefs = new ArrayList<WeakReference<Bitmap>>();
        // The new thread only posts work back to the UI thread, so getFolderItems and setAdapter
        // both run on the UI thread once the current message has finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.addAll(MediaLibrary.getInstance().getFolderItems(folderName));
                        ImageAdapter adapter = new ImageAdapter(images);
                        gridView.setAdapter(adapter);
                    }
                });
            }
        });
        thread.start();

        // Paired with removeAndFinish in onDestroy, which keeps the stack from holding a destroyed
        // activity.
        ActivityStack.getInstance().push(this);
    }

    /**
     * While the pager is open, back closes it and refreshes the grid so row checkboxes show ticks
     * made in the pager; otherwise it leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewPagerContainer.getVisibility() == View.VISIBLE) {
            hidePager();
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Frees thumbnail memory before the activity leaves the stack.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBitmaps();
		ActivityStack.getInstance().removeAndFinish(this);
	}

    /**
     * The header checkbox is the only view given checkedChangeListener, so that listener always
     * acts on the pager's current item.
     */
    private void initHeaderBar() {
		headerBar = findViewById(R.id.album_selection_header_bar);
		headerCount = (TextView) findViewById(R.id.header_bar_count);
		headerCheckBox = (CheckBox) findViewById(R.id.header_bar_checkbox);
		headerCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		headerBack = findViewById(R.id.header_bar_back);
		headerBack.setOnClickListener(clickListener);
	}

	/**
	 * Adds or removes the item stored in the checkbox tag; callers must set the tag before calling
	 * setChecked, or the wrong item changes. With 3 of 10 ticked the import label reads its text
	 * plus "(3)", and select-all switches to unselect_all once all 10 are ticked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (!selectedImages.contains((MediaItem) buttonView.getTag())) {
					selectedImages.add((MediaItem) buttonView.getTag());
				}
			} else {
				selectedImages.remove((MediaItem) buttonView.getTag());
			}
            if (selectedImages.size() > 0) {
                importButton.setText(getResources().getText(R.string.image_selection_import)+"("+selectedImages.size()+")");
            } else {
                importButton.setText(getResources().getText(R.string.image_selection_import));
            }

            if (selectedImages.size() == images.size()) {
                selectAllButton.setText(getResources().getText(R.string.unselect_all));
            } else {
                selectAllButton.setText(getResources().getText(R.string.select_all));
            }
		}
	};

    /**
     * Opens the pager at a grid position with a fresh adapter over the same images list, so index
     * 4 shows images.get(4) and the header reads "5/n".
     */
    private void openImage(int index) {
        viewPagerContainer.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        viewPager.setAdapter(viewPager.new LocalImagePagerAdapter(images));
        viewPager.setCurrentItem(index);
        headerCount.setText((index + 1) + "/" + images.size());
        MediaItem curItem = images.get(index);
        // The tag is set before setChecked so the change listener, which fires on setChecked,
        // updates the item being shown.
        headerCheckBox.setTag(curItem);
        headerCheckBox.setChecked(selectedImages.contains(curItem));

        // Grows from 90% to full size around the container centre while fading in from 10%
        // opacity, both over 200 ms.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                viewPagerContainer.getWidth()/2, viewPagerContainer.getHeight()/2);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        viewPagerContainer.startAnimation(animationSet);
    }

    /**
     * Reverses openImage: the grid and title bar return while the pager shrinks to 90% and fades
     * out over 200 ms.
     */
    private void hidePager() {
        viewPagerContainer.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                viewPagerContainer.getWidth()/2, viewPagerContainer.getHeight()/2);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        viewPagerContainer.startAnimation(animationSet);
    }

    /**
     * One handler for all four buttons, told apart by view id; the ad check runs before the
     * branch, so every button can trigger it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("onClick", "Import Click");

            if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            int id = v.getId();
            if (id == R.id.album_selection_back) {
                finish();
            } else if (id == R.id.album_selection_import) {
                // Closes the folder picker first, so finishing here does not land the user back on
                // it.
                ActivityStack.getInstance().finishByClass(FolderSelectionActivity.class);
                if (selectedImages.size() == 0) {
                    setResult(2);
                    finish();
                } else {
                    // Adds the selection size to the stored total, so a total of 5 with 3 ticked
                    // becomes 8 before the move starts.
                    PrefUtils.putInt("private_album_import_count", PrefUtils.getInt("private_album_import_count", 0) + selectedImages.size());
                    StatisticsReporter.reportEvent("multiapplock_private_album_info");
                    importSelected();
                }
            } else if (id == R.id.header_bar_back) {
                hidePager();
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            } else if (id == R.id.album_selection_select_all) {
                // The button label is the only record of the select-all state: when it reads
                // select_all every image is selected and the label flips, otherwise the selection
                // is cleared.
                if (selectAllButton.getText().toString().equals(getResources().getText(R.string.select_all))) {
                    selectAllButton.setText(getResources().getText(R.string.unselect_all));
                    selectedImages.clear();
                    selectedImages.addAll(images);
                } else {
                    selectAllButton.setText(getResources().getText(R.string.select_all));
                    selectedImages.clear();
                }
                if(selectedImages.size()>0)
                {
                    importButton.setText(getResources().getText(R.string.image_selection_import)+"("+selectedImages.size()+")");
                } else {
                    importButton.setText(getResources().getText(R.string.image_selection_import));
                }
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

	/**
	 * Keeps the header counter and checkbox in step with the page shown, so page index 2 of 10
	 * reads "3/10" and the checkbox reflects whether that item is ticked.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			if (viewPager.getAdapter() != null)  {
				headerCount.setText((index+1) + "/" + viewPager.getAdapter().getCount());
				MediaItem item = images.get(index);
				headerCheckBox.setTag(item);
				headerCheckBox.setChecked(selectedImages.contains(item));
			} else {
				headerCount.setText("0/0");
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * Moves the selected items on a worker thread, then reloads the library and finishes with
	 * result 1 on the UI thread.
	 */
	private void importSelected() {
        // The worker walks a copy of the selection taken here, so a click on the grid before
        // the loading overlay covers it cannot change the list while it is read.
        final List<MediaItem> items = new ArrayList<MediaItem>(selectedImages);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
                // Runs off the UI thread while the loading overlay covers the screen.
                for (MediaItem item : items) {
                    if (DEBUG) {
                        Log.d("ImageSelectionActivity", "move " + item.getUri() + " to private album");
                    }
                    ImageUtils.moveToFolder(ImageSelectionActivity.this, Uri.parse(item.getUri()),
                            StoragePaths.privateDir);
                }
                // Reloaded after all moves, so the library reflects the private directory before
                // the caller is told the import is done.
                MediaLibrary.getInstance().reload();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1);
                        hideLoading();
                        finish();
                    }
                });
            }
        });
        thread.start();
	}

	/**
	 * A single tap in the pager toggles the header bar with a 300 ms fade; hiding starts the fade
	 * before setting GONE, and showing sets VISIBLE before fading in.
	 */
	private MatrixImageView.OnSingleTapListener matrixListener = new MatrixImageView.OnSingleTapListener() {
		
		@Override
		public void onSingleTap() {
			if (headerBar.getVisibility() == View.VISIBLE) {
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(300);
				headerBar.startAnimation(animation);
				headerBar.setVisibility(View.GONE);
			} else {
				headerBar.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(300);
				headerBar.startAnimation(animation);
			}
		}
	};

    /**
     * Shows the loading overlay with a pulsing shine and a timed progress bar; the bar tracks
     * elapsed time, not the number of files moved.
     */
    private void showLoading() {
        ((View) loadShine.getParent()).setVisibility(View.VISIBLE);
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.privatealbum_loading_fade_out);
        // Each animation starts the other when it ends, so the shine pulses until hideLoading
        // clears it.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                loadShine.startAnimation(fadeOut);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                loadShine.startAnimation(fadeIn);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        loadShine.startAnimation(fadeIn);
        // At 0.5 per 20 ms tick the bar needs 200 ticks, about 4 seconds, to reach 100; after that
        // the timer stops and the bar stays full while moves continue.
        progressTimer = new Timer();
        // Advances the progress bar by 0.5 every 20 ms until it reaches 100
        progressTask = new TimerTask() {

            private double progress = 0.0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadProgress.setProgress((int) progress);
                    }
                });
                progress += 0.5;
                if (progress >= 100) {
                    progressTimer.cancel();
                }
            }
        };
        progressTimer.scheduleAtFixedRate(progressTask, 0, 20);
    }

    /**
     * Runs from the task importSelected posts after its moves; it was posted after the showLoading
     * task from the same thread, so the UI thread runs it second and the timer exists by then.
     */
    private void hideLoading() {
        progressTimer.cancel();
        progressTask.cancel();
        loadShine.clearAnimation();
        ((View) loadShine.getParent()).setVisibility(View.GONE);
    }

	/**
	 * Empties the image loader's memory cache, then recycles each recorded bitmap that is still
	 * reachable and not yet recycled.
	 */
	private void releaseBitmaps() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		for (WeakReference<Bitmap> ref : bitmapRefs) {
			Bitmap bmp = ref.get();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	/**
	 * Tracks thumbnails for later recycling and reacts to load failures.
	 */
	private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (!TextUtils.isEmpty(imageUri)) {
                // MULTIPLY with 0xee on each colour channel darkens the thumbnail to about 93%
                // (238/255) brightness; a failure, such as a view that is not an ImageView, is
                // only logged.
                try {
                    ((ImageView) view).getDrawable().setColorFilter(Color.argb(0xff, 0xee, 0xee, 0xee),
                            PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmapRefs.add(new WeakReference<Bitmap>(loadedImage));
            }
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			switch (failReason.getType()) {
			case OUT_OF_MEMORY:
				// On an out-of-memory failure the memory cache is emptied to free memory for later
				// loads; shown bitmaps are not recycled, as drawing them would then fail.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearMemoryCache();
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Binds each grid cell to a MediaItem from the list it is given, which is the activity's
     * images list.
     */
    public class ImageAdapter extends BaseAdapter {

        List<MediaItem> items;
        DisplayImageOptions displayOptions;
        com.nostra13.universalimageloader.core.assist.ImageSize thumbSize;

        public ImageAdapter(List<MediaItem> items) {
            this.items = items;
            // Thumbnails are cached in memory only, decoded as RGB_565 at two bytes per pixel,
            // rotated by EXIF data, and show the same placeholder drawable while loading, on
            // failure and for an empty URI.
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
            // A square decode target of a quarter of the screen width, so a 1080-pixel screen asks
            // for 270 by 270 thumbnails.
            thumbSize = new com.nostra13.universalimageloader.core.assist.ImageSize(ScreenUtils.getScreenWidth(ImageSelectionActivity.this) / 4,
                    ScreenUtils.getScreenWidth(ImageSelectionActivity.this) / 4);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The position doubles as the id, so ids follow list order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when it carries a holder, loads the thumbnail, and rebinds the
         * checkbox and click handlers to this position's item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.album_image_selection_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.album_selection_image);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.album_selection_checkbox);
                holder.container = convertView.findViewById(R.id.album_selection_checkbox_container);
                convertView.setTag(holder);
            }
            MediaItem item = items.get(position);
            try {
                ImageLoader.getInstance().displayImage(item.getUri(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.image),
                        displayOptions, thumbSize, imageLoadListener, null);
            } catch (IllegalStateException e) {
                Log.w("ImageSelectionActivity", "displayImage() is called after ImageLoader was destroyed");
            }
            // This code attaches no change listener to the row checkbox, so setting its state
            // while rebinding a recycled row does not alter the selection.
            holder.checkBox.setTag(item);
            holder.checkBox.setChecked(selectedImages.contains(item));
            // Each rebind replaces the previous click handler, so a recycled row opens the pager
            // at its current position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(position);
                }
            });
            final CheckBox checkBox = holder.checkBox;
            // Tapping the checkbox area flips the box and updates the selection and import label
            // by hand, since the row checkbox has no listener; the select-all label is left as it
            // is.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        if(!selectedImages.contains((MediaItem) checkBox.getTag())) {
                            selectedImages.add((MediaItem) checkBox.getTag());
                        }
                    } else {
                        selectedImages.remove((MediaItem) checkBox.getTag());
                    }
                    if (selectedImages.size() > 0) {
                        importButton.setText(getResources().getText(R.string.image_selection_import) + "(" + selectedImages.size() + ")");
                    } else {
                        importButton.setText(getResources().getText(R.string.image_selection_import));
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of a row so rebinding does not look them up again.
         */
        private class ViewHolder {
            ImageView image;
            CheckBox checkBox;
            View container;
        }
    }
}

/*
 * A ViewPager that shows album media full screen, with one inflated page per item and each bitmap
 * loaded through Universal Image Loader. Photos load from their own URI and videos from their
 * thumbnail URI. When a video thumbnail finishes loading, a play button appears that plays the
 * matching video in the page's VideoView under one shared MediaController. Each page's
 * MatrixImageView reports drags through startDrag and stopDrag, and during a drag the pager stops
 * intercepting touches so the gesture moves the image instead of swiping pages. Download progress
 * is written as a percentage into the page's progress text.
 */
package com.talvalia.privatealbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.privatealbum.gallery.AlbumPathUtils;
import com.talvalia.privatealbum.gallery.MediaItem;
import com.talvalia.privatealbum.gallery.MediaLibrary;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class AlbumViewPager extends ViewPager
                            implements MatrixImageView.OnMovingListener {
    public static final String TAG = "AlbumViewPager";
    /**
     * Set while a child image is being moved, and read by onInterceptTouchEvent.
     */
    private boolean mChildIsBeingDragged;
    /**
     * Handed to each page's image view when the page is instantiated. Pages built before this is
     * set keep the earlier value.
     */
    private MatrixImageView.OnSingleTapListener mOnSingleTapListener;
    /**
     * Shared by every page. It finds its page through the image view's tag, which instantiateItem
     * sets to the page root.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener mLoadingListener =
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, final Bitmap bitmap) {
            // Makes the loaded image visible and raises it above its siblings in the page layout.
            view.setVisibility(View.VISIBLE);
            view.getParent().bringChildToFront(view);
            // The tag holds the page root set in instantiateItem. Without it, no play button is
            // wired.
            if (view.getTag() != null) {
                final View parent = (View)view.getTag();
                final ImageView videoPlayButton =
                              (ImageView)parent.findViewById(R.id.video_play_button);
                // Thumbnails of videos get a play button that starts the video itself
                if (AlbumPathUtils.isInFolder(imageUri, "videoThumbnails")) {
                    videoPlayButton.setVisibility(View.VISIBLE);
                    videoPlayButton.getParent().bringChildToFront(videoPlayButton);

                    videoPlayButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The video URI is looked up from the thumbnail URI only when the
                            // button is clicked.
                            final String videoUri =
                                   MediaLibrary.getInstance().getUriForThumb(imageUri);
                            Uri uri = Uri.parse(videoUri);
                            final VideoView videoView = (VideoView)parent.findViewById(R.id.video);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.getParent().bringChildToFront(videoView);

                            videoView.setVideoURI(uri);
                            // All pages share one MediaController, and binding it here points it
                            // at the video that is about to play.
                            videoView.setMediaController(mController);
                            mController.setMediaPlayer(videoView);
                            videoView.requestFocus();
                            videoView.start();

                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Hides the finished video, so the page shows the thumbnail
                                    // and play button beneath it again.
                                    videoView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };
    /**
     * Created once in the constructor and reused for every video page.
     */
    private MediaController mController;
    /**
     * Caches decoded bitmaps in memory but not on disk, decodes them as RGB_565, scales them
     * exactly to the view, and applies the EXIF orientation.
     */
    DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();


    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = new MediaController(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a child is dragging, the pager does not intercept, so touches go to the child
        // instead of flipping pages.
        return mChildIsBeingDragged ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public void startDrag() {
        mChildIsBeingDragged = true;
    }

    @Override
    public void stopDrag() {
        mChildIsBeingDragged = false;
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    public class LocalImagePagerAdapter extends PagerAdapter {
        /**
         * Held by reference. getCount reads its size on each call.
         */
        private List<MediaItem> mImages;

        public LocalImagePagerAdapter(List<MediaItem> images) {
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand; destroyItem
            // removes it again.
            View result = View.inflate(getContext(), R.layout.album_pager_item, null);
            if (result != null) {
                container.addView(result);
                MatrixImageView imageView =
                       (MatrixImageView)result.findViewById(R.id.album_pager_image);
                imageView.setOnMovingListener(AlbumViewPager.this);
                imageView.setOnSingleTapListener(mOnSingleTapListener);

                // The page root is stored in the image view's tag so the loading listener can
                // reach the play button and the video view.
                imageView.setTag(result);

                MediaItem mediaItem = mImages.get(position);
                try {
                    // A video flag of 0 loads a photo from its own URI, and 1 loads a video's
                    // thumbnail. Any other value leaves the page without an image.
                    if (mediaItem.getVideo() == 0) {
                        ImageLoader.getInstance().displayImage(mediaItem.getUri(),
                                                     new com.nostra13.universalimageloader
                                                             .core.imageaware.ImageViewAware(imageView), mDisplayOptions,
                                                     mLoadingListener,
                                                     new PageProgressListener(result));
                    } else if (mediaItem.getVideo() == 1) {
                        ImageLoader.getInstance().displayImage(mediaItem.getThumbUri(),
                                                     new com.nostra13.universalimageloader
                                                             .core.imageaware.ImageViewAware(imageView), mDisplayOptions,
                                                     mLoadingListener,
                                                     new PageProgressListener(result));
                    }
                } catch (IllegalStateException e) {
                }
            }
            return result;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so list changes show
            // up, and each page reloads its image.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    private class PageProgressListener implements com.nostra13.universalimageloader.core.listener
            .ImageLoadingProgressListener {
        /**
         * The page root whose progress text this listener updates.
         */
        private View mProgressHost = null;

        public PageProgressListener(View progressHost) {
            mProgressHost = progressHost;
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            TextView progress = (TextView)mProgressHost.findViewById(R.id
                    .album_pager_current_progress);
            // Integer percent computed as current * 100 / total: 350 of 1000 bytes gives 35%.
            progress.setText(String.valueOf(current * 100 / total) + "%");
            progress.bringToFront();
        }
    }
}

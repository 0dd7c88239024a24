/*
 * Runs the main screen of the app-cloning front end: a two-page ViewPager (general clones at
 * position 0, private apps at 1) whose fragments hand their grids, adapters, lists and a handler
 * back to the activity through the public setters. A long press on a grid item starts a drag
 * through DragController, and the drag layer reports start and end as messages to mDragHandler. On
 * a good drop the handler either enables the app and makes a launcher shortcut or removes the
 * plugin, sometimes after a confirmation screen whose answer comes back through onActivityResult.
 * mReceiver keeps the shared lists in step with plugin install broadcasts, while onCreate and
 * onResume also handle ads, the home shortcut, language, upgrade checks and associated-app
 * installs.
 */
package com.talvalia.appclonemultiaccount;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.application.CMApplication;
import com.talvalia.appclonemultiaccount.model.AppConfigInfo;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.monitor.AccountInfo;
import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.ui.activity.AboutActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockSafeQuestionActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AssociatedAppActivity;
import com.talvalia.appclonemultiaccount.ui.activity.LanguageActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginRemoveActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PrivateSettingActivity;
import com.talvalia.appclonemultiaccount.ui.fragment.BasicFragment;
import com.talvalia.appclonemultiaccount.ui.fragment.CloneAppFragment;
import com.talvalia.appclonemultiaccount.ui.fragment.PrivateAppFragment;
import com.talvalia.appclonemultiaccount.ui.widget.MenuPopup;
import com.talvalia.appclonemultiaccount.ui.widget.NonScrollableGridView;
import com.talvalia.appclonemultiaccount.ui.widget.PagerSlidingTabStrip;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.DragController;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.DragLayer;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.DragSource;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.ShortcutDropTarget;
import com.talvalia.appclonemultiaccount.upgrade.ui.UpgradeDialogWrapper;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.ActivityUtils;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.BitmapUtils;
import com.talvalia.appclonemultiaccount.utils.CompatUtils;
import com.talvalia.appclonemultiaccount.utils.DimenUtils;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.appclonemultiaccount.utils.AppContextHolder;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.helper.Logger;
import com.talvalia.privatealbum.AlbumActivity;
import com.talvalia.sandbox.pm.PluginManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends FragmentActivity {
    /**
     * The ACTION_* values arrive as key_drop_action in drag-end messages; mDragHandler acts only
     * on ACTION_CREATE_SHORTCUT and ACTION_REMOVE_PLUGIN, so ACTION_NONE falls to the default
     * branch and does nothing.
     */
    public static final int ACTION_CREATE_SHORTCUT = 1;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_REMOVE_PLUGIN = 2;
    /**
     * These KEY_* strings equal the literal keys written out below (for example "key_package_name"
     * in mDragHandler and "key_origin_app" in onResume), so changing a constant here does not
     * change those uses.
     */
    public static final String KEY_ASSOCIATE_APP = "key_associate_app";
    public static final String KEY_DROP_ACTION = "key_drop_action";
    public static final String KEY_DROP_RESULT = "key_drop_result";
    public static final String KEY_MORE_APP_LIST = "key_more_app_list";
    public static final String KEY_ORIGIN_APP = "key_origin_app";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    /**
     * Values of Message.what read by mDragHandler.
     */
    public static final int MSG_DRAG_ENDED = 1;
    public static final int MSG_DRAG_STARTED = 0;
    /**
     * TAG and APPCLONE_TAB_ICON are assigned in the static initializer near the end of the class.
     */
    public static final String TAG;
    private static final int[] APPCLONE_TAB_ICON;
    private static final int TAB_CLONE_APP = 0;
    private static final int TAB_PRIVATE_APP = 1;
    /**
     * Package-private so HomeInterstitialAdListener can reach it; created in onCreate and also
     * shown from the settings menu clicks.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    AdView mAdView;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity; asynJudgeAndShowUpgradeDialog posts through it to get off its worker thread.
     */
    public Handler mHandler;
    private ObjectAnimator mAnimDeleteAppIcon;
    private BaseAdapter mBaseAdapter;
    private DragController mDragController;
    private DragLayer mDragLayer;
    /**
     * Gets drag lifecycle messages from the drag components (handed out by getDragHandler); the
     * package, drop result and drop action travel in the message's Bundle under the literal key
     * strings read below.
     */
    private Handler mDragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (msg.what == MSG_DRAG_ENDED) {
                String packageName = data.getString("key_package_name");
                boolean result = data.getBoolean("key_drop_result");
                int action = data.getInt("key_drop_action");

                LogUtils.log(TAG, "action=" + action + " package=" + packageName + " result=" + result);

                // A good create-shortcut drop restores the idle layout before creating the
                // shortcut, while a good remove drop leaves the drop bar and mDraggedView alone,
                // because confirmRemovePlugin still reads mDraggedView to copy its icon and
                // restores the layout itself or through onActivityResult.
                if (result) {
                    switch (action) {
                        case ACTION_CREATE_SHORTCUT:
                            if (HomeActivity.this.mLayoutAddMoreApp != null && mCurrentTabsPosition == TAB_CLONE_APP) {
                                HomeActivity.this.mLayoutAddMoreApp.setVisibility(View.VISIBLE);
                            }
                            mLayoutAddshortcutAndDelete.setVisibility(View.GONE);
                            if (mDraggedView != null) {
                                mDraggedView.setVisibility(View.VISIBLE);
                                mDraggedView = null;
                            }
                            createPluginShortcut(packageName);
                            break;
                        case ACTION_REMOVE_PLUGIN:
                            confirmRemovePlugin(packageName);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (HomeActivity.this.mLayoutAddMoreApp != null && mCurrentTabsPosition == TAB_CLONE_APP) {
                        HomeActivity.this.mLayoutAddMoreApp.setVisibility(View.VISIBLE);
                    }
                    mLayoutAddshortcutAndDelete.setVisibility(View.GONE);
                    if (mDraggedView != null) {
                        mDraggedView.setVisibility(View.VISIBLE);
                        mDraggedView = null;
                    }
                }

            } else if (msg.what == MSG_DRAG_STARTED) {
                if (HomeActivity.this.mLayoutAddMoreApp != null && mCurrentTabsPosition == TAB_CLONE_APP) {
                    HomeActivity.this.mLayoutAddMoreApp.setVisibility(View.INVISIBLE);
                }
                if (mLayoutAddshortcutAndDelete != null) {
                    mLayoutAddshortcutAndDelete.setVisibility(View.VISIBLE);
                    if (mCurrentTabsPosition == TAB_CLONE_APP) {
                        mLayoutAddshortcutAndDelete.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        mDragDeleteImageView.setImageResource(R.drawable.icon_delete_black);
                        mDragDeleteTextView.setTextColor(Color.parseColor("#4A4A4A"));
                    } else {
                        mLayoutAddshortcutAndDelete.setBackgroundColor(Color.parseColor("#FF54545D"));
                        mDragDeleteImageView.setImageResource(R.drawable.icon_delete_white);
                        mDragDeleteTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    }
                }
                // The shortcut drop target shows only on the clone tab, so a private app can only
                // be dropped on delete.
                if (mCurrentTabsPosition == TAB_CLONE_APP) {
                    mLayoutAddshortcut.setVisibility(View.VISIBLE);
                } else {
                    mLayoutAddshortcut.setVisibility(View.GONE);
                }
            }
        }
    };
    private ImageView mDragDeleteImageView;
    private TextView mDragDeleteTextView;
    /**
     * The grid item being dragged; set by the long-press listeners and set VISIBLE again and
     * cleared once the drop or removal is settled.
     */
    private View mDraggedView;
    private NonScrollableGridView mGridApps;
    /**
     * Supplied by the clone fragment through setHotAppList; this activity adds to and removes from
     * this same list object and then calls notifyDataSetChanged on mBaseAdapter.
     */
    private ArrayList<PackageItem> mHotAppList;
    private ImageView mImgDeleteAppIcon;
    private RelativeLayout mLayoutAddMoreApp;
    private RelativeLayout mLayoutSetting;
    private LinearLayout mLayoutAddshortcutAndDelete;
    private ShortcutDropTarget mLayoutAddshortcut;
    private PagerSlidingTabStrip mTabPageIndicator;
    private ViewPager mViewPager;
    /**
     * Package names not yet cloned; removePlugin appends to it and mReceiver takes a package out
     * when it becomes installed.
     */
    private ArrayList<String> mMoreAppList;
    private AppClonePagerAdapter mAppClonePagerAdapter;
    private BaseAdapter mPrivateBaseAdapter;
    private NonScrollableGridView mPrivateGridApps;
    /**
     * Maps a private app tag to its items; mReceiver walks it by the tags from
     * AppCloneManager.getPrivateAppTags(), and the private long-press listener resolves a grid
     * position against it.
     */
    private HashMap<String, ArrayList<PackageItem>> mPrivateHotAppMap;
    private Handler mPrivateHandler;
    /**
     * Fragment cache keyed by tab position, filled lazily by getFragment.
     */
    private SparseArray<BasicFragment> mFragments = new SparseArray<>();
    /**
     * Resolved when the activity is built; its length is the pager's page count, so it must stay
     * in the same order and size as APPCLONE_TAB_ICON.
     */
    private String[] APPCLONE_TAB_TITLE = {AppContextHolder.getString(R.string.appclone_general_app_title), AppContextHolder.getString(R.string.appclone_Private_app_title)};
    /**
     * Decides almost every per-tab branch in this class; updated only in onPageSelected.
     */
    private int mCurrentTabsPosition = TAB_CLONE_APP;
    /**
     * Package name reported by onPause for the private tab; the literal string "null" is both the
     * start value and the reset value.
     */
    private String mCurrentLaunchPackage = "null";
    /**
     * Registered in onCreate for four actions with the "package" data scheme, so every matching
     * intent carries a data URI, whose host part is read as the package name.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String listedPkgName;
            String action = intent.getAction();
            LogUtils.log(TAG, "package action = " + action);
            Uri data = intent.getData();
            String pkgName = data.getHost();
            LogUtils.log(TAG, "package name = " + pkgName);
            // CMX_ACTION_PACKAGE_ADDED, and PACKAGE_REMOVED below, are registered but end handling
            // right away.
            if (action.equals("CMX_ACTION_PACKAGE_ADDED")) {
                return;
            }
            // PACKAGE_ADDED adds a launcher shortcut only when PrefUtils.shouldAddShortcut allows
            // it for that package; the grids are not touched on this path.
            if (action.equals("com.talvalia.doirplugin.PACKAGE_ADDED")) {
                if (PrefUtils.shouldAddShortcut(pkgName)) {
                    LogUtils.log(TAG, "add app shortcut when receive " + action + " for " + pkgName);
                    addAppShortcut(pkgName);
                }
            } else if (action.equals("com.talvalia.doirplugin.PACKAGE_REMOVED")) {
                return;
            } else if (action.equals("plugin_installed without_cancel")) {
                if (mCurrentTabsPosition == TAB_CLONE_APP) {
                    // Nothing happens until the clone fragment has called all four setters.
                    if (mGridApps == null || mBaseAdapter == null || mHotAppList == null || mMoreAppList == null) {
                        return;
                    }
                    boolean isCloneApp = false;
                    // The scan does not break, but it only sets a flag, so a package already
                    // listed is never added twice.
                    for (PackageItem item : mHotAppList) {
                        if (item.mPkgName.equals(pkgName)) {
                            LogUtils.log(TAG, pkgName + " already in hot app list");
                            isCloneApp = true;
                        }
                    }
                    if (!isCloneApp) {
                        try {
                            // The item is added only if the package manager knows the package and
                            // AppCloneManager does not exclude it; NameNotFoundException is
                            // printed and the list stays as it was.
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                            if (packageInfo != null && !AppCloneManager.isExcludedPackage(packageInfo.packageName)) {
                                PackageItem packageItem = new PackageItem(HomeActivity.this, packageInfo);
                                mHotAppList.add(packageItem);
                                LogUtils.log(TAG, "add new enabled app " + pkgName);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mMoreAppList != null) {
                        listedPkgName = null;
                        // Takes the first matching entry out of the more-apps list so the package
                        // is no longer offered there once it is in the hot list.
                        for (String tmpPkgName : mMoreAppList) {
                            if (tmpPkgName.equals(pkgName)) {
                                listedPkgName = tmpPkgName;
                                break;
                            }
                        }
                        if (listedPkgName != null) {
                            mMoreAppList.remove(listedPkgName);
                        }
                    }
                    mBaseAdapter.notifyDataSetChanged();
                    // New items are appended, so scrolling toward the list size brings the end of
                    // the grid, where the item landed, into view.
                    mGridApps.smoothScrollToPosition(mHotAppList.size());
                    if (PrefUtils.shouldAddShortcut(pkgName)) {
                        LogUtils.log(TAG, "add app shortcut when receive " + action + " for " + pkgName);
                        addAppShortcut(pkgName);
                    }
                } else if (mPrivateHotAppMap != null && mPrivateBaseAdapter != null) {
                    boolean isPrivateApp = false;
                    String privateAppTag = "";
                    // The break leaves only the inner loop; later tags are still scanned, but
                    // isPrivateApp stays true and privateAppTag keeps the tag where the package
                    // was found.
                    for (String key : AppCloneManager.getInstance().getPrivateAppTags()) {
                        ArrayList<PackageItem> value = mPrivateHotAppMap.get(key);
                        if (value != null) {
                            for (PackageItem item : value) {
                                if (item.mPkgName.equals(pkgName)) {
                                    LogUtils.log(TAG, pkgName + " already in hot private app list");
                                    isPrivateApp = true;
                                    privateAppTag = key;
                                    break;
                                }
                            }
                        }
                    }
                    // An app not in the private lists yet goes under its own tag from the app list.
                    for (AppConfigInfo info : AppCloneManager.getInstance().getAppConfigs()) {
                        // The loop has no break, so when several configs share the package name
                        // the last one's tag wins.
                        if (!isPrivateApp && info.pkgName.equals(pkgName)) {
                            privateAppTag = info.appTag;
                        }
                    }
                    // An empty tag (no config for the package) or a tag with no list in the map
                    // means the app is not added anywhere.
                    if (!isPrivateApp && !TextUtils.isEmpty(privateAppTag)) {
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                            if (packageInfo != null && !AppCloneManager.isExcludedPackage(packageInfo.packageName)) {
                                ArrayList<PackageItem> privateHotApps = mPrivateHotAppMap.get(privateAppTag);
                                if (privateHotApps != null) {
                                    privateHotApps.add(new PackageItem(HomeActivity.this, packageInfo));
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called even when nothing was added, so the grid always redraws.
                    mPrivateBaseAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Every tab switch hides the drop bar; until the private guide has been shown, entering the
     * private tab asks its fragment to show the tutorial after 500 ms and going back to the clone
     * tab asks it to hide it.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentTabsPosition = position;
            mLayoutAddshortcutAndDelete.setVisibility(View.GONE);
            if (!PrefUtils.isPrivateGuideShown() && mPrivateHandler != null) {
                if (position == TAB_PRIVATE_APP) {
                    mPrivateHandler.sendEmptyMessageDelayed(PrivateAppFragment.MSG_SHOW_TUTORIAL_DIALOG, 500);
                }

                if (position == TAB_CLONE_APP) {
                    mPrivateHandler.sendEmptyMessage(PrivateAppFragment.MSG_HIDE_TUTORIAL_DIALOG);
                }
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
     * Called by the clone fragment; mReceiver, removePlugin and createPluginShortcut notify this
     * adapter after changing the lists.
     */
    public void setAdapter(BaseAdapter adapter) {
        mBaseAdapter = adapter;
    }

    /**
     * Called by the private fragment; used the same way as mBaseAdapter for the private tab.
     */
    public void setPrivateAdapter(BaseAdapter adapter) {
        mPrivateBaseAdapter = adapter;
    }

    /**
     * FragmentStatePagerAdapter calls getItem whenever it needs a page; the cache makes each
     * position reuse the same fragment instance for the life of this activity.
     */
    private BasicFragment getFragment(int position) {
        BasicFragment fragment = this.mFragments.get(position);
        if (fragment == null) {
            switch (position) {
                case TAB_CLONE_APP:
                    fragment = new CloneAppFragment();
                    break;
                case TAB_PRIVATE_APP:
                    fragment = new PrivateAppFragment();
                    break;
                default:
                    break;
            }
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must come before loadBanner and the findViewById
        // calls, which look up views in activity_home.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mInterstitialAd = new InterstitialAd(this);
        loadBanner();

        ActivityUtils.init(this);
        if (PrefUtils.getBoolean("key_first_launch_app", true)) {
            PrefUtils.putBoolean("key_first_launch_app", false);
        }
        // Decides on every create whether the home-screen launcher shortcut should be added; see
        // createShortCut.
        createShortCut();

        // CompatUtils.needsRefresh decides whether AppCloneManager reloads its state before the
        // fragments read it.
        if (CompatUtils.needsRefresh()) {
            AppCloneManager.getInstance().refresh();
        }

        this.mLayoutSetting = (RelativeLayout) findViewById(R.id.layout_setting);
        this.mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeActivity.this.showSettingMenu();
            }
        });

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Overwrites the adRequest field that loadBanner set a moment earlier; the banner already
        // holds its own request.
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // The pager asks getFragment for its pages through this adapter.
        mAppClonePagerAdapter = new AppClonePagerAdapter(this.getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppClonePagerAdapter);

        mTabPageIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        mTabPageIndicator.setViewPager(mViewPager);
        // The page listener is set on the tab strip, which was bound to the pager on the line
        // above.
        mTabPageIndicator.setOnPageChangeListener(mOnPageChangeListener);

        this.mLayoutAddshortcutAndDelete = (LinearLayout) findViewById(R.id.layout_add_shortcut_and_delete);
        this.mImgDeleteAppIcon = (ImageView) findViewById(R.id.img_delete_appicon);
        this.mLayoutAddshortcut = (ShortcutDropTarget) findViewById(R.id.layout_add_shortcut);
        // The delete icon and label sit inside layout_delete and are recoloured on each drag start
        // in mDragHandler.
        this.mDragDeleteImageView = (ImageView) findViewById(R.id.layout_delete).findViewById(R.id.img_delete);
        this.mDragDeleteTextView = (TextView) findViewById(R.id.layout_delete).findViewById(R.id.txt_delete);
        // Controller and drag layer are linked both ways here; the grids are given to the layer
        // later through setGridView and setPrivateGridView.
        this.mDragController = new DragController(this);
        this.mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        this.mDragLayer.setDragController(this.mDragController);
        this.mDragController.attach(this.mDragLayer);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CMX_ACTION_PACKAGE_ADDED");
        filter.addAction("com.talvalia.doirplugin.PACKAGE_ADDED");
        filter.addAction("com.talvalia.doirplugin.PACKAGE_REMOVED");
        filter.addAction("plugin_installed without_cancel");
        filter.addDataScheme("package");
        // Unregistered in onDestroy.
        registerReceiver(mReceiver, filter);
        // HK is mapped to TW for both the configuration country and the default locale country, so
        // the two compare equal for those regions.
        String os_country = this.getResources().getConfiguration().locale.getCountry();
        if (os_country.equals("HK")){
            os_country = "TW";
        }
        if (os_country != null && !os_country.equals("")){
            SharedPreferences pref = getApplicationContext().getSharedPreferences("language_setting", Context.MODE_MULTI_PROCESS);
            String sp_country = pref.getString("current_language", "");
            String country;
            if (Locale.getDefault().getCountry().equals("HK")) {
                country = "TW";
            } else {
                country = Locale.getDefault().getCountry();
            }
            String language = Locale.getDefault().getLanguage();
            String config_language = this.getResources().getConfiguration().locale.getLanguage();
            // The language is re-applied when no choice is saved and the default locale country
            // differs from the configuration country (or, for IN, the languages differ), or when a
            // saved choice differs from the configuration country; for example saved "TW" with
            // configuration country "HK" mapped to "TW" leaves things as they are.
            if ((sp_country.equals("") && (!country.equals(os_country) || (country.equals("IN") && !language.equals(config_language)))) || (!sp_country.equals("") && !sp_country.equals(os_country))){
                LanguageActivity.applyLanguage(getApplicationContext(), true);
            }
        }
        // Runs the upgrade check off the main thread; see asynJudgeAndShowUpgradeDialog.
        asynJudgeAndShowUpgradeDialog();
    }

    /**
     * Overridden without calling super, so nothing, including fragment state, is written into the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle inState) {
    }

    /**
     * The fragments push their lists, layout and handler in through these setters; the activity
     * keeps the references and changes the lists in place.
     */
    public void setHotAppList(ArrayList<PackageItem> list) {
        mHotAppList = list;
    }

    public void setPrivateHotAppMap(HashMap<String, ArrayList<PackageItem>> map) {
        mPrivateHotAppMap = map;
    }

    public void setMoreAppList(ArrayList<String> list) {
        mMoreAppList = list;
    }

    public void setLayoutAddMoreApp(RelativeLayout layoutAddMoreApp) {
        mLayoutAddMoreApp = layoutAddMoreApp;
    }

    public void setPrivateHandler(Handler handler){
        this.mPrivateHandler = handler;
    }

    /**
     * Registers the clone grid with the drag layer and starts a drag on long press; the bounds
     * check skips positions past the hot list, such as an extra tile beyond the apps.
     */
    public void setGridView(NonScrollableGridView gridView) {
        this.mGridApps = gridView;
        this.mDragLayer.setGridView(this.mGridApps);
        this.mGridApps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mHotAppList != null && position < mHotAppList.size()) {
                    PackageItem info = mHotAppList.get(position);
                    // The cast requires every grid item view to implement DragSource.
                    DragSource dragView = (DragSource) view;
                    mDragController.startDrag(view, dragView, info, DragController.DEFAULT_DRAG_ACTION);
                    mDraggedView = view;
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("app_name",info.mPkgName);
                    values.put("click_type", "6");
                    values.put("action", "2");
                    values.put("icon_num","0");
                    StatisticsReporter.report("multiapplock_mainpage", values);
                }
                // Returning true consumes the long press even when no drag started, so no click
                // follows it.
                return true;
            }
        });
    }

    /**
     * Same as setGridView for the private grid, except the position is checked against the number
     * of tags in the map and the item comes from AppCloneManager.getSelectedPrivateApp; a null
     * item starts no drag.
     */
    public void setPrivateGridView(NonScrollableGridView privateGridView) {
        this.mPrivateGridApps = privateGridView;
        this.mDragLayer.setGridView(this.mPrivateGridApps);
        this.mPrivateGridApps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPrivateHotAppMap != null && position < mPrivateHotAppMap.size()) {
                    PackageItem info = AppCloneManager.getInstance().getSelectedPrivateApp(mPrivateHotAppMap, position);
                    if (info != null) {
                        DragSource dragView = (DragSource) view;
                        mDragController.startDrag(view, dragView, info, DragController.DEFAULT_DRAG_ACTION);
                        mDraggedView = view;
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("app_name",info.mPkgName);
                        values.put("click_type", "6");
                        values.put("action", "2");
                        values.put("icon_num","0");
                        StatisticsReporter.report("multiapplock_mainpage", values);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log(TAG, "HomeActivity-->onResume");

        String associateApp;
        // One-shot flag left by the associated-apps loop at the end of an earlier onResume; it is
        // cleared before use so AssociatedAppActivity opens at most once per flag, and only when
        // both apps are installed.
        String originApp = PrefUtils.getString("key_display_associate_app", "");
        if (!TextUtils.isEmpty(originApp)) {
            PrefUtils.putString("key_display_associate_app", "");
            associateApp = AppCloneManager.associatedApps.get(originApp);
            if (!TextUtils.isEmpty(associateApp)) {
                if (PackageUtils.isInstalled(originApp) && PackageUtils.isInstalled(associateApp)) {
                    Intent intent = new Intent(this, AssociatedAppActivity.class);
                    intent.putExtra("key_origin_app", originApp);
                    intent.putExtra("key_associate_app", associateApp);
                    startActivity(intent);
                    addAppShortcut(associateApp);
                }
            }
        }

        // Once the last log time is more than a week old, logging is turned off and the Logger
        // reset.
        long today = System.currentTimeMillis();
        long logStamp = PrefUtils.getLastLogTime();
        if (today - logStamp > DateUtils.WEEK_IN_MILLIS) {
            PrefUtils.setLogEnabled(false);
            Logger.reset();
        }

        // At most once per day, saved as the last check time first, starts an AvatarTask for every
        // account of every app config whose avatarState is 2.
        if (today - PrefUtils.getLastDailyCheckTime() > DateUtils.DAY_IN_MILLIS) {
            PrefUtils.setLastDailyCheckTime(today);
            List<AppConfigInfo> appConfigInfoList = AppCloneManager.getInstance().getAppConfigs();
            for (AppConfigInfo appConfigInfo : appConfigInfoList) {
                if (appConfigInfo.avatarState == 2) {
                    List<AccountInfo> users = AccountRepository.getAccounts(appConfigInfo.pkgName);
                    for (AccountInfo user : users) {
                        new AvatarTask(appConfigInfo.pkgName, user.getAccountId()).execute();
                    }
                }
            }
        }
        // For each origin/associate pair: both disabled marks the origin for later handling;
        // origin enabled, associate disabled and marked makes the associate installed if needed
        // and enabled, clears the mark and sets key_display_associate_app so the next onResume
        // opens AssociatedAppActivity; any other case does nothing.
        for (Map.Entry<String, String> entry : AppCloneManager.associatedApps.entrySet()) {
            String firstApp = entry.getKey();
            String secondApp = entry.getValue();
            boolean firstAppEnabled = PrefUtils.isAppEnabled(firstApp);
            boolean secondAppEnabled = PrefUtils.isAppEnabled(secondApp);
            if (!firstAppEnabled && !secondAppEnabled) {
                LogUtils.log(TAG, firstApp + " and " + secondApp + "are not enabled, set handle associate to true");
                PrefUtils.setHandleAssociate(firstApp, true);
            } else if (firstAppEnabled && !secondAppEnabled) {
                if (PrefUtils.isHandleAssociate(firstApp)) {
                    if (PackageUtils.canInstall(secondApp)) {
                        LogUtils.log(TAG, "hit the install associate plugin condition, install " + secondApp);
                        if (!PackageUtils.isInstalled(secondApp)) {
                            // this app is not installed
                            PackageUtils.installPackage(secondApp);
                        }
                        PrefUtils.setAppEnabled(secondApp, true);
                        PrefUtils.setHandleAssociate(firstApp, false);
                        PrefUtils.putString("key_display_associate_app", firstApp);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity from the private tab reports the last launched private package and
        // whether the private area is locked ("2") or not ("1"), then resets the package to
        // "null".
        if(mCurrentTabsPosition == TAB_PRIVATE_APP){
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("app_name",mCurrentLaunchPackage);
            values.put("login_status", PrefUtils.isPrivateLocked()?"2":"1");
            StatisticsReporter.report("multiapplock_private_tab_info",values);
            mCurrentLaunchPackage="null";
        }
    }

    public void setCurrentLaunchPackage(String packageName){
        this.mCurrentLaunchPackage = packageName;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        LogUtils.log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; request code 1 is the PluginRemoveActivity started by
        // confirmRemovePlugin.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    boolean removeConfirm = data.getBooleanExtra("key_remove_confirm", false);
                    boolean clearData = data.getBooleanExtra("key_clear_data", false);
                    String pkgName = data.getStringExtra("key_appclone_package_name");
                    // Stops the wobble started in confirmRemovePlugin and restores the idle
                    // layout, whatever the user chose.
                    if (mAnimDeleteAppIcon != null) {
                        mAnimDeleteAppIcon.cancel();
                    }
                    this.mImgDeleteAppIcon.setVisibility(View.GONE);
                    mLayoutAddshortcutAndDelete.setVisibility(View.GONE);
                    if (this.mLayoutAddMoreApp != null && mCurrentTabsPosition == TAB_CLONE_APP) {
                        this.mLayoutAddMoreApp.setVisibility(View.VISIBLE);
                    }
                    if (mDraggedView != null) {
                        mDraggedView.setVisibility(View.VISIBLE);
                        mDraggedView = null;
                    }
                    // Confirmed: data is cleared first when asked (a RemoteException is only
                    // printed), then the plugin is removed; cancelled: nothing else changes.
                    if (removeConfirm) {
                        LogUtils.log(TAG, "clear data = " + clearData);
                        LogUtils.log(TAG, "package = " + pkgName);
                        if (clearData) {
                            try {
                                PluginManager2.getInstance().clearData(pkgName, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        removePlugin(pkgName);
                    } else {
                        LogUtils.log(TAG, "remove plugin canceled");
                    }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An enabled app gets a confirmation screen with a wobbling copy of its icon above the delete
     * target; a disabled one is removed at once and the idle layout restored here.
     */
    public void confirmRemovePlugin(String pkgName) {
        if (PrefUtils.isAppEnabled(pkgName)) {
            mImgDeleteAppIcon.setVisibility(View.VISIBLE);
            // Needs mDraggedView to still be set, which is why mDragHandler does not clear it on a
            // remove drop.
            mImgDeleteAppIcon.setImageBitmap(BitmapUtils.fromView(mDraggedView.findViewById(R.id.img_app_icon)));
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DimenUtils.dpToPx(this, 60), DimenUtils.dpToPx(this, 60), Gravity.BOTTOM);
            int[] location = new int[2];
            findViewById(R.id.layout_delete).findViewById(R.id.img_delete).getLocationOnScreen(location);
            // The 60 dp icon copy is placed with its left edge 18 dp left of the delete icon's
            // screen x and its bottom 55 dp above the bottom of its parent.
            frameLayoutParams.setMargins(location[0] - DimenUtils.dpToPx(this, 18), 0, 0, DimenUtils.dpToPx(this, 55));
            mImgDeleteAppIcon.setLayoutParams(frameLayoutParams);
            // Rotates from -4 to 4 degrees over 100 ms and back, without end, until
            // onActivityResult cancels it.
            mAnimDeleteAppIcon = new ObjectAnimator();
            mAnimDeleteAppIcon.setDuration(100);
            mAnimDeleteAppIcon.setRepeatMode(ObjectAnimator.REVERSE);
            mAnimDeleteAppIcon.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimDeleteAppIcon.setPropertyName("rotation");
            mAnimDeleteAppIcon.setTarget(mImgDeleteAppIcon);
            mAnimDeleteAppIcon.setFloatValues(-4.0F, 4.0F);
            mAnimDeleteAppIcon.start();
            Intent intent = new Intent(this, PluginRemoveActivity.class);
            intent.putExtra("key_appclone_package_name", pkgName);
            startActivityForResult(intent, 1);
        } else {
            removePlugin(pkgName);
            if (this.mLayoutAddMoreApp != null && mCurrentTabsPosition == TAB_CLONE_APP) {
                this.mLayoutAddMoreApp.setVisibility(View.VISIBLE);
            }
            mLayoutAddshortcutAndDelete.setVisibility(View.GONE);
            if (mDraggedView != null) {
                mDraggedView.setVisibility(View.VISIBLE);
                mDraggedView = null;
            }
        }
    }

    /**
     * Builds a smart banner, starts its load and adds it to adLinear; it needs the content view
     * set first, as onCreate does.
     */
    void loadBanner() {
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        adRequest = new AdRequest.Builder()
               .build();
            // Start loading the ad.
        mAdView.loadAd(adRequest);
        mAdView.invalidate();
        LinearLayout llay = (LinearLayout) findViewById(R.id.adLinear);
        llay.addView(mAdView);

    }

    /**
     * Updates the current tab's grid, then marks the plugin disabled, removed and uninstalled,
     * stops its monitoring, uninstalls it from the plugin manager, broadcasts ClearApp, removes
     * its shortcut and reports the event.
     */
    public void removePlugin(String pkgName) {
        LogUtils.log(TAG, "remove plugin " + pkgName);
        // On the clone tab the item goes back from the hot list to the more-apps list; on the
        // private tab the map is not changed here, only the adapter is notified.
        if (mCurrentTabsPosition == TAB_CLONE_APP) {
            removeAppFromPackageInfoList(mHotAppList, pkgName);
            if (mBaseAdapter != null) {
                mBaseAdapter.notifyDataSetChanged();
            }
            if (mMoreAppList != null) {
                mMoreAppList.add(pkgName);
            }
        }

        if (mCurrentTabsPosition == TAB_PRIVATE_APP){
            if (mPrivateBaseAdapter != null) {
                mPrivateBaseAdapter.notifyDataSetChanged();
            }
        }
        // The clone count is lowered only when the app was already disabled before this call, and
        // Math.max keeps it from going below zero (0 stays 0 rather than -1).
        if (!PrefUtils.isAppEnabled(pkgName)) {
            PrefUtils.setCloneCount(Math.max(0, PrefUtils.getCloneCount() - 1));
        }
        PrefUtils.setAppEnabled(pkgName, false);
        PrefUtils.setPluginRemoved(pkgName, true);
        PrefUtils.setPluginUninstalled(pkgName, true);
        Intent serviceIntent = new Intent(this, SecondaryAccountService.class);
        // The service extra key depends on whether AppCloneManager treats the package as a private
        // app.
        if (AppCloneManager.getInstance().isPrivateApp(pkgName)) {
            serviceIntent.putExtra("remove_applock_monitor_target", pkgName);
        } else {
            serviceIntent.putExtra("remove_app_monitor_target", pkgName);
        }
        startService(serviceIntent);

        try {
            PluginManager2.getInstance().uninstall(pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("com.secondaccount.intent.action.ClearApp");
        intent.putExtra("key_appclone_package_name",pkgName);
        sendBroadcast(intent);
        removeShortcut(pkgName);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("app_name",pkgName);
        values.put("click_type", "4");
        values.put("action", "2");
        values.put("icon_num","0");
        StatisticsReporter.report("multiapplock_mainpage", values);

    }

    /**
     * Builds the shortcut name from the same prefix, app name and suffix as addAppShortcut and
     * targets LaunchDelegateActivity, so the launcher can find the shortcut made there.
     */
    public void removeShortcut(String plugin) {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), LaunchDelegateActivity.class.getName());
        intent.setAction("android.intent.action.MAIN");
        Intent uninstallIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstallIntent.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.app_shortcut_prefix) + PackageUtils.getAppName(this, plugin) + this.getString(R.string.app_shortcut_suffix));
        uninstallIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        uninstallIntent.putExtra("duplicate", true);
        this.getBaseContext().sendBroadcast(uninstallIntent);
    }

    /**
     * Given to the drag components so they can post MSG_DRAG_STARTED and MSG_DRAG_ENDED.
     */
    public Handler getDragHandler() {
        return this.mDragHandler;
    }

    /**
     * Sets the toast flag so the next addAppShortcut call shows its success toast once.
     */
    public void createPluginShortcut(String pkg) {
        LogUtils.log(TAG, "create plugin shortcut" + pkg);
        PrefUtils.setShowShortcutToast(true);
        // For an app not yet enabled the shortcut is not made here: the app is enabled, installed
        // if needed and marked shortcut-pending, and monitoring starts; the shortcut comes later
        // through mReceiver's PACKAGE_ADDED path when PrefUtils.shouldAddShortcut allows it.
        if (!PrefUtils.isAppEnabled(pkg)) {
            PrefUtils.setAppEnabled(pkg, true);
            if (mCurrentTabsPosition == TAB_CLONE_APP) {
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyDataSetChanged();
                }
            }

            if (mCurrentTabsPosition == TAB_PRIVATE_APP) {
                if (mPrivateBaseAdapter != null) {
                    mPrivateBaseAdapter.notifyDataSetChanged();
                }
            }
            // The removed flag is cleared only for a plugin that removePlugin had marked
            // uninstalled.
            if (PrefUtils.isPluginUninstalled(pkg)) {
                PrefUtils.setPluginRemoved(pkg, false);
            }

            if(!PackageUtils.isInstalled(pkg)){
                PackageUtils.installPackage(pkg);
            }
            PrefUtils.setShortcutPending(pkg, true);

            startServiceForAppMonitor(pkg);
        } else {
            LogUtils.log(TAG, "add app shortcut for " + pkg + " immediately by user.");
            addAppShortcut(pkg);
        }
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("app_name",pkg);
        values.put("click_type", "5");
        values.put("action", "2");
        values.put("icon_num","0");
        StatisticsReporter.report("multiapplock_mainpage", values);
    }

    /**
     * Removes at most one item, the last one matching the package; a null list or no match leaves
     * things unchanged, and removing after the loop avoids changing the list while iterating over
     * it.
     */
    private void removeAppFromPackageInfoList(List<PackageItem> list, String pkgName) {
        PackageItem removedItem = null;
        if (list != null) {
            for (PackageItem item : list) {
                if (item.mPkgName.equals(pkgName)) {
                    removedItem = item;
                }
            }
        }
        if (removedItem != null) {
            list.remove(removedItem);
        }
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * The click listener switches on the clicked view's id against the same numbers given to
     * MenuPopup.Item, so ids and cases must stay in step.
     */
    private void showSettingMenu() {
        List<MenuPopup.Item> menuItemList = new ArrayList<MenuPopup.Item>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Any menu click shows the interstitial if one is loaded and starts loading the
                // next.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
                switch (v.getId()) {
                    case 0:
                        intent = new Intent(HomeActivity.this, PrivateSettingActivity.class);
                        break;
                    case 1:
                        intent = new Intent(HomeActivity.this, ChangePassword.class);
                        break;
                    case 2:
                        intent = new Intent(HomeActivity.this, AlbumActivity.class);
                        break;
                    case 3:
                        // The forgot-password item (3) is added only on the private tab and opens
                        // a screen only when a safety question exists.
                        if(PrefUtils.hasSafeQuestion()) {
                            intent = new Intent(HomeActivity.this, AppLockSafeQuestionActivity.class);
                            intent.putExtra("title", getString(R.string.al_change_security_question));
                            intent.putExtra("password_reset", true);
                        }
                        break;
                    case 4:
                        intent = new Intent(HomeActivity.this, AboutActivity.class);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    try {
                        HomeActivity.this.startActivity(intent);
                    } catch (Throwable e) {
                        MenuPopup.dismiss();
                        throw e;
                    }
                }
                MenuPopup.dismiss();
            }
        };
        menuItemList.add(new MenuPopup.Item(0, getString(R.string.menu_Setting),  listener));
        menuItemList.add(new MenuPopup.Item(1, getString(R.string.menu_feedback), listener));
        menuItemList.add(new MenuPopup.Item(2, getString(R.string.menu_faq), listener));
        if (mCurrentTabsPosition == TAB_PRIVATE_APP) {
            menuItemList.add(new MenuPopup.Item(3, getString(R.string.menu_forgot_password), listener));
        }
        menuItemList.add(new MenuPopup.Item(4, getString(R.string.menu_about), listener));
        MenuPopup.show(this.mLayoutSetting, menuItemList);
    }

    /**
     * A version change on a launcher whose authority looks like sec or huawei always re-adds the
     * shortcut; otherwise a huawei launcher, an earlier failed query or a shortcut already found
     * skips it, and any other case adds it.
     */
    private void createShortCut() {
        String launcherAuthority = getAuthorityFromPermission(getApplicationContext());
        if (isNeedShortcut(launcherAuthority)) {
            addShortcut();
        } else if ((launcherAuthority != null && launcherAuthority.contains("huawei") && launcherAuthority.contains("launcher"))
                || PrefUtils.isShortcutQueryFailed() || hasInstallShortcut(launcherAuthority)) {
        } else {
            addShortcut();
        }
    }

    /**
     * Saves the current version name on every call, so a given version change is seen only once;
     * true needs a launcher authority containing "launcher" with "sec" or "huawei", a non-empty
     * saved version and a different current one, for example saved "1.0" and current "1.1".
     */
    private boolean isNeedShortcut(String launcherAuthority) {
        String currentVersionName = "";
        String savedVersionName = PrefUtils.getSavedVersionName();
        try {
            PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(AppContextProvider.getContext().getPackageName(), 0);
            currentVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PrefUtils.setSavedVersionName(currentVersionName);
        return (launcherAuthority != null)
                && ((launcherAuthority.contains("sec") && launcherAuthority.contains("launcher"))
                || launcherAuthority.contains("huawei") && launcherAuthority.contains("launcher")) && !currentVersionName.equals(savedVersionName) && !savedVersionName.equals("");
    }

    /**
     * Places a launcher shortcut that opens HomeActivity, with duplicate false, and clears both
     * shortcut flags.
     */
    private void addShortcut() {
        Log.e("HomeActivity", "addShortcut");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setClass(this, HomeActivity.class);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.main_icon);
        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
        sendBroadcast(shortcut);
        PrefUtils.setShortcutQueryFailed(false);
        PrefUtils.setHomeShortcutFlag(false);
    }

    /**
     * Without a known authority the launcher favorites URI is chosen by API level: launcher before
     * FROYO, launcher2 before KITKAT, launcher3 after that.
     */
    private boolean hasInstallShortcut(String launcherAuthority) {
        Uri uri;
        if (launcherAuthority == null) {
            if (getSystemVersion() < Build.VERSION_CODES.FROYO) {
                uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            } else if (getSystemVersion() < Build.VERSION_CODES.KITKAT) {
                uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            } else {
                uri = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");
            }
        } else {
            uri = Uri.parse("content://" + launcherAuthority + "/favorites?notify=true");
        }
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        Cursor cursor1 = null;
        // A failed query marks the query as failed and returns true, so createShortCut skips
        // adding and later calls skip too through isShortcutQueryFailed.
        try {
            cursor = resolver.query(uri, null, "title=?", new String[]{"AppClone"}, null);
            cursor1 = resolver.query(uri, null, "title=?", new String[]{"开小号"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.setShortcutQueryFailed(true);
            return true;
        }
        boolean result = false;
        // True when either of the two title queries returns at least one row; both cursors are
        // closed in every case that reaches here.
        if ((cursor != null && cursor.moveToFirst()) || (cursor1 != null && cursor1.moveToFirst())) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        return result;
    }

    /**
     * Scans the providers of all installed packages and returns the first authority whose read
     * permission contains both "launcher" and "READ_SETTINGS", or null if none; with several
     * matches the package manager's list order decides.
     */
    public static String getAuthorityFromPermission(Context context) {
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                if (info != null) {
                    ProviderInfo[] providers = info.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (provider != null) {
                                String readPermission = provider.readPermission;
                                if (readPermission != null && readPermission.contains("launcher") && readPermission.contains("READ_SETTINGS")) {
                                    return provider.authority;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    private void startServiceForAppMonitor(String pkg) {
        Intent serviceIntent = new Intent(this, SecondaryAccountService.class);
        serviceIntent.putExtra("add_app_monitor_target", pkg);
        startService(serviceIntent);
    }

    /**
     * Same as startServiceForAppMonitor but with the app-lock monitor extra.
     */
    private void startServiceForAppLockMonitor(String pkg) {
        Intent serviceIntent = new Intent(this, SecondaryAccountService.class);
        serviceIntent.putExtra("add_applock_monitor_target", pkg);
        startService(serviceIntent);
    }

    /**
     * The upgrade check runs on a new thread and only the dialog is posted to mHandler, so it is
     * shown on the thread that created the activity.
     */
    private void asynJudgeAndShowUpgradeDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpgradeDialogWrapper wrapper = UpgradeDialogWrapper.getInstance();
                if (wrapper.shouldShowUpgradeDialog()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            wrapper.showUpgradeDialog(HomeActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static and built on AppContextProvider's context, so mReceiver can call it too; it acts only
     * for an empty name or a package AppCloneManager does not treat as private.
     */
    public static void addAppShortcut(String plugin) {
        Log.e("HomeActivity", "addAppShortcut");
        LogUtils.log(TAG, "add shortcut for " + plugin);
        if (TextUtils.isEmpty(plugin) || !AppCloneManager.getInstance().isPrivateApp(plugin)) {
            Context context = AppContextProvider.getContext();
            Intent i = new Intent("android.intent.action.MAIN");
            i.putExtra("key_appclone_package_name", plugin);
            // The shortcut opens LaunchDelegateActivity with the package in
            // key_appclone_package_name.
            i.setClassName(AppContextProvider.getContext().getPackageName(), LaunchDelegateActivity.class.getName());
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("android.intent.extra.shortcut.INTENT", i);
            addIntent.putExtra("android.intent.extra.shortcut.NAME",
                    context.getString(R.string.app_shortcut_prefix) + PackageUtils.getAppName(context, plugin) + context.getString(R.string.app_shortcut_suffix));
            addIntent.putExtra("android.intent.extra.shortcut.ICON", generateShortcutIcon(PackageUtils.getAppIcon(plugin)));
            addIntent.putExtra("duplicate", false);
            context.sendBroadcast(addIntent);
            // The success toast shows only when createPluginShortcut set the flag, and the flag is
            // cleared right after.
            if (PrefUtils.shouldShowShortcutToast()) {
                Toast.makeText(context, R.string.app_shortcut_create_success, Toast.LENGTH_SHORT).show();
                PrefUtils.setShowShortcutToast(false);
            }
            Intent serviceIntent = new Intent(context, SecondaryAccountService.class);
            serviceIntent.putExtra("shortcut_added", plugin);
            context.startService(serviceIntent);
            // Marks the shortcut added and no longer pending, the pending mark that
            // createPluginShortcut set.
            PrefUtils.setShortcutAdded(plugin, true);
            PrefUtils.setShortcutPending(plugin, false);
        }
    }

    /**
     * Draws three layers on a square of the system app icon size, for example 144 px: the white
     * frame into (2,2)-(142,142), the app icon into (20,20)-(124,124), then a country frame over
     * the whole square.
     */
    private static Bitmap generateShortcutIcon(Drawable icon) {
        int iconSize = (int) (AppContextProvider.getContext().getResources().getDimension(android.R.dimen.app_icon_size));
        Bitmap result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Bitmap frameBitmap = ((BitmapDrawable) AppContextProvider.getContext().getResources().getDrawable(R.drawable.frame_bg_white)).getBitmap();
        canvas.drawBitmap(frameBitmap, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), new Rect(2, 2, iconSize - 2, iconSize - 2), paint);
        // The icon must be a BitmapDrawable or a LayerDrawable; in a layer icon only bitmap layers
        // are drawn, all into the same inset square.
        if (icon instanceof LayerDrawable) {
            LayerDrawable layerIcon = (LayerDrawable) icon;
            for (int i = 0; i < layerIcon.getNumberOfLayers(); i++) {
                Drawable layerDrawable = layerIcon.getDrawable(i);
                if (layerDrawable instanceof BitmapDrawable) {
                    Bitmap layerBitmap = ((BitmapDrawable) layerDrawable).getBitmap();
                    canvas.drawBitmap(layerBitmap, new Rect(0, 0, layerBitmap.getWidth(), layerBitmap.getHeight()), new Rect(20, 20, iconSize - 20, iconSize - 20), paint);
                }
            }
        } else {
            Bitmap appIcon = ((BitmapDrawable) icon).getBitmap();
            canvas.drawBitmap(appIcon, new Rect(0, 0, appIcon.getWidth(), appIcon.getHeight()), new Rect(20, 20, iconSize - 20, iconSize - 20), paint);
        }

        // The overlay frame follows the configuration country, or the default locale when that is
        // empty; only "CN" picks frame_cn.
        String os_country = AppContextProvider.getContext().getResources().getConfiguration().locale.getCountry();
        String cur_country;
        if (os_country == null || os_country.equals("")){
            cur_country = Locale.getDefault().getCountry();
        } else {
            cur_country = os_country;
        }
        BitmapDrawable drawable;
        if (cur_country.equals("CN")){
            drawable = (BitmapDrawable) AppContextProvider.getContext().getResources().getDrawable(R.drawable.frame_cn);
        } else {
            drawable = (BitmapDrawable) AppContextProvider.getContext().getResources().getDrawable(R.drawable.frame_en);
        }
        Bitmap frame = drawable.getBitmap();
        canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Rect(0, 0, iconSize, iconSize), paint);

        return result;
    }

    /**
     * Pages come from getFragment, while titles and icons are indexed by position, so
     * TAB_CLONE_APP and TAB_PRIVATE_APP must match the order of both arrays.
     */
    private class AppClonePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabAdapter {

        public AppClonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return APPCLONE_TAB_TITLE.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return APPCLONE_TAB_TITLE[position];
        }

        @Override
        public int getPageIconResId(int position) {
            return APPCLONE_TAB_ICON[position];
        }

        /**
         * Tells the tab strip which tab index gets the badge.
         */
        @Override
        public int onShowTabBadgeIndex() {
            return TAB_PRIVATE_APP;
        }

    }

    static {
        TAG = LogUtils.getTag(HomeActivity.class);
        APPCLONE_TAB_ICON = new int[]{R.drawable.appclone_general_app,R.drawable.appclone_private_app};
    }

    /**
     * The handler is created here, during construction.
     */
    public HomeActivity() {
        this.mHandler = new Handler();
    }


}

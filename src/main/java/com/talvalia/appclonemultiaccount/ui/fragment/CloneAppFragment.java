/*
 * Shows a grid of apps that can be cloned, keeps a second list of other installed apps for the add
 * screen, and runs an interstitial ad. onCreateView inflates the layout, and initView wires the
 * grid, adapter, add button and ad. initAppInfo then fills mHotAppList and mMoreAppList on a
 * worker thread in three passes: recommended config apps, apps already cloned through the plugin
 * manager, and remaining user apps. refreshAppGrid posts redraws to the main thread and hands both
 * lists to a HomeActivity host. onResume redraws, reports a page event and may show a tutorial
 * guide, which onPause dismisses.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.HomeActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.model.AppConfigInfo;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.ui.ViewFinder;
import com.talvalia.appclonemultiaccount.ui.activity.PackageListActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginInstallActivity;
import com.talvalia.appclonemultiaccount.ui.widget.NonScrollableGridView;
import com.talvalia.appclonemultiaccount.ui.widget.TutorialGuides;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.AppCell;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.DimenUtils;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.appclonemultiaccount.utils.ViewUtils;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.privatealbum.widget.floatingactionbutton.AddFloatingActionButton;
import com.talvalia.sandbox.pm.PluginManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grid click launches a cloned app or starts its plugin install; the floating button opens
 * PackageListActivity with mMoreAppList.
 */
public class CloneAppFragment extends BasicFragment {
    public static final String TAG = LogUtils.getTag(CloneAppFragment.class);
    /**
     * Intent extra key under which mMoreAppList is handed to PackageListActivity.
     */
    public static final String KEY_MORE_APP_LIST = "key_more_app_list";
    /**
     * Public so the two ad listeners can reach it; created and first loaded in initView, so it is
     * null before onCreateView.
     */
    public InterstitialAd mInterstitialAd;

    private View mRootView;
    private NonScrollableGridView mGridApps;
    private RelativeLayout mBtnAddMore;
    private AddFloatingActionButton mFabAddMoreButton;

    /**
     * Grid contents in pass order, recommended apps first and then other cloned apps; written by
     * the worker thread and read by the adapter, the click handler and the tutorial guide.
     */
    private ArrayList<PackageItem> mHotAppList;
    /**
     * Package names of installed apps that are not in the grid and not hidden, offered on the add
     * screen.
     */
    private ArrayList<String> mMoreAppList;
    private PackageAdapter mPkgAdapter;
    /**
     * Built with the fragment, so it posts to the looper of the constructing thread;
     * refreshAppGrid uses it to move UI updates off the worker thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Kept so onPause can dismiss the guide; null until a guide is built in
     * firstShowTutorialGuides.
     */
    private TutorialGuides.Builder mBuilder;

    /**
     * One request built in initView and reused for reloads here and by AdStatusListener when an ad
     * closes.
     */
    public AdRequest adRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached; the returned view is added by the fragment framework, and initView
        // depends on mRootView being set first.
        mRootView = inflater.inflate(R.layout.fragment_general_app, container, false);
        initView();
        // Creates or clears both lists before returning, so getItem, getView and the click
        // handler, which read mHotAppList without a null check, always find a list; the contents
        // arrive later from the worker thread.
        initAppInfo();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null only before the view exists; rebinding picks up cloned, badge and label states that
        // changed while the page was away.
        if (mPkgAdapter != null) {
            mPkgAdapter.notifyDataSetChanged();
        }
        // Registers a one-shot layout listener only while a guide is still unshown.
        firstShowTutorialGuides();

        // Unguarded, unlike the null check above; relies on onCreateView having run initAppInfo
        // first. The app count, not the adapter's count, which is padded to at least 20 cells.
        int iconCount = mHotAppList.size();
        // An empty list reports the last saved count instead, and a nonempty one saves its size:
        // loading 5 apps stores 5, and a later resume that finds 0 reports 5.
        if (iconCount == 0) {
            iconCount = PrefUtils.getLastIconCount();
        } else {
            PrefUtils.setLastIconCount(iconCount);
        }
        // Same event name as the click reports; here action is "1" and icon_num carries the count,
        // while the clicks send action "2" with icon_num "0".
        Map<String,String> properties = new HashMap<String,String>();
        properties.put("app_name","0");
        properties.put("click_type","0");
        properties.put("action","1");
        properties.put("icon_num",iconCount+"");
        StatisticsReporter.report("multiapplock_mainpage",properties);

        // Logs the screen size in pixels and dp; nothing else reads these values.
        int nWidth = DimenUtils.getScreenWidth(mContext);
        int nHeight = DimenUtils.getScreenHeight(mContext);
        LogUtils.log(TAG, "screen width(px) = " + nWidth);
        LogUtils.log(TAG, "screen height(px) = " + nHeight);
        LogUtils.log(TAG, "screen width(dp) = " + DimenUtils.pxToDp(mContext, nWidth));
        LogUtils.log(TAG, "screen height(dp) = " + DimenUtils.pxToDp(mContext, nHeight));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any guide that was built, so it is not left on screen while the fragment is
        // paused.
        if (mBuilder != null) {
            mBuilder.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView() {
        // Called only from onCreateView after inflation; without a root view nothing is wired.
        if (mRootView != null) {
            mGridApps = (NonScrollableGridView) mRootView.findViewById(R.id.grid_app);
            adRequest = new AdRequest.Builder().build();
            mBtnAddMore = (RelativeLayout) mRootView.findViewById(R.id.btn_more_apps);
            // Uses the activity cached in BasicFragment.onCreate.
            mInterstitialAd  = new InterstitialAd(mActivity);
            mPkgAdapter = new PackageAdapter();
            // The adapter is attached before it is passed to HomeActivity, so the host and the
            // grid share one instance.
            mGridApps.setAdapter(mPkgAdapter);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Only a HomeActivity host receives the adapter, grid and add-more layout; any other
            // host skips this step.
            if (mActivity!=null && mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).setAdapter(mPkgAdapter);
                ((HomeActivity) mActivity).setGridView(mGridApps);
                ((HomeActivity) mActivity).setLayoutAddMoreApp(mBtnAddMore);
            }
            mFabAddMoreButton = (AddFloatingActionButton) mRootView.findViewById(R.id.fab_add_more_button);
            // The first load starts as soon as the view is built, so an ad may be ready by the
            // first click.
            mInterstitialAd.loadAd(adRequest);
            mFabAddMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PackageListActivity.class);
                    // The ArrayList goes in as a Serializable extra; if the worker thread has not
                    // reached its last pass yet, the list sent can be empty or partial.
                    intent.putExtra(KEY_MORE_APP_LIST, mMoreAppList);
                    startActivity(intent);
                    Map<String,String> properties = new HashMap<String,String>();
                    properties.put("app_name","0");
                    // click_type "3" marks the add button, against "1" for a grid cell.
                    properties.put("click_type","3");
                    properties.put("action","2");
                    properties.put("icon_num","0");
                    StatisticsReporter.report("multiapplock_mainpage",properties);
                    // Shows the ad only if it is ready, and requests the next one in both
                    // branches, so each click leaves a load in flight.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                        mInterstitialAd.loadAd(adRequest);
                    } else {
                        Log.e("Ads not Loaded","Ads not Loaded");
                        mInterstitialAd.loadAd(adRequest);
                    }
                }
            });


            mGridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("onClick","Click Grid");
                    // Shows a ready ad on every cell click, including padding cells, and reloads
                    // with a fresh request instead of adRequest.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    // getCount pads the grid to at least 20 cells, so positions at or past the
                    // list size are blank and do nothing beyond the ad above.
                    if (position < mHotAppList.size()) {
                        PackageItem pkgItem = mHotAppList.get(position);
                        String pkgName = pkgItem.mPkgName;

                        // A cloned app is launched directly; any other app goes to
                        // PluginInstallActivity with its package name.
                        if (PrefUtils.isAppCloned(pkgName)) {
                            PackageUtils.launchApp(pkgName, null, true, 1);

                            // The refresh broadcast goes out only on the first launch after
                            // cloning; the flag is set before sending, so repeat clicks never
                            // resend it.
                            if (!PrefUtils.isAppRefreshed(pkgName)) {
                                PrefUtils.setAppRefreshed(pkgName, true);
                                Intent intent = new Intent("com.secondaccount.intent.action.RefreshApp");
                                intent.putExtra("key_appclone_package_name", pkgName);
                                mActivity.sendBroadcast(intent);
                            }
                        } else {
                            Intent pluginInstallIntent = new Intent(mContext, PluginInstallActivity.class);
                            pluginInstallIntent.putExtra("key_appclone_package_name", pkgItem.mPkgName);
                            startActivity(pluginInstallIntent);
                        }

                        // Clears the new mark on the first click, so getView can draw the cell
                        // without it afterwards.
                        if (PrefUtils.isAppNew(pkgItem.mPkgName)) {
                            PrefUtils.setAppNew(pkgItem.mPkgName, false);
                        }
                        // Asks SecondaryAccountService to monitor this package on every click,
                        // cloned or not.
                        startServiceForAppMonitor(pkgItem.mPkgName);

                        StatisticsReporter.reportEvent("multiapplock_app_active");
                        mInterstitialAd.show();
                        // Per-click report carrying the package name in app_name.
                        Map<String, String> properties = new HashMap<String, String>();
                        properties.put("app_name",pkgName);
                        properties.put("click_type","1");
                        properties.put("action","2");
                        properties.put("icon_num","0");
                        StatisticsReporter.report("multiapplock_mainpage",properties);
                    }
                }
            });
        }
    }

    /**
     * Clears the lists in place rather than replacing them, so the adapter and any earlier holders
     * of these objects keep the same references.
     */
    private void initAppInfo() {
        if (mHotAppList == null) {
            mHotAppList = new ArrayList<PackageItem>();
        } else {
            mHotAppList.clear();
        }

        if (mMoreAppList == null) {
            mMoreAppList = new ArrayList<String>();
        } else {
            mMoreAppList.clear();
        }

        // The three passes run off the main thread because they query installed packages and may
        // sleep while waiting for the plugin manager.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The first post redraws the grid, now cleared, before the slow package
                    // queries begin.
                    refreshAppGrid();
                    List<PackageInfo> installedPkgInfoList = PackageUtils.getInstalledPackages();
                    // Package name to info, used by later passes to check that an app is still
                    // installed on the device; a null query result becomes an empty list, so pass
                    // three adds nothing.
                    Map<String, PackageInfo> installedPkgMap = new HashMap<String, PackageInfo>();
                    if (installedPkgInfoList != null) {
                        LogUtils.log(TAG, "installed apps number : " + installedPkgInfoList.size());
                        for (PackageInfo pkgInfo : installedPkgInfoList) {
                            installedPkgMap.put(pkgInfo.packageName, pkgInfo);
                        }
                    } else {
                        installedPkgInfoList = new ArrayList<PackageInfo>();
                    }
                    LogUtils.log(TAG, "process apps in config file...");
                    AppCloneManager.getInstance();
                    // hotPkgNameSet lets pass two skip recommended apps; listedPkgNameSet holds
                    // everything in the grid, so pass three keeps those names out of mMoreAppList.
                    Set<String> hotPkgNameSet = new HashSet<String>();
                    Set<String> listedPkgNameSet = new HashSet<String>();
                    List<AppConfigInfo> configInfoList = AppCloneManager.getInstance().getAppConfigs();
                    int nCount = 0;
                    // Pass one follows config order and stops at the recommend limit: with a limit
                    // of 4 and six qualifying apps, only the first four are added. Because the
                    // check follows the increment, a limit of 0 or less still admits one app.
                    for (AppConfigInfo configInfo : configInfoList) {
                        if (AppCloneManager.isExcludedPackage(configInfo.pkgName)) {
                            continue;
                        }
                        if (PackageUtils.isPackageInstalled(configInfo.pkgName)) {
                            // An app must be installed, not hidden from recommend by the user, not
                            // hidden by the manager, and present in installedPkgMap.
                            if (!PrefUtils.isHiddenFromRecommend(configInfo.pkgName) && !AppCloneManager.getInstance().isHiddenPackage(configInfo.pkgName)) {
                                PackageInfo pkgInfo = installedPkgMap.get(configInfo.pkgName);
                                if (pkgInfo != null) {
                                    PackageItem pkgItem = new PackageItem(mContext, pkgInfo);
                                    LogUtils.log(TAG, "[recommend] add " + configInfo.pkgName);

                                    mHotAppList.add(pkgItem);
                                    hotPkgNameSet.add(configInfo.pkgName);
                                    listedPkgNameSet.add(configInfo.pkgName);
                                    startServiceForAppMonitor(configInfo.pkgName);
                                    ++nCount;
                                    if (nCount >= PrefUtils.getMaxRecommendCount()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Shows the recommended apps before the wait for the plugin manager below.
                    refreshAppGrid();
                    LogUtils.log(TAG, "process apps whose plugin installed...");
                    // wait up to 10 * 250 ms for the plugin manager to become ready
                    int nTryTime = 10;
                    // If the manager is still not connected after the tries, the query runs
                    // anyway, and a null result is treated as empty.
                    while (!PluginManager2.getInstance().isConnected() && nTryTime > 0) {
                        Thread.sleep(250);
                        --nTryTime;
                        LogUtils.log(TAG, "try time = " + nTryTime);
                    }
                    List<PackageInfo> pkgInfoList = PluginManager2.getInstance().getInstalledPackages(0);
                    Map<String, PackageInfo> pluginPkgInfoMap = new HashMap<String, PackageInfo>();
                    if (pkgInfoList != null) {
                        LogUtils.log(TAG, "plugin apps number : " + pkgInfoList.size());

                        for (PackageInfo pkgInfo : pkgInfoList) {
                            pluginPkgInfoMap.put(pkgInfo.packageName, pkgInfo);
                        }
                    } else {
                        pkgInfoList = new ArrayList<PackageInfo>();
                    }
                    // Pass two appends cloned apps that were not recommended, are still installed
                    // on the device and are not hidden by the manager; the user's
                    // hide-from-recommend flag is not checked here.
                    for (PackageInfo pkgInfo : pkgInfoList) {
                        if (AppCloneManager.isExcludedPackage(pkgInfo.packageName)) {
                            continue;
                        }
                        if (PrefUtils.isAppCloned(pkgInfo.packageName)) {
                            if (!hotPkgNameSet.contains(pkgInfo.packageName)) {
                                if (null != installedPkgMap.get(pkgInfo.packageName)) {
                                    if (!AppCloneManager.getInstance().isHiddenPackage(pkgInfo.packageName)) {
                                        LogUtils.log(TAG, "[installed] add " + pkgInfo.packageName);

                                        // The grid item is built from the device's package info,
                                        // not from the plugin's copy.
                                        PackageItem pkgItem = new PackageItem(mContext, installedPkgMap.get(pkgInfo.packageName));
                                        mHotAppList.add(pkgItem);
                                        listedPkgNameSet.add(pkgItem.mPkgName);
                                        startServiceForAppMonitor(pkgItem.mPkgName);
                                    }
                                }
                            }
                        }
                    }
                    // Last redraw; mMoreAppList is filled after this post.
                    refreshAppGrid();
                    LogUtils.log(TAG, "process apps which are installed...");
                    // Pass three keeps only user apps or updated system apps, and drops this app
                    // itself, apps already in the grid and hidden apps.
                    for (PackageInfo pkgInfo : installedPkgInfoList) {
                        if (!PackageUtils.isUserApp(pkgInfo) && !PackageUtils.isUpdatedSystemApp(pkgInfo)) {
                            continue;
                        }
                        if (AppContextProvider.getContext().getPackageName().equals(pkgInfo.packageName)) {
                            continue;
                        }

                        if (listedPkgNameSet.contains(pkgInfo.packageName)) {
                            continue;
                        }
                        if (AppCloneManager.getInstance().isHiddenPackage(pkgInfo.packageName)) {
                            continue;
                        }
                        mMoreAppList.add(pkgInfo.packageName);
                    }

                } catch (RemoteException e) {
                    // Either exception ends the thread after printing. The lists keep whatever was
                    // added so far, and no further refresh is posted.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Posting moves the adapter update and the HomeActivity setters onto the handler's thread,
     * which they need because the worker thread calls this method.
     */
    private void refreshAppGrid() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPkgAdapter != null) {
                    mPkgAdapter.notifyDataSetChanged();
                }
                if (mActivity!=null && mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).setHotAppList(mHotAppList);
                    ((HomeActivity) mActivity).setMoreAppList(mMoreAppList);
                }
            }
        });
    }

    /**
     * Each call starts the service with one package name as the monitor target; repeated calls for
     * the same package send repeated intents.
     */
    private void startServiceForAppMonitor(String pkgName) {
        Intent serviceIntent = new Intent(mContext, SecondaryAccountService.class);
        serviceIntent.putExtra("add_app_monitor_target", pkgName);
        mActivity.startService(serviceIntent);
    }

    /**
     * Waits for the next global layout, so grid cells have their positions before a tooltip is
     * anchored to them. Nothing is registered until both views exist or once both guides have been
     * shown.
     */
    public void firstShowTutorialGuides() {
        if (mGridApps != null && mBtnAddMore != null) {
            final boolean bTutorialClone = PrefUtils.isCloneGuideShown();
            final boolean bTutorialDrag = PrefUtils.isDragGuideShown();
            if (!bTutorialClone || !bTutorialDrag) {
                mGridApps.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself first, so each registration attempts the guide
                                // only once.
                                ViewUtils.removeGlobalLayoutListener(mGridApps, this);
                                if (mHotAppList != null) {
                                    try {
                                        int count = mHotAppList.size();
                                        mBuilder = new TutorialGuides.Builder(mActivity);

                                        int firstClonedAppIndex = -1;
                                        View targetView = null;
                                        final String strTooltip;
                                        // Three cases: an empty grid gets the clone guide on the
                                        // add button; a grid with no cloned app gets the clone
                                        // guide on the first cell; otherwise the drag guide goes
                                        // on the first cloned cell. Each case returns early if its
                                        // guide was already shown, and dismissing a guide sets its
                                        // flag.
                                        if (count == 0) {
                                            if (bTutorialClone) {
                                                return;
                                            }
                                            strTooltip = getString(R.string.add_guide_tooltip);
                                            mBuilder.setAnchorView(mBtnAddMore);
                                            mBuilder.setOnDismissListener(new TutorialGuides.OnGuideDismissListener() {
                                                @Override
                                                public void onDismiss(TutorialGuides tutorialGuides) {
                                                    PrefUtils.setCloneGuideShown(true);
                                                }
                                            });
                                        } else {
                                            // Finds the first cloned app in grid order; for
                                            // example, if only the app at index 2 is cloned, the
                                            // drag guide anchors on child 2.
                                            for (int i = 0; i < mHotAppList.size(); ++i) {
                                                if (PrefUtils.isAppCloned(mHotAppList.get(i).mPkgName)) {
                                                    firstClonedAppIndex = i;
                                                    break;
                                                }
                                            }
                                            if (firstClonedAppIndex == -1) {
                                                if (bTutorialClone) {
                                                    return;
                                                }
                                                targetView = mGridApps.getChildAt(0);
                                                strTooltip = getString(R.string.clone_guide_tooltip);
                                                mBuilder.setHighlight(true);
                                                mBuilder.setOnDismissListener(new TutorialGuides.OnGuideDismissListener() {
                                                    @Override
                                                    public void onDismiss(TutorialGuides tutorialGuides) {
                                                        PrefUtils.setCloneGuideShown(true);
                                                    }
                                                });
                                            } else if (firstClonedAppIndex >= 0 && firstClonedAppIndex < mHotAppList.size()) {
                                                if (bTutorialDrag) {
                                                    return;
                                                }
                                                targetView = mGridApps.getChildAt(firstClonedAppIndex);
                                                strTooltip = getString(R.string.drag_guide_tooltip);
                                                mBuilder.setHighlight(true);
                                                mBuilder.setOnDismissListener(new TutorialGuides.OnGuideDismissListener() {
                                                    @Override
                                                    public void onDismiss(TutorialGuides tutorialGuides) {
                                                        PrefUtils.setDragGuideShown(true);
                                                    }
                                                });
                                            } else {
                                                strTooltip = "";
                                            }

                                            // A cell that is not laid out or has no icon view
                                            // shows no guide and leaves the flag unset, so the
                                            // next resume tries again.
                                            if (targetView == null) {
                                                return;
                                            }
                                            View targetIconView = targetView.findViewById(R.id.img_app_icon);
                                            if (targetIconView == null) {
                                                return;
                                            }
                                            // Anchors on the icon's rectangle rather than the
                                            // whole cell.
                                            RectF targetRect = ViewUtils.getViewRect(targetIconView);
                                            mBuilder.setAnchorRect(targetIconView, targetRect);
                                        }

                                        // The empty-grid case reaches here with only an anchor
                                        // view, not an anchor rectangle.
                                        mBuilder.setText(strTooltip)
                                                .setGravity(Gravity.TOP)
                                                .build()
                                                .show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
            }

        }
    }

    /**
     * Draws mHotAppList in square cells and pads the grid with blank cells.
     */
    private class PackageAdapter extends BaseAdapter {
        private AbsListView.LayoutParams gridLayoutParams;

        public PackageAdapter() {
            // Each cell is a square one quarter of the screen width on a side.
            int size = DimenUtils.getScreenWidth(AppContextProvider.getContext()) / 4;
            gridLayoutParams = new AbsListView.LayoutParams(size, size);
        }

        @Override
        public int getCount() {
            // Up to 20 apps always gives 20 cells; above that the count is rounded up to a
            // multiple of 3: 22 gives 3 - 1 + 22 = 24, and 24 stays 24.
            int count = mHotAppList == null ? 0 : mHotAppList.size();
            if (count > 20) {
                // round up to a full row of 3
                if (count % 3 == 0) {
                    return count;
                } else {
                    return 3 - (count % 3) + count;
                }
            } else {
                return 20;
            }
        }

        @Override
        public Object getItem(int position) {
            // Padding positions return null.
            if (position < mHotAppList.size())
                return mHotAppList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and both branches below set all four visibilities, so a
            // reused cell never keeps the state of its last app.
            if (convertView == null) {
                convertView = new AppCell(mContext, "tag_general_app");
            }

            ImageView iconClonedMark = (ImageView) ViewFinder.findView(convertView, R.id.img_cloned);
            ImageView iconApp = (ImageView) ViewFinder.findView(convertView, R.id.img_app_icon);
            TextView txtAppName = (TextView) ViewFinder.findView(convertView, R.id.txt_app_name);
            ImageView iconBadge = (ImageView) ViewFinder.findView(convertView, R.id.img_app_icon_badge);
            if (position < mHotAppList.size()) {
                PackageItem item = mHotAppList.get(position);
                if (PrefUtils.isAppCloned(item.mPkgName)) {
                    iconClonedMark.setVisibility(View.VISIBLE);
                } else {
                    iconClonedMark.setVisibility(View.INVISIBLE);
                }
                txtAppName.setText(item.mLabel);
                // The icon is set as the view's background rather than its image.
                iconApp.setBackground(PackageUtils.getAppIcon(item.mPkgName));
                iconApp.setVisibility(View.VISIBLE);
                txtAppName.setVisibility(View.VISIBLE);

                if (PrefUtils.hasBadge(item.mPkgName)) {
                    iconBadge.setVisibility(View.VISIBLE);
                } else {
                    iconBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                // Padding cell: everything is hidden but the cell keeps its size, so the grid
                // stays evenly spaced.
                iconClonedMark.setVisibility(View.INVISIBLE);
                iconApp.setVisibility(View.INVISIBLE);
                txtAppName.setVisibility(View.INVISIBLE);
                iconBadge.setVisibility(View.INVISIBLE);
            }

            // Square params are applied on every bind, including to recycled cells.
            convertView.setLayoutParams(gridLayoutParams);
            return convertView;
        }

    }

}

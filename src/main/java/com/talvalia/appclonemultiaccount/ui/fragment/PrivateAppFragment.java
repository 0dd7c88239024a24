/*
 * Shows a grid of private-app slots, one per tag in AppCloneManager's private tag list, and lets
 * the user open them behind a lock screen. initAppData runs a background thread that sorts
 * installed configured apps into a browser list and an album list, stores them in
 * mPrivateHotAppMap, and posts a grid refresh back through mHandler. Tapping a slot opens the
 * album activity, launches the selected clone, or shows a single-choice dialog. AppLockScreenView
 * covers the grid once the private lock is activated, on resume and on screen-on. A tutorial of up
 * to three pages, started by messages the host activity sends to handler, ends by showing the lock
 * for the first time. Package add and remove broadcasts keep the browser list in step.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.HomeActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.model.AppConfigInfo;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.ui.ViewFinder;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockSafeQuestionActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginInstallActivity;
import com.talvalia.appclonemultiaccount.ui.view.AppLockScreenView;
import com.talvalia.appclonemultiaccount.ui.widget.NonScrollableGridView;
import com.talvalia.appclonemultiaccount.ui.widget.TutorialGuides;
import com.talvalia.appclonemultiaccount.ui.widget.dialog.ChoiceDialog;
import com.talvalia.appclonemultiaccount.ui.widget.dragdrop.AppCell;
import com.talvalia.appclonemultiaccount.utils.AppContextHolder;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.DimenUtils;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.appclonemultiaccount.utils.ViewUtils;
import com.talvalia.privatealbum.AlbumActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivateAppFragment extends BasicFragment {
    private static final String TAG = LogUtils.getTag(PrivateAppFragment.class);
    /**
     * The two tutorial message codes are handled by handler, which initView passes to
     * HomeActivity, so the host posts them from outside this fragment.
     */
    public static final int MSG_SHOW_TUTORIAL_DIALOG = 0x03;
    public static final int MSG_HIDE_TUTORIAL_DIALOG = 0x04;
    /**
     * Request code for the safe-question setup started by the unlock listener; onActivityResult
     * matches on it.
     */
    private static final int CODE_INIT_SAFE_QUESTION = 0x06;
    /**
     * A Handler built with no argument binds to the looper of the thread that creates the
     * fragment, so refreshAppGrid's posts from the loader thread run on that thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Index of the last tapped grid cell, or -1 before any tap; launchClonePrivateApp launches
     * nothing while it is -1, and showPrivateAppsListDialog uses it to choose both the list and
     * the tag.
     */
    public int mCurrentItemPosition = -1;
    private View mRootView;
    private AppLockScreenView mAppLockScreenView;

    private NonScrollableGridView mGridPrivateApps;
    private PrivateAppGridAdapter mPkgAdapter;

    private View mTutorialBg;
    /**
     * A value of -1 means no row is checked, and the dialog's OK button then launches nothing.
     */
    private int mDefaultCheckedItem = 0; // default checked index for dialog
    /**
     * Maps each known private tag to the list of installed apps for it; its size is the number of
     * live grid cells, and cells at or past that size are blank and ignore taps.
     */
    private HashMap<String, ArrayList<PackageItem>> mPrivateHotAppMap;
    private ArrayList<PackageItem> mPrivateBrowserList;
    private ArrayList<PackageItem> mPrivateAlbumList;
    private TutorialGuides.Builder mBuilder = null;
    private TutorialGuides.Builder mNoPrivateAppBuilder = null;
    /**
     * Current tutorial page, 0 to 2; any value above 2 makes firstShowTutorialGuides return
     * without showing anything.
     */
    private int mTutorialShowPages = 0;
    private ChoiceDialog mShowPrivateAppsDialog = null;

    private boolean mFromHomeResetPassword = false;

    /**
     * Runs the tutorial messages; a show message resets the page counter to 0, so each show starts
     * from the first page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_HIDE_TUTORIAL_DIALOG:
                    closeTutorialDialog();
                    break;
                case MSG_SHOW_TUTORIAL_DIALOG:
                    mTutorialShowPages = 0;
                    firstShowTutorialGuides();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Screen-on resets the tutorial counter and puts the lock back over the grid when the private
     * lock is activated, so the private apps are covered again after the device wakes; screen-off
     * dismisses any open tutorial page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case android.content.Intent.ACTION_SCREEN_ON:
                    mTutorialShowPages = 0;
                    if (PrefUtils.isPrivateLockActivated()) {
                        showAppLockScreenView();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    closeTutorialDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds or removes browser-tagged apps from mPrivateBrowserList as packages are installed or
     * uninstalled; the grid is not notified here, so the change shows the next time the adapter is
     * refreshed, as in onResume.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packagename = intent.getDataString();
            // mPrivateBrowserList stays null until the loader thread in initAppData has run, so
            // package events before that are dropped. An update (a removal and an add flagged as
            // replacing) keeps the app in the list and its lock on.
            if (action == null || TextUtils.isEmpty(packagename) || mPrivateBrowserList == null
                    || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // Package broadcasts carry the data string "package:<name>", so the text after the
            // first colon is the package name; with no colon, indexOf gives -1 and the whole
            // string is kept.
            packagename = packagename.substring(packagename.indexOf(':') + 1, packagename.length());
            if (TextUtils.isEmpty(packagename)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED: {
                    // Only a package listed in the configs under the Private_Browser tag is added,
                    // and only when its PackageInfo can still be read.
                    for (AppConfigInfo config : AppCloneManager.getInstance().getAppConfigs()) {
                        if (config != null
                                && config.pkgName.equals(packagename)
                                && "Private_Browser".equals(config.appTag)) {
                            PackageInfo packageInfo = AppCloneManager.getInstance().getPackageInfo(packagename);
                            if (packageInfo != null) {
                                PackageItem item = new PackageItem(mContext, packageInfo);
                                mPrivateBrowserList.add(item);
                            }
                            break;
                        }
                    }
                    break;
                }
                // A removal turns off the app lock for the package before dropping it from the
                // list.
                case Intent.ACTION_PACKAGE_REMOVED: {
                    for (AppConfigInfo config : AppCloneManager.getInstance().getAppConfigs()) {
                        if (config != null
                                && config.pkgName.equals(packagename)
                                && "Private_Browser".equals(config.appTag)) {
                            for (PackageItem p : mPrivateBrowserList) {
                                if (packagename.equals(p.mPkgName)) {
                                    PrefUtils.setAppLockEnabled(p.mPkgName, false);
                                    // The break right after remove ends the loop before the
                                    // iterator moves on past the changed list.
                                    mPrivateBrowserList.remove(p);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * On unlock, a missing safe question opens the setup activity while the lock view stays up
     * until its result arrives; otherwise the lock view is hidden at once.
     */
    private AppLockScreenView.UnlockListener mOnUnlockListener = new AppLockScreenView.UnlockListener() {
        @Override
        public void onUnlock() {
            if (!PrefUtils.hasSafeQuestion()) {
                Intent intent = new Intent(mContext, AppLockSafeQuestionActivity.class);
                startActivityForResult(intent, CODE_INIT_SAFE_QUESTION);
            } else {
                hideAppLockScreenView();
            }
        }
    };

    /**
     * Forces the page counter to 2 and dismisses the current guide; mBuilder is cleared, so a
     * second call does nothing more.
     */
    private void closeTutorialDialog() {
        mTutorialShowPages = 2;
        if (mBuilder != null) {
            mBuilder.dismiss();
            mBuilder = null;
        }
    }

    /**
     * Both receivers stay registered until onDestroy unregisters them. The package filter needs
     * the "package" data scheme, because package broadcasts carry a package URI and a filter
     * without that scheme would not match them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, intentFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        mContext.registerReceiver(mPackageReceiver, packageFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(mPackageReceiver);
    }

    /**
     * initView creates and attaches the adapter first, so the refresh that initAppData's loader
     * posts later has an adapter to notify. Inflating with a null parent means the root layout
     * params from the XML are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_private_app, null);
        initView();
        initAppData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Falls back to hiding the lock when app lock is turned off. With no password or no safe
     * question the lock is shown in its white reset mode, so the user sets them up. This method is
     * also where the private lock first becomes activated; that flag gates grid taps and stops the
     * tutorial from showing again.
     */
    private void showAppLockScreenView() {
        if (!PrefUtils.isAppLockEnabled()) {
            hideAppLockScreenView();
            return;
        }
        mTutorialBg.setVisibility(View.GONE);
        mAppLockScreenView.startLockScreen();
        if (TextUtils.isEmpty(PrefUtils.getAppLockPassword())
                || !PrefUtils.hasSafeQuestion()) {
            mAppLockScreenView.setIsWhiteBackground(true);
            mAppLockScreenView.setResetStatus(true);
        } else {
            mAppLockScreenView.setIsWhiteBackground(false);
            mAppLockScreenView.setResetStatus(false);
        }
        mAppLockScreenView.setVisibility(View.VISIBLE);
        mGridPrivateApps.setVisibility(View.GONE);
        if (!PrefUtils.isPrivateLockActivated()) {
            PrefUtils.setPrivateLockActivated(true);
        }
    }

    /**
     * Exact reverse of showing the lock: stops it, hides it and brings the grid back.
     */
    private void hideAppLockScreenView() {
        mTutorialBg.setVisibility(View.GONE);
        mAppLockScreenView.stopLockScreen();
        mAppLockScreenView.setVisibility(View.GONE);
        mGridPrivateApps.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the grid so badges and clone states changed elsewhere show up again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTutorialBg.setVisibility(View.GONE);
        if (mPkgAdapter != null) {
            mPkgAdapter.notifyDataSetChanged();
        }
        // mFromHomeResetPassword is set only after the safe question was just created, so the next
        // resume does not bring the lock straight back; onPause clears it again.
        if (!mFromHomeResetPassword && PrefUtils.isPrivateLockActivated()) {
            showAppLockScreenView();
        }
    }

    /**
     * Clearing mFromHomeResetPassword here means only the one resume after safe-question setup
     * skips the lock. The no-app tip is dismissed but its builder is kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        mFromHomeResetPassword = false;
        PrefUtils.setPrivatePageShowing(false);
        closeShowPrivateAppsDialog();
        closeTutorialDialog();
        if (mNoPrivateAppBuilder != null) {
            mNoPrivateAppBuilder.dismiss();
        }
    }

    /**
     * Returns without a dialog while the lock view is visible, when there is no list for the
     * current cell, or before the private lock is activated. An empty list shows the no-app tip
     * instead.
     */
    private void showPrivateAppsListDialog() {
        if (mAppLockScreenView.getVisibility() == View.VISIBLE) {
            return;
        }
        final ArrayList<PackageItem> list = AppCloneManager.getInstance().getPrivateAppList(
                mPrivateHotAppMap, mCurrentItemPosition);
        if (list == null || !PrefUtils.isPrivateLockActivated()) {
            return;
        }
        if (list.size() == 0) {
            showNoPrivateAppToast();
            return;
        }
        // The title names the private app that belongs to the tag at the same position as the
        // tapped cell.
        String appTag = AppCloneManager.getInstance().getPrivateAppTags().get(
                mCurrentItemPosition);
        mShowPrivateAppsDialog = ChoiceDialog.create(mActivity);
        mShowPrivateAppsDialog.setTitleText(String.format(getString(R.string.appclone_check_private_app_title),
                getPrivateAppName(appTag)));
        mShowPrivateAppsDialog.setSingleButtonMode();
        mShowPrivateAppsDialog.setPositiveText(R.string.appclone_dialog_ok);
        final PrivateAppChoiceAdapter choiceAdapter;
        if (list.size() != 0) {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_single_choice_layout, null);
            mShowPrivateAppsDialog.setCustomView(contentView);
            final ListView listView = (ListView) contentView
                    .findViewById(R.id.listView);
            choiceAdapter = new PrivateAppChoiceAdapter(mContext, list);
            // mDefaultCheckedItem is carried over from the previous dialog, and the same index is
            // used in whatever list the current cell gives; past the end of a shorter list it goes
            // back to the first row.
            if (mDefaultCheckedItem >= list.size()) {
                mDefaultCheckedItem = 0;
            }
            choiceAdapter.setCheckedPosition(mDefaultCheckedItem);
            listView.setAdapter(choiceAdapter);
            listView.setVerticalScrollBarEnabled(false);
            // Tapping the checked row unchecks it, and any other row becomes checked: with row 1
            // checked, tapping 1 gives -1 and tapping 2 gives 2.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mDefaultCheckedItem == position) {
                        mDefaultCheckedItem = -1;
                    } else {
                        mDefaultCheckedItem = position;
                    }
                    choiceAdapter.setCheckedPosition(mDefaultCheckedItem);
                }
            });
            // Past three rows the list height is fixed to three 45dp rows, so four or more apps
            // scroll inside the dialog rather than growing it.
            if (list.size() > 3) {
                int height = DimenUtils.dpToPx(mContext,
                        45.0f) * 3;
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
        }

        // The dialog closes before the launch; the checked index stays in mDefaultCheckedItem, so
        // the next dialog opens with the same row checked.
        mShowPrivateAppsDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShowPrivateAppsDialog();
                if (list.size() != 0
                        && mDefaultCheckedItem != -1) {
                    PackageItem item = list
                            .get(mDefaultCheckedItem);
                    launchClonePrivateApp(item);
                }
            }
        });
        mShowPrivateAppsDialog.show();
    }

    /**
     * The reference is only cleared when the dialog was still showing.
     */
    private void closeShowPrivateAppsDialog() {
        if (mShowPrivateAppsDialog != null && mShowPrivateAppsDialog.isShowing()) {
            mShowPrivateAppsDialog.dismiss();
            mShowPrivateAppsDialog = null;
        }
    }

    /**
     * Only a RESULT_OK result is acted on. When the safe question now exists, the pending reset is
     * cleared and mFromHomeResetPassword is set; since onActivityResult runs before onResume, the
     * flag stops that resume from showing the lock again. If no question was saved, the lock is
     * shown once more.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_INIT_SAFE_QUESTION:
                    if (PrefUtils.hasSafeQuestion()) {
                        PrefUtils.setResetPasswordPending(false);
                        mFromHomeResetPassword = true;
                        hideAppLockScreenView();
                    } else {
                        showAppLockScreenView();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shares the adapter, grid and message handler with a HomeActivity host, so the host can
     * refresh the grid and drive the tutorial.
     */
    private void initView() {
        if (mRootView != null) {
            mGridPrivateApps = (NonScrollableGridView) mRootView.findViewById(R.id.grid_private_app);
            mPkgAdapter = new PrivateAppGridAdapter();
            mGridPrivateApps.setAdapter(mPkgAdapter);
            if (mActivity != null && mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).setPrivateAdapter(mPkgAdapter);
                ((HomeActivity) mActivity).setPrivateGridView(mGridPrivateApps);
                ((HomeActivity) mActivity).setPrivateHandler(handler);
            }
            mGridPrivateApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Taps count only on live cells, only after the lock has been activated, and
                    // only while the grid is visible, which it is not while the lock screen covers
                    // it.
                    if (position < mPrivateHotAppMap.size()) {
                        if (PrefUtils.isPrivateLockActivated()
                                && (mGridPrivateApps == null || mGridPrivateApps
                                .getVisibility() != View.GONE)) {
                            mCurrentItemPosition = position;
                            String appTag = AppCloneManager.getInstance().getPrivateAppTags().get(position);

                            // The album slot opens AlbumActivity directly and tells the host the
                            // album package is being launched. Other slots launch their selected
                            // app, or show the choice dialog when none is selected.
                            if (appTag.equals("Private_Album")) {
                                if (mActivity != null && mActivity instanceof HomeActivity) {
                                    ((HomeActivity) mActivity).setCurrentLaunchPackage("com.talvalia.privatealbum");
                                }
                                Intent intent = new Intent(mContext, AlbumActivity.class);
                                startActivity(intent);
                            } else {
                                PackageItem item = AppCloneManager.getInstance().getSelectedPrivateApp(mPrivateHotAppMap, position);
                                if (item == null) {
                                    showPrivateAppsListDialog();
                                } else {
                                    launchClonePrivateApp(item);
                                }
                            }
                        }
                    }
                }
            });

            mTutorialBg = mRootView.findViewById(R.id.tutorial_bg);
            mAppLockScreenView = (AppLockScreenView) mRootView.findViewById(R.id.appLockScreenView);
            mAppLockScreenView.setOnUnlockListener(mOnUnlockListener);
        }
    }

    /**
     * A cloned package is launched through PackageUtils after the host records it as the current
     * launch; the first launch also marks it as launched. An uncloned package opens
     * PluginInstallActivity with the package name and the private-app flag. Either way the new
     * flag is cleared and the lock monitor is asked to watch the package.
     */
    private void launchClonePrivateApp(PackageItem item) {
        if (mCurrentItemPosition == -1 || item == null) {
            return;
        }

        String packageName = item.mPkgName;
        if (PrefUtils.isAppCloned(packageName)) {
            PrefUtils.putBoolean("key_jump_from_home_activity",
                    true);
            if (mActivity != null && mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).setCurrentLaunchPackage(packageName);
            }
            PackageUtils.launchApp(packageName, null, true, 1);
            if (!PrefUtils.hasLaunched(packageName)) {
                PrefUtils.setLaunched(packageName, true);
            }
        } else {
            Intent intent = new Intent(mContext, PluginInstallActivity.class);
            intent.putExtra("key_appclone_package_name",
                    item.mPkgName);
            intent.putExtra("extra_private_app", true);
            startActivity(intent);
        }
        if (PrefUtils.isAppNew(item.mPkgName)) {
            PrefUtils.setAppNew(item.mPkgName, false);
        }
        startServiceForAppLockMonitor(item.mPkgName);
    }

    /**
     * Page 0 gets the browser guide text and page 1 the photo guide text; any other page keeps the
     * initial value.
     */
    private String getTutorialInfo(int position) {
        String tutorialInfo = "'";
        switch (position) {
            case 0:
                tutorialInfo = getString(R.string.appclone_private_guide_browser);
                break;
            case 1:
                tutorialInfo = getString(R.string.appclone_private_guide_photo);
                break;
            default:
                break;
        }
        return tutorialInfo;
    }

    /**
     * Page 0 points at the first grid child and pages 1 and 2 both at the second; getChildAt
     * returns null when that child is not laid out yet.
     */
    private View getShowAnchorView(int position) {
        View anchorView = null;
        if (mGridPrivateApps != null) {
            switch (position) {
                case 0:
                    anchorView = mGridPrivateApps.getChildAt(0);
                    break;
                case 1:
                    anchorView = mGridPrivateApps.getChildAt(1);
                    break;
                case 2:
                    anchorView = mGridPrivateApps.getChildAt(1);
                    break;
                default:
                    break;
            }
        }
        return anchorView;
    }

    /**
     * Points a bottom-aligned tip at the first cell's name; if the grid has no first child or that
     * child has no name view, no tip is shown.
     */
    private void showNoPrivateAppToast() {
        if (mGridPrivateApps == null || mActivity == null) {
            return;
        }
        mNoPrivateAppBuilder = new TutorialGuides.Builder(mActivity);
        String tutorialInfo;

        View anchorView = mGridPrivateApps.getChildAt(0);
        if (anchorView == null) {
            return;
        }
        View nameView = anchorView.findViewById(R.id.txt_app_name);
        if (nameView == null) {
            return;
        }
        RectF targetRectF = ViewUtils.getViewRect(nameView);
        mNoPrivateAppBuilder.setTarget(nameView, targetRectF);
        mNoPrivateAppBuilder.setTextMargin(DimenUtils.dpToPx(mContext, 200f));
        tutorialInfo = AppContextHolder.getString(R.string.appclone_no_private_app_toast);
        mNoPrivateAppBuilder.setText(tutorialInfo).setGravity(Gravity.BOTTOM).build().show();
    }

    /**
     * Shows the page in mTutorialShowPages, and each dismissal shows the next page. It does
     * nothing once the lock is activated or past page 2. Pages 0 and 1 use a mask and text margin;
     * page 2 uses its own layout with no arrow. With no anchor or name view nothing is shown and
     * no dismiss listener is set, so the sequence waits for the next show message. Any exception
     * is printed and swallowed.
     */
    private void firstShowTutorialGuides() {
        if (PrefUtils.isPrivateLockActivated()
                || mGridPrivateApps == null
                || mTutorialShowPages > 2) {
            return;
        }

        View anchorView = getShowAnchorView(mTutorialShowPages);
        String tutorialInfo = getTutorialInfo(mTutorialShowPages);

        try {
            mBuilder = new TutorialGuides.Builder(mActivity);
            if (mTutorialShowPages == 2) {
                mBuilder.setArrowVisible(false);
                mBuilder.setLayout(R.layout.view_tutorial, -1);
                mBuilder.setOffsetY(-20.0f);
            } else {
                float textMargin = DimenUtils.dpToPx(mContext, 176f);
                mBuilder.setTextMargin(textMargin);
                mBuilder.setMaskEnabled(true);
            }
            if (anchorView != null) {
                View nameView = anchorView.findViewById(R.id.txt_app_name);
                if (nameView != null) {
                    RectF targetRectF = ViewUtils.getViewRect(nameView);
                    mBuilder.setTarget(nameView, targetRectF);
                    mBuilder.setOnDismissListener(new TutorialGuides.OnGuideDismissListener() {
                        @Override
                        public void onDismiss(TutorialGuides guides) {
                            // With two tags the pages run 0, 1, 2, then the counter reaches 3 and
                            // the lock is shown. With one tag each dismissal adds 2: 0, then 2,
                            // then 4, which also ends in the lock.
                            mTutorialShowPages++;
                            //skip to page3 tutorial
                            if (mPrivateHotAppMap.size() == 1) {
                                mTutorialShowPages++;
                            }
                            if (mTutorialShowPages <= 2) {
                                firstShowTutorialGuides();
                            } else {
                                showAppLockScreenView();
                            }
                        }
                    });
                    // The tutorial background stays visible until showing or hiding the lock, or
                    // onResume, sets it back to GONE.
                    mTutorialBg.setVisibility(View.VISIBLE);
                    mBuilder.setText(tutorialInfo).setGravity(Gravity.BOTTOM).build().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is created or cleared on the calling thread; the lists and map entries are then
     * filled on a new thread, and the grid is refreshed from there.
     */
    private void initAppData() {
        if (mPrivateHotAppMap == null) {
            mPrivateHotAppMap = new HashMap<String, ArrayList<PackageItem>>();
        } else {
            mPrivateHotAppMap.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PackageInfo> installedPackages = PackageUtils.getInstalledPackages();

                    HashMap<String, PackageInfo> installedByName = new HashMap<String, PackageInfo>();

                    // Indexes the installed packages by name for the lookup below; a null result
                    // leaves the index empty, so no app is added.
                    if (installedPackages != null) {
                        for (PackageInfo packageInfo : installedPackages) {
                            installedByName.put(packageInfo.packageName, packageInfo);
                        }
                    } else {
                        installedPackages = new ArrayList<PackageInfo>();
                    }

                    AppCloneManager.getInstance();
                    // Fresh lists are made on every run; until this line mPrivateBrowserList is
                    // null and the package receiver drops events.
                    mPrivateBrowserList = new ArrayList<PackageItem>();
                    mPrivateAlbumList = new ArrayList<PackageItem>();
                    for (AppConfigInfo appConfigInfo : AppCloneManager.getInstance().getAppConfigs()) {
                        // An app goes into a list only if it is not excluded, is reported
                        // installed and appears in the installed list. Each such app, whatever its
                        // tag, is also sent to the lock monitor.
                        if (!AppCloneManager.isExcludedPackage(appConfigInfo.pkgName)
                                && PackageUtils.isPackageInstalled(appConfigInfo.pkgName)) {
                            PackageInfo packageInfo = installedByName
                                    .get(appConfigInfo.pkgName);

                            if (packageInfo != null) {
                                PackageItem item = new PackageItem(mContext, packageInfo);
                                if ("Private_Browser"
                                        .equals(appConfigInfo.appTag)) {
                                    mPrivateBrowserList.add(item);
                                }
                                if ("Private_Album"
                                        .equals(appConfigInfo.appTag)) {
                                    mPrivateAlbumList.add(item);
                                }
                                startServiceForAppLockMonitor(appConfigInfo.pkgName);
                            }
                        }
                    }

                    // Only the Private_Browser and Private_Album tags get entries; any other tag
                    // gets none, so the map can hold fewer entries than the tag list.
                    for (String tag : AppCloneManager.getInstance().getPrivateAppTags()) {
                        if ("Private_Browser"
                                .equals(tag)) {
                            mPrivateHotAppMap.put(tag, mPrivateBrowserList);
                        } else if ("Private_Album"
                                .equals(tag)) {
                            mPrivateHotAppMap.put(tag, mPrivateAlbumList);
                        }
                    }

                    // For each slot that already has a selected app, the host is asked to remove
                    // that package's shortcut.
                    for (int i = 0; i < mPrivateHotAppMap.size(); i++) {
                        PackageItem item = AppCloneManager.getInstance().getSelectedPrivateApp(mPrivateHotAppMap, i);
                        if (item != null && mActivity != null
                                && mActivity instanceof HomeActivity) {
                            ((HomeActivity) mActivity).removeShortcut(item.mPkgName);
                        }
                    }

                    // The refresh is posted even when loading fails, so the grid still shows
                    // whatever was built before the exception.
                    refreshAppGrid();

                } catch (Exception e) {
                    LogUtils.log(TAG, "loading the private apps failed: " + e);
                    refreshAppGrid();
                }
            }
        }).start();
    }

    /**
     * Runs through mHandler so the adapter is notified on that handler's thread, not the loader
     * thread, and hands the filled map to a HomeActivity host.
     */
    private void refreshAppGrid() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPkgAdapter != null) {
                    mPkgAdapter.notifyDataSetChanged();
                }
                if (mActivity != null && mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity)
                            .setPrivateHotAppMap(mPrivateHotAppMap);
                }
            }
        });
    }

    /**
     * An unknown tag keeps resource 0 and yields an empty name.
     */
    private String getPrivateAppName(String tag) {
        int stringResource = 0;
        if ("Private_Browser".equals(tag)) {
            stringResource = R.string.appclone_private_browser;
        } else if ("Private_Album".equals(tag)) {
            stringResource = R.string.appclone_private_album;
        }
        return stringResource == 0 ? "" : AppContextHolder.getString(stringResource);
    }

    /**
     * An unknown tag falls back to the browser icon.
     */
    private int getPrivateAppIcon(String tag) {
        int drawableId;
        if ("Private_Browser".equals(tag)) {
            drawableId = R.drawable.appclone_private_browser;
        } else if ("Private_Album".equals(tag)) {
            drawableId = R.drawable.appclone_private_album;
        } else {
            drawableId = R.drawable.appclone_private_browser;
        }
        return drawableId;
    }

    /**
     * Each call starts the service with one package name in the monitor-target extra; it goes
     * through mActivity, not mContext.
     */
    private void startServiceForAppLockMonitor(String packageName) {
        Intent intent = new Intent(mContext, SecondaryAccountService.class);
        intent.putExtra("add_applock_monitor_target", packageName);
        mActivity.startService(intent);
    }

    /**
     * Cells are square, a quarter of the screen width on each side, so four fit in a row.
     */
    private class PrivateAppGridAdapter extends BaseAdapter {
        private AbsListView.LayoutParams cellLayoutParams;

        public PrivateAppGridAdapter() {
            int width = DimenUtils.getScreenWidth(AppContextProvider.getContext()) / 4;
            cellLayoutParams =
                    new AbsListView.LayoutParams(width, width);
        }

        /**
         * The grid always shows at least 20 cells, and above 20 it rounds up to a whole row of 4.
         * For example, 3 entries give 20, 22 give 22 + (4 - 22 % 4) = 24, and 24 stay 24.
         */
        @Override
        public int getCount() {
            int size =
                    mPrivateHotAppMap == null ? 0 : mPrivateHotAppMap.size();
            if (size > 20) {
                if (size % 4 == 0) {
                    return size;
                } else {
                    int adding = 4 - size % 4;
                    return (size + adding);
                }
            } else {
                return 20;
            }
        }

        /**
         * The position itself is returned as the item; cell contents are read from the map and tag
         * list in getView.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cell backgrounds alternate between odd and even positions. A live cell with no selected
         * app shows its tag's default name and icon with the check and badge hidden; with a
         * selected app it shows that app's label and icon, the check, and the badge if the
         * preference says so. Cells past the map size have every part hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = new AppCell(mContext,
                        "tag_private_app");
            }

            ImageView checkView = (ImageView) ViewFinder.findView(view,
                    R.id.img_cloned);
            ImageView imgAppIcon = (ImageView) ViewFinder.findView(view,
                    R.id.img_app_icon);
            TextView txtAppName = (TextView) ViewFinder.findView(view,
                    R.id.txt_app_name);
            ImageView imgBadge = (ImageView) ViewFinder.findView(view,
                    R.id.img_app_icon_badge);
            View gridItemView = ViewFinder.findView(view, R.id.item_grid_private_app);
            if (position % 2 != 0) {
                gridItemView.setBackgroundResource(R.drawable.selector_grid_private_app2);
            } else {
                gridItemView.setBackgroundResource(R.drawable.selector_grid_private_app);
            }
            if (position < mPrivateHotAppMap.size()) {

                String tag = AppCloneManager.getInstance().getPrivateAppTags()
                        .get(position);

                PackageItem item = AppCloneManager.getInstance().getSelectedPrivateApp(mPrivateHotAppMap, position);
                if (item == null) {
                    checkView.setVisibility(View.INVISIBLE);
                    txtAppName.setText(getPrivateAppName(tag));
                    imgAppIcon.setBackgroundResource(getPrivateAppIcon(tag));
                    imgBadge.setVisibility(View.INVISIBLE);
                } else {
                    checkView.setVisibility(View.VISIBLE);
                    txtAppName.setText(item.mLabel);
                    imgAppIcon.setBackground(PackageUtils.getAppIcon(item.mPkgName));

                    if (PrefUtils.isBadgeShown(item.mPkgName)) {
                        imgBadge.setVisibility(View.VISIBLE);
                    } else {
                        imgBadge.setVisibility(View.INVISIBLE);
                    }

                }
                imgAppIcon.setVisibility(View.VISIBLE);
                txtAppName.setVisibility(View.VISIBLE);

            } else {
                checkView.setVisibility(View.INVISIBLE);
                imgAppIcon.setVisibility(View.INVISIBLE);
                txtAppName.setVisibility(View.INVISIBLE);
                imgBadge.setVisibility(View.INVISIBLE);

            }

            // The square layout params are set on every call, so a recycled cell keeps its size.
            view.setLayoutParams(cellLayoutParams);

            return view;
        }
    }

    /**
     * Single-choice rows for the private-app dialog; the checked index starts at -1, so no row is
     * checked until setCheckedPosition is called.
     */
    public class PrivateAppChoiceAdapter extends BaseAdapter {
        private Context context;
        private List<PackageItem> items;
        private int selectedPosition = -1;

        public PrivateAppChoiceAdapter(Context context, List<PackageItem> items) {
            super();
            this.context = context;
            this.items = items;
            this.selectedPosition = -1;
        }

        /**
         * Redraws every row so the old check mark clears and the new one shows; -1 clears all of
         * them.
         */
        public void setCheckedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the row views in a ChoiceViewHolder stored as the view's tag, so a recycled row is
         * not searched again; the checked row gets the checked drawable and every other row the
         * unchecked one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.dialog_install_package_item_layout, parent,
                        false);
                holder = new ChoiceViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.switchView = (ImageView) convertView
                        .findViewById(R.id.item_switch);
                convertView.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
            }
            if (items != null) {
                PackageItem item = items.get(position);
                holder.nameView.setText(item.mLabel);
                holder.iconView.setBackground(PackageUtils
                        .getAppIcon(item.mPkgName));
            }
            if (selectedPosition == position) {
                holder.switchView
                        .setBackgroundResource(R.drawable.remove_checked);
            } else {
                holder.switchView
                        .setBackgroundResource(R.drawable.remove_unchecked);
            }

            return convertView;
        }

        class ChoiceViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public ImageView switchView;
        }
    }
}

/*
 * Lists the apps whose package names arrive in the launch intent, sorted by label, and hands the
 * tapped one to PluginInstallActivity. onCreate resolves each name through PackageManager into
 * PackageItem entries, sorts them with labelComparator, and binds them to a ListView through
 * PackageAdapter below a header that shows the count. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, drops an entry when a "plugin_installed without_cancel" broadcast
 * names its package, and keeps the adapter and header count in step. An interstitial ad is loaded
 * at creation and shown on a tap only if it has finished loading.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.ui.ViewFinder;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PackageListActivity extends BasicActivity {
    public static final String TAG = LogUtils.getTag(PackageListActivity.class);
    /**
     * Loaded once in onCreate; the click listener shows it only when isLoaded reports true, and
     * the tap proceeds either way.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    private TextView moreAppsText;
    private RelativeLayout headerView;
    private ListView listView;
    private PackageAdapter adapter;

    /**
     * Shared by the adapter, the click listener and the receiver: adapter positions index straight
     * into it, its order is fixed by the sort in onCreate, and the receiver removes entries from
     * it.
     */
    private ArrayList<PackageItem> packageItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_package_list;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is cast unchecked to a list of package names; when it is absent the cast
        // yields null and the list stays empty.
        ArrayList<String> packageNames =  (ArrayList<String>)getIntent().getSerializableExtra("key_more_app_list");
        packageItems = new ArrayList<PackageItem>();

        if (packageNames != null) {
            for (String pkg : packageNames) {
                try {
                    // A name that is not installed throws NameNotFoundException and is skipped, so
                    // the list and the header count can be shorter than the extra.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg, 0);
                    if (packageInfo != null) {
                        packageItems.add(new PackageItem(this, packageInfo));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        mInterstitialAd = new InterstitialAd(this);
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);

        // Sorting happens before the adapter is attached, so row positions follow the sorted order
        // from the first layout.
        Collections.sort(packageItems,labelComparator);

        listView = (ListView) findViewById(R.id.list_more_apps);
        // Passing the list as parent with attachToRoot false gives the header the list's layout
        // params without adding it; addHeaderView attaches it below.
        headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.header_package_list, listView, false);
        moreAppsText = (TextView) headerView.findViewById(R.id.txt_more_apps);
        // more_apps is a format string filled with the item count, e.g. 5 resolved packages give
        // the count 5; the receiver recomputes it after a removal.
        moreAppsText.setText(String.format(getString(R.string.more_apps), packageItems.size()));
        listView.addHeaderView(headerView);

        adapter = new PackageAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take the first positions: with one header, tapping position 3 maps
                // to packageItems index 2, and a tap on the header itself is ignored.
                if (position >= listView.getHeaderViewsCount()) {
                    if(mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.e("Ads not Loaded","Ads not Loaded");
                    }
                    position -= listView.getHeaderViewsCount();
                    PackageItem selectItem = packageItems.get(position);
                    Intent intent = new Intent(PackageListActivity.this, PluginInstallActivity.class);
                    intent.putExtra("key_appclone_package_name", selectItem.mPkgName);
                    startActivity(intent);

                    // Clears the marked flag once the app has been picked, and only if it was set.
                    if (PrefUtils.isPackageMarked(selectItem.mPkgName)) {
                        PrefUtils.setPackageMarked(selectItem.mPkgName, false);
                    }

                    // Finishing after starting the install screen means back from there does not
                    // return to this list.
                    PackageListActivity.this.finish();
                }
            }
        });

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Because the filter also requires the "package" data scheme, only intents carrying
        // package data match; of the actions listed, onReceive acts only on "plugin_installed
        // without_cancel" and merely logs the rest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("com.talvalia.doirplugin.PACKAGE_ADDED");
        filter.addAction("com.talvalia.doirplugin.PACKAGE_REMOVED");
        filter.addAction("plugin_installed without_cancel");
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.log(TAG, "package action = " + action);
            String packageName = intent.getData().getHost();
            LogUtils.log(TAG, "package name = " + packageName);
            if (action.equals("plugin_installed without_cancel")) {
                PackageItem removeItem = null;
                // The loop keeps the last match, so if a package appears twice only one entry is
                // removed per broadcast.
                for (PackageItem item : packageItems) {
                    if (item.mPkgName.equals(packageName)) {
                        removeItem = item;
                    }
                }
                if (removeItem != null) {
                    packageItems.remove(removeItem);
                    // The adapter is told about the removal so the ListView rebinds, and the
                    // header count is reformatted from the new size.
                    adapter.notifyDataSetChanged();
                    moreAppsText.setText(String.format(getString(R.string.more_apps), packageItems.size()));
                }
            }
        }
    };

    public class PackageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return packageItems == null ? 0 : packageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return packageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when the receiver removes an entry.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackageItem item = packageItems.get(position);
            View newView = convertView;
            // Recycled rows are reused and only fresh ones inflated; label and icon are set on
            // every call so a recycled row never keeps an old app's content.
            if (convertView == null) {
                newView = LayoutInflater.from(PackageListActivity.this).inflate(R.layout.item_list_app, parent, false);
            }
            ImageView iconImg = (ImageView)ViewFinder.findView(newView, R.id.img_app_icon);
            TextView labelText = (TextView) ViewFinder.findView(newView, R.id.txt_app_name);
            labelText.setText(item.mLabel);
            iconImg.setBackground(PackageUtils.getAppIcon(item.mPkgName));
            return newView;
        }
    }

    // Labels without Chinese characters come first; Chinese labels are compared by their pinyin
    private Comparator<PackageItem> labelComparator = new Comparator<PackageItem>(){
        @Override
        public int compare(PackageItem item1, PackageItem item2) {
            // Labels without Chinese sort by compareToIgnoreCase, so "camera" precedes "Zoom"; a
            // label with any Chinese character sorts after any label without one.
            String label1 = item1.mLabel.toString();
            String label2 = item2.mLabel.toString();
            boolean label1Chinese = containsChinese(label1);
            boolean label2Chinese = containsChinese(label2);
            if (label1Chinese && !label2Chinese) {
                return 1;
            } else if (!label1Chinese && label2Chinese) {
                return -1;
            } else if (!label1Chinese && !label2Chinese) {
                return label1.compareToIgnoreCase(label2);
            }

            // Only reached when both labels contain Chinese; non-Chinese characters inside them
            // pass through toPinyin unchanged.
            String pinyin1 = toPinyin(label1);
            String pinyin2 = toPinyin(label2);
            return pinyin1.compareToIgnoreCase(pinyin2);
        }
    };

    /**
     * Tests characters one at a time against the range U+4E00 to U+9FA5 and stops at the first
     * hit; an empty string returns false, and characters outside that range do not count.
     */
    public static boolean containsChinese(String str) {
        boolean containsChinese = false;
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (Character.toString(charArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
                containsChinese =  true;
                break;
            }
        }
        return containsChinese;
    }

    /**
     * Each character in U+4E00 to U+9FA5 is replaced by the first reading pinyin4j returns,
     * lowercase, without tone marks and with ü written as v; other characters are appended as they
     * are. If the format is rejected, the text built so far is returned.
     */
    public static String toPinyin(String label){
        char[] charArray = label.toCharArray();
        String pinyin = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (int i = 0; i < charArray.length; i++) {
                if (Character.toString(charArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] s = PinyinHelper.toHanyuPinyinStringArray(charArray[i], format);
                    pinyin += s[0];
                } else {
                    pinyin += Character.toString(charArray[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin;
    }
}

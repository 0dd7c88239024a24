/*
 * Builds the about screen: it shows the installed version and sends each tap on its rows through
 * one onClick switch to an action that starts another activity by intent, such as checking for an
 * upgrade, rating the app in the store, opening a community page or opening the privacy policy
 * screen. The email row appears only when some installed app can resolve the mailto intent built
 * in onCreate. A hidden counter on the version label shows the channel ID after ten taps. The
 * counter is reset on every resume and pause, so all ten taps must fall within one visible
 * session.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalia.appclonemultiaccount.PrivacyPolicyActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.upgrade.util.NetWorkConnectUtil;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;

import java.util.List;

public class AboutActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Built in onCreate only to decide whether the email row and its divider are shown.
     */
    private Intent mailIntent;
    private Intent privacyPolicyIntent;
    /**
     * Counts version-label taps since the last resume, pause or reveal; it returns to 0 after
     * reaching 10.
     */
    private int clickCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty if the package lookup fails, so the label then shows only the version text
        // followed by a space.
        String versionName = "";

        findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.title_about);

        findViewById(R.id.check_for_upgrade).setOnClickListener(this);
        findViewById(R.id.rate_five_star).setOnClickListener(this);
        findViewById(R.id.rate_group).setOnClickListener(this);
        LinearLayout optionSendEmail = (LinearLayout) findViewById(R.id.send_email);
        View splitUnderEmail = findViewById(R.id.split_under_email);


        // Built once and reused on every tap of the send_email row.
        privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);

        mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mailIntent.setData(Uri.parse("mailto:" + getString(R.string.our_email_address)));
        mailIntent.putExtra(Intent.EXTRA_TEXT, "");
        mailIntent.putExtra("cmsh_cmx_extra_instance", true);
        PackageManager packageManager = getPackageManager();
        // resolveActivity returns null when no installed app handles mailto. The row and its
        // divider are then hidden and no listener is attached, so the send_email case in onClick
        // cannot fire.
        if (mailIntent.resolveActivity(packageManager) == null) {
            optionSendEmail.setVisibility(View.GONE);
            splitUnderEmail.setVisibility(View.GONE);
        } else {
            optionSendEmail.setVisibility(View.VISIBLE);
            splitUnderEmail.setVisibility(View.VISIBLE);
            optionSendEmail.setOnClickListener(this);
        }

        findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        try {
            // Looks up this app's own package with flags 0, which is enough for versionName; a
            // NameNotFoundException is only logged and leaves versionName empty.
            PackageInfo package_info = getPackageManager().getPackageInfo(AppContextProvider.getContext().getPackageName(), 0);
            versionName = package_info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtVersion = (TextView) findViewById(R.id.app_version);
        txtVersion.setText(getString(R.string.text_version) + " " + versionName);
        // Makes taps on the version label reach the hidden counter in onClick.
        txtVersion.setOnClickListener(this);

    }

    @Override public void onResume() {
        super.onResume();
        // Keeps taps from separate visits from adding up: 6 taps, leaving, returning and 4 more
        // taps show nothing.
        clickCount = 0;
    }

    @Override public void onPause() {
        super.onPause();
        clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_for_upgrade:
                checkForUpgrade();
                break;
            case R.id.rate_five_star:
                rateApp();
                break;
            case R.id.rate_group:
                openGooglePlusCommunity();
                break;
            case R.id.send_email:
                openPrivacyPolicy();
                break;
            case R.id.titleBackView:
                finish();
                break;
            case R.id.app_version:
                clickCount++;
                // With >= the toast fires on the tenth tap; the reset below means the next reveal
                // needs another ten taps.
                if((clickCount>=10)) {
                    Toast.makeText(AboutActivity.this, "Channel ID:" + AppContextProvider.getChannelId(),
                            Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                }
                break;
            default:
                break;

        }
    }

    private void openPrivacyPolicy() {
        startActivity(privacyPolicyIntent);
        Log.e("AboutActivity","onClick SendEmail");
    }

    public void rateApp() {
        // Opens the store listing for this package, preferring the store app and falling back to
        // the web listing.
        String packagename = getPackageName();
        Intent marketIntent;

        // Try to start App market by default package name first.
        marketIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        // getLaunchIntentForPackage returns null when the store app is not installed, and in that
        // case only this web intent is used.
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + packagename));
        webIntent.putExtra("cmsh_cmx_extra_instance", true);
        if (marketIntent != null) {
            try {
                // Swaps the launch intent's component and data so it opens the details page
                // instead of the store's home screen; any exception from starting it falls back to
                // the web intent.
                marketIntent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                marketIntent.putExtra("cmsh_cmx_extra_instance", true);
                marketIntent.setData(Uri.parse("market://details?id=" + packagename));
                startActivity(marketIntent);
            } catch (Exception ex) {
                // Start App market by default package name failed, open the web page instead
                startActivity(webIntent);
            }
        }
        // No market app, open the web page.
        else {
            startActivity(webIntent);
        }
    }

    public void openGooglePlusCommunity() {
        try {
            Intent communityIntent = new Intent(Intent.ACTION_VIEW);
            String communityUrl = "https://plus.google.com/communities/100000000000000000000";
            communityIntent.setData(Uri.parse(communityUrl));
            communityIntent.putExtra("cmsh_cmx_extra_instance", true);
            // The intent is pinned to that package only when it is installed, so setPackage never
            // targets an absent app; otherwise any handler of the URL may open it.
            if (isPackageInstalled("com.google.android.apps.plus", AppContextProvider.getContext())) {
                communityIntent.setPackage("com.google.android.apps.plus");
            }
            startActivity(communityIntent);

        } catch (Exception e) {
            // Any exception from building or starting the intent ends here, so a tap with no
            // handler has no visible effect.
            e.getStackTrace();
        }
    }

    public boolean isPackageInstalled(String packagename, Context context) {
        // Compares the name exactly against every package returned with GET_UNINSTALLED_PACKAGES,
        // stopping at the first match; it returns false on no match or on any exception from the
        // package manager.
        PackageManager pm = context.getPackageManager();
        try {
            List<PackageInfo> packinfos = pm.getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo p : packinfos) {
                if (packagename.equals(p.applicationInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void checkForUpgrade() {
        // With no network only a toast appears; otherwise a market: URI is tried first.
        if (!NetWorkConnectUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getText(R.string.upgrade_no_network), Toast.LENGTH_SHORT)
                .show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set so the store or browser opens in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            intent.putExtra("cmsh_cmx_extra_instance", true);

            // Check if a market app can handle the intent.
            if (!AppContextProvider.isIntentAvailable(intent)) {
                // Used when no activity can handle the market: URI; the data is then replaced with
                // either the custom update address or the store web page, chosen by
                // useCustomUpdateUrl.
                if (AppContextProvider.useCustomUpdateUrl()) {
                    intent.setData(
                        Uri.parse("http://clone-updates.example/AppClone/api/submit" + getPackageName()));
                } else {
                    intent.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
            }
            startActivity(intent);
        }
    }
}

package com.talvalia.appclonemultiaccount.upgrade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvalia.appclonemultiaccount.R;

/**
 * Stand-in: the offer to upgrade the app from its store page. No upgrade server exists, so it never
 * offers an upgrade.
 */
public class UpgradeDialogWrapper {
    private static UpgradeDialogWrapper sInstance;

    /**
     * Synchronized so only one instance is ever created.
     */
    public static synchronized UpgradeDialogWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeDialogWrapper();
        }
        return sInstance;
    }

    /** No upgrade server exists, so no newer version is ever announced. */
    public boolean shouldShowUpgradeDialog() {
        return false;
    }

    /**
     * Shows the dialog whatever shouldShowUpgradeDialog returns.
     */
    public void showUpgradeDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.upgrade_available)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: URI opens a store app. With none installed, the
                            // exception is only logged and the dialog just closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }
}

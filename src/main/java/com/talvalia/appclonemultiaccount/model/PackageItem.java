/*
 * Takes a package's name and display label from its PackageInfo; when the info has no application
 * info, the label is the package name.
 */
package com.talvalia.appclonemultiaccount.model;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * An installed app as the lists show it.
 */
public class PackageItem {
    public String mPkgName;
    public CharSequence mLabel;

    public PackageItem(Context context, PackageInfo info) {
        mPkgName = info.packageName;
        mLabel = info.applicationInfo != null ? info.applicationInfo.loadLabel(context.getPackageManager()) : info.packageName;
    }
}

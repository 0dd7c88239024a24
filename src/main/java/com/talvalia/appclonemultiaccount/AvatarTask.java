/*
 * Writes one app's icon as a PNG for one account, off the main thread. doInBackground makes
 * files/avatar/<package> under the app's private files directory and copies the icon's bitmap into
 * <account>.png there. When writing fails it logs the error rather than throwing it.
 */
package com.talvalia.appclonemultiaccount;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Refreshes the avatar of one account of an app: its icon, saved as files/avatar/<package>/<account>.png.
 */
class AvatarTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = LogUtils.getTag(AvatarTask.class);
    private final String pkgName;
    private final String user;

    AvatarTask(String pkgName, String user) {
        this.pkgName = pkgName;
        this.user = user;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File dir = new File(AppContextProvider.getContext().getFilesDir(), "avatar/" + pkgName);
        Bitmap icon = ((BitmapDrawable) PackageUtils.getAppIcon(pkgName)).getBitmap();
        try {
            // The result of mkdirs is not checked; if the folder still does not exist, opening the
            // file throws an IOException, which the catch below logs.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, user + ".png"));
            try {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.log(TAG, "cannot save avatar of " + user + ": " + e);
        }
        return null;
    }
}

package com.talvalia.appclonemultiaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric from its launcher entry, the open-password screen, prints what it
 * shows and writes target/start.png; then opens the home screen as a right password would, prints it
 * and writes target/home.png. Run: mvn -q test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the device's apps, and the plugin manager service bound as Android would
        // bind it. Robolectric answered the app's own bind with no service, so the app binds again.
        for (String pkg : new String[]{"com.whatsapp", "org.telegram.messenger", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label is everything after the first dot, e.g. "org.telegram.messenger" gives
            // "telegram.messenger".
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.indexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // onBind(null) supplies the binder for any bind to this service; it must be registered
        // before init binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PluginManagerService.class),
                new ComponentName(app, PluginManagerService.class),
                Robolectric.setupService(PluginManagerService.class).onBind(null));
        PluginManager2.getInstance().init(app);

        // The launcher class is read from the manifest, so start.png always shows the real launch
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        show(Robolectric.buildActivity(launcher, launch).setup().get(), "target/start.png");
        // A try behind the open-password check: the home screen, where a right password leads.
        show(Robolectric.buildActivity(HomeActivity.class).setup().get(), "target/home.png");
    }

    private static void show(Activity activity, String path) throws Exception {
        // 20 rounds of a 100 ms real sleep plus 100 ms of looper time give background threads
        // about 2 s, and the UI 2 s of posted work.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root);
        // The decor view must be laid out: a zero width or height makes createBitmap throw. NATIVE
        // graphics mode gives real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        // The path is relative to the working directory, and target/ must already exist.
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree, and empty texts are not
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

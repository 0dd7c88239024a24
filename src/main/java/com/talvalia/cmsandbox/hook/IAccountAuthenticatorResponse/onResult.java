/*
 * Rewrites the result bundle an authenticator sends back through its response. A bundle may carry
 * an "intent" whose activity resolves, through the host's package manager, to a package that
 * AccountUtils.isHostPackage accepts. In that case PluginManager2 resolves it to a plugin
 * activity, and the bundle's intent is replaced by one retargeted at that component. The bundle is
 * changed in place, so the args forwarded to super.invoke carry the new intent.
 */
package com.talvalia.cmsandbox.hook.IAccountAuthenticatorResponse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.helper.AccountUtils;
import com.talvalia.sandbox.pm.PluginManager2;

import java.lang.reflect.Method;

public class onResult extends BaseHookedMethodHandler {

    public onResult(Context hostContext) {
        super(hostContext);
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {

        // Only a first argument that is a Bundle is examined; any other call is forwarded
        // unchanged.
        if (args.length > 0 && args[0] instanceof Bundle) {
            Bundle b = (Bundle) args[0];
            Intent intent = b.getParcelable("intent");
            if (intent != null) {
                ActivityInfo activityInfo = null;
                ResolveInfo info = hostContext.getPackageManager().resolveActivity(intent, 0);
                if (info != null) {
                    activityInfo = info.activityInfo;
                }
                if (activityInfo != null && AccountUtils.isHostPackage(activityInfo.packageName)) {
                    PluginManager2.ResolveResult result = PluginManager2.getInstance().resolve(intent);
                    ComponentName componentName = result != null ? new ComponentName(result.activityInfo.packageName, result.activityInfo.name) : null;
                    Intent retargeted = null;
                    if (componentName != null) {
                        retargeted = AccountUtils.retargetIntent(intent, componentName);
                        int flags = intent.getFlags();

                        // Example: flags 0x00200000 (RESET_TASK_IF_NEEDED) become (0x00200000 |
                        // 0x00008000) & ~0x00200000 = 0x00008000, leaving only CLEAR_TASK.
                        if (result.pluginIntent.getBooleanExtra("com.talvalia.sandbox.task_reuse", false)) {
                            //如果复用,加上FLAG_ACTIVITY_CLEAR_TASK并去掉FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            flags = (flags | Intent.FLAG_ACTIVITY_CLEAR_TASK) & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                        }
                        retargeted.setFlags(flags);
                        // NEW_TASK is added only when the resolved activity's package equals the
                        // host's own package name.
                        if (TextUtils.equals(hostContext.getPackageName(), activityInfo.packageName)) {
                            retargeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    } else {
                        retargeted = null;//不处理
                    }
                    // When the plugin manager finds no match, the bundle keeps its original
                    // intent.
                    if (retargeted != null) {
                        b.putParcelable("intent", retargeted);
                    }
                }
            }
        }
        return super.invoke(who, method, args);
    }
}

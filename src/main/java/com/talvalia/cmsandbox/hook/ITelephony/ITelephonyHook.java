/*
 * Fills the inherited hookedMethods table for the telephony service and registers this hook with
 * HookManager under the literal name "phone" along with ITelephonyCompat. Two entries are added on
 * every API level: call, with a ReplaceFirstArgPackage handler, and getNeighboringCellInfo, with a
 * ReplaceLastArgPackage handler. From API 23 (Marshmallow) on, thirty more state, subscriber,
 * network and cell queries are added. Twenty-nine of them get ReplaceLastArgPackage handlers, and
 * getDeviceId gets its own handler.
 */
package com.talvalia.cmsandbox.hook.ITelephony;

import android.content.Context;
import android.os.Build;

import com.talvalia.cmsandbox.helper.compat.ITelephonyCompat;
import com.talvalia.cmsandbox.hook.GetDeviceIdHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceFirstArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.ReplaceLastArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class ITelephonyHook extends StaticHook {
    public ITelephonyHook(Context context) {
        super(context);
    }

    @Override
    protected void initHookedMethods() {
        // call is the only entry here built with the first-argument handler class, so moving a
        // name between the first- and last-argument classes changes which handler class it gets.
        hookedMethods.put("call", new ReplaceFirstArgPackageHookedMethodHandler(context));
        hookedMethods.put("getNeighboringCellInfo", new ReplaceLastArgPackageHookedMethodHandler(context));
        // Below API 23 none of the names in this block enter the table, so on those devices only
        // call and getNeighboringCellInfo have handlers, and any name added here takes effect on
        // Marshmallow and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hookedMethods.put("isOffhook", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isOffhookForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isRingingForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isRinging", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isIdle", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isIdleForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isRadioOn", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isRadioOnForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isSimPinEnabled", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriIconIndex", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriIconIndexForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriIconMode", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriIconModeForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriText", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCdmaEriTextForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getNetworkTypeForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getDataNetworkTypeForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getVoiceNetworkTypeForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getLteOnCdmaMode", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getLteOnCdmaModeForSubscriber", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCalculatedPreferredNetworkType", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getPcscfAddress", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getLine1NumberForDisplay", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getLine1AlphaTagForDisplay", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getMergedSubscriberIds", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getRadioAccessFamily", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("isVideoCallingEnabled", new ReplaceLastArgPackageHookedMethodHandler(context));
            // getDeviceId is the one entry in this block that is not a last-argument handler; it
            // uses GetDeviceIdHookedMethodHandler, which is also given only the context.
            hookedMethods.put("getDeviceId", new GetDeviceIdHookedMethodHandler(context));
            hookedMethods.put("getAllCellInfo", new ReplaceLastArgPackageHookedMethodHandler(context));
            hookedMethods.put("getCellLocation", new ReplaceLastArgPackageHookedMethodHandler(context));
        }
    }
    @Override
    protected void installHook() throws Throwable {
        HookManager.getInstance().register("phone", this, ITelephonyCompat.class);
    }
}

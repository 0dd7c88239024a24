/*
 * Registers a static hook on the account service and maps IAccountManager method names to the
 * handlers that rewrite their calls. Handlers of the ReplaceAccountHookedMethodHandler family
 * rewrite Account, package-name and Bundle arguments toward the shared sandbox account type and
 * then forward the call. The GetAccountHookedMethodHandler subclasses answer account listings
 * themselves from the accounts stored under that type. getAccountsByFeatures wraps the response
 * binder, so results return through IAccountManagerResponseHook. initHookedMethods fills the map,
 * and installHook hands this hook to HookManager under Context.ACCOUNT_SERVICE with
 * IAccountManagerCompat.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.IAccountManagerCompat;
import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.StaticHook;

/**
 * 链接 AccountManagerService
 * 操作account信息
 */
public class IAccountManagerHook extends StaticHook {

    public IAccountManagerHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected void initHookedMethods() {
        // Calls that only need their Account, package or Bundle arguments rewritten use the
        // generic handler with accountIndex -1, so no positional argument is overwritten.
        hookedMethods.put("getPassword", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("getUserData", new ReplaceAccountHookedMethodHandler(context));
        // getAuthenticatorTypes gets the base handler, which does none of the account rewriting.
        hookedMethods.put("getAuthenticatorTypes", new BaseHookedMethodHandler(context));

        // Listing calls are answered from the sandbox type and decoded. Each subclass reads its
        // type and package from different argument positions.
        hookedMethods.put("getAccounts", new getAccounts(context));
        hookedMethods.put("getAccountsForPackage", new getAccountsForPackage(context));
        hookedMethods.put("getAccountsByTypeForPackage", new getAccountsByTypeForPackage(context));
        hookedMethods.put("getAccountsAsUser", new getAccountsAsUser(context));


        hookedMethods.put("hasFeatures", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("getAccountsByFeatures", new getAccountsByFeatures(context));
        hookedMethods.put("addAccountExplicitly", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("removeAccount", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("removeAccountAsUser", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("removeAccountExplicitly", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("copyAccountToUser", new ReplaceAccountHookedMethodHandler(context));

        // Handlers with a fixed accountIndex overwrite the type string at that position with the
        // sandbox type, e.g. index 0 for invalidateAuthToken.
        hookedMethods.put("invalidateAuthToken", new invalidateAuthToken(context));
        hookedMethods.put("peekAuthToken", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("setAuthToken", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("setPassword", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("clearPassword", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("setUserData", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("updateAppPermission", new ReplaceAccountHookedMethodHandler(context));

        hookedMethods.put("getAuthToken", new ReplaceAccountHookedMethodHandler(context));
        // addAccount also encodes its token-type argument with the caller's type and sends a
        // broadcast to the host package.
        hookedMethods.put("addAccount", new addAccount(context));
        hookedMethods.put("addAccountAsUser", new addAccountAsUser(context));
        hookedMethods.put("updateCredentials", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("editProperties", new editProperties(context));
        hookedMethods.put("confirmCredentialsAsUser", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("accountAuthenticated", new ReplaceAccountHookedMethodHandler(context));

        hookedMethods.put("getAuthTokenLabel", new getAuthTokenLabel(context));
        hookedMethods.put("addSharedAccountAsUser", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("removeSharedAccountAsUser", new ReplaceAccountHookedMethodHandler(context));
        // The rename handlers encode the new name with the old account's type before the generic
        // rewriting.
        hookedMethods.put("renameAccount", new renameAccount(context));
        hookedMethods.put("getPreviousName", new ReplaceAccountHookedMethodHandler(context));
        hookedMethods.put("renameSharedAccountAsUser", new renameSharedAccountAsUser(context));

    }

    @Override
    protected void installHook() throws Throwable {
        HookManager.getInstance().register(Context.ACCOUNT_SERVICE, this, IAccountManagerCompat.class);
    }
}

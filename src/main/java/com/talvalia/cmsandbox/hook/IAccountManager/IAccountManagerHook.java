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
    protected void registerMethods() {
        // Most methods go through ReplaceAccountHookedMethodHandler, which rewrites Account,
        // package-name and Bundle arguments before the real call.
        handlers.put("getPassword", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("getUserData", new ReplaceAccountHookedMethodHandler(hostContext));
        // Passed through with no argument rewriting.
        handlers.put("getAuthenticatorTypes", new BaseHookedMethodHandler(hostContext));

        // Account queries are answered from the sandbox type and decoded, not passed on with the
        // caller's arguments.
        handlers.put("getAccounts", new getAccounts(hostContext));
        handlers.put("getAccountsForPackage", new getAccountsForPackage(hostContext));
        handlers.put("getAccountsByTypeForPackage", new getAccountsByTypeForPackage(hostContext));
        handlers.put("getAccountsAsUser", new getAccountsAsUser(hostContext));


        handlers.put("hasFeatures", new ReplaceAccountHookedMethodHandler(hostContext));
        // The response binder is wrapped and the type is replaced before the call.
        handlers.put("getAccountsByFeatures", new getAccountsByFeatures(hostContext));
        handlers.put("addAccountExplicitly", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("removeAccount", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("removeAccountAsUser", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("removeAccountExplicitly", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("copyAccountToUser", new ReplaceAccountHookedMethodHandler(hostContext));

        // The subclasses below also overwrite a fixed argument position with the sandbox account
        // type.
        handlers.put("invalidateAuthToken", new invalidateAuthToken(hostContext));
        handlers.put("peekAuthToken", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("setAuthToken", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("setPassword", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("clearPassword", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("setUserData", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("updateAppPermission", new ReplaceAccountHookedMethodHandler(hostContext));

        handlers.put("getAuthToken", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("addAccount", new addAccount(hostContext));
        handlers.put("addAccountAsUser", new addAccountAsUser(hostContext));
        handlers.put("updateCredentials", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("editProperties", new editProperties(hostContext));
        handlers.put("confirmCredentialsAsUser", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("accountAuthenticated", new ReplaceAccountHookedMethodHandler(hostContext));

        handlers.put("getAuthTokenLabel", new getAuthTokenLabel(hostContext));
        handlers.put("addSharedAccountAsUser", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("removeSharedAccountAsUser", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("renameAccount", new renameAccount(hostContext));
        handlers.put("getPreviousName", new ReplaceAccountHookedMethodHandler(hostContext));
        handlers.put("renameSharedAccountAsUser", new renameSharedAccountAsUser(hostContext));

    }

    @Override
    protected void installHook() throws Throwable {
        // Registered against the account service so that calls through IAccountManagerCompat reach
        // these handlers.
        HookManager.getInstance().register(Context.ACCOUNT_SERVICE, this, IAccountManagerCompat.class);
    }
}

/*
 * Generic rewriter for IAccountManager calls. invoke walks the arguments once, replacing each
 * Account not already of type "com.talvalia.sandbox.auth", each String accepted by
 * AccountUtils.isHostPackage, and the androidPackageName entry of each Bundle. It then forwards
 * through super.invoke. Subclasses set accountIndex or rewrite arguments themselves before calling
 * this invoke.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.helper.AccountUtils;
import com.talvalia.helper.Logger;

import java.lang.reflect.Method;

/**
 * 1.替换成系统使用的instanceType,如:com.talvalia.sandbox.auth
 * 2.将传入account的原type编码进其名称
 * 3.对传入的包名参数及bundle中的androidPackageName属性,按条件替换为宿主包名,并记录原始包名
 */
public class ReplaceAccountHookedMethodHandler extends BaseHookedMethodHandler {
    /**
     * 需要替换为统一账号类型的参数下标, -1 表示不替换
     */
    protected int accountIndex = -1;

    public ReplaceAccountHookedMethodHandler(Context hostContext) {
        super(hostContext);
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    if (args[i] instanceof Account) {
                        Account account = (Account) args[i];
                        // Accounts already of the sandbox type are left alone, so an argument
                        // passed through here twice is not encoded twice.
                        if (account == null || "com.talvalia.sandbox.auth".equals(account.type)) {
                            continue;
                        }
                        args[i] = new Account(AccountUtils.encodeAccountName(account.name, account.type), "com.talvalia.sandbox.auth");
                    } else if (args[i] instanceof String) {
                        //修改packageName替换
                        String pack = (String) args[i];
                        // Every String argument is tested, whatever its position, and is replaced
                        // by the host package name when isHostPackage accepts it.
                        if (AccountUtils.isHostPackage(pack)) {
                            args[i] = hostContext.getPackageName();
                        }
                    } else if (args[i] instanceof Bundle) {

                        Bundle bundle = (Bundle) args[i];
                        // The key is read from a copy, while the original bundle is changed in
                        // place so the forwarded argument carries the new values. The caller's
                        // package is kept under AUTH_OLD_KEY_ANDROID_PACKAGE_NAME.
                        Bundle copy = new Bundle(bundle);
                        try {
                            String pack = copy.getString("androidPackageName");
                            if (pack != null && AccountUtils.isHostPackage(pack)) {
                                bundle.putString("androidPackageName", hostContext.getPackageName());
                                bundle.putString("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME", pack);
                            }
                        } catch (Throwable thr) {
                            thr.printStackTrace();
                        }
                    }
                }
            }
            // This runs after the loop, so it wins over any package-name replacement at the same
            // position.
            if (accountIndex != -1) {
                args[accountIndex] = "com.talvalia.sandbox.auth";
            }
        }

        Logger.log("ReplaceAccountHookedMethodHandler","before invoke: "+method.getName());
        return super.invoke(who, method, args);
    }
}

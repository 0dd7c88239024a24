/*
 * Base for the account-listing handlers, which answer from the sandbox's own accounts instead of
 * forwarding the call. queryAccounts fetches every account of type "com.talvalia.sandbox.auth"
 * from the real service object. It keeps those whose name AccountUtils.matchesAccountType accepts
 * for the requested type, and returns each one after AccountUtils.decodeAccount. Subclasses pick
 * the type, uid and package names out of their own argument lists.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.helper.AccountUtils;
import com.talvalia.sandbox.reflect.FieldUtils;
import com.talvalia.sandbox.reflect.MethodUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 查询沙箱账号类型下的账号，按类型筛选后解码为原始账号
 */
public class GetAccountHookedMethodHandler extends BaseHookedMethodHandler {

    public GetAccountHookedMethodHandler(Context hostContext) {
        super(hostContext);
    }

    protected Account[] queryAccounts(Object who, String type, int uid, String opPackageName, String myPackage) {
            ArrayList<Account> accounts = new ArrayList(1);
            try {

                Account[] sandboxAccounts;
                // Up to API 22 the service's getAccounts takes only the type. Later versions also
                // take a package name, for which the host's is passed.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    sandboxAccounts = (Account[]) MethodUtils.invokeMethod(who, "getAccounts", "com.talvalia.sandbox.auth");
                } else {
                    sandboxAccounts = (Account[]) MethodUtils.invokeMethod(who, "getAccounts", "com.talvalia.sandbox.auth", hostContext.getPackageName());
                }

                // 未指定类型时使用包的受限账号类型
                if (type == null) {
                    // The restricted account type is read by reflection from the PackageInfo of
                    // opPackageName. Without an opPackageName, type stays null.
                    PackageInfo packageInfo = null;
                    if (opPackageName != null) {
                        packageInfo = this.hostContext.getPackageManager().getPackageInfo(opPackageName, 0);
                    }
                    if (packageInfo != null) {
                        type = (String) FieldUtils.getFieldValue(packageInfo, "restrictedAccountType");
                    }
                }
                Account acct;
                for (int i = 0, length = sandboxAccounts.length; i < length; i++) {
                    acct = sandboxAccounts[i];
                    if (AccountUtils.matchesAccountType(acct.name, type)) {
                        acct = AccountUtils.decodeAccount(acct);
                        accounts.add(acct);
                    }
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // The result is never null. A failure before the loop, such as an unknown
            // opPackageName, returns an empty array; a failure inside it returns the accounts
            // gathered so far.
            return accounts.toArray(new Account[accounts.size()]);

        }
}

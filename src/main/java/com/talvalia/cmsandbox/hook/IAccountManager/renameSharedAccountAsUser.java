/*
 * Encodes the new name at argument 1 with the type of the shared Account at argument 0, then hands
 * all arguments to the generic rewriter.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.accounts.Account;
import android.content.Context;

import com.talvalia.helper.AccountUtils;

import java.lang.reflect.Method;

public class renameSharedAccountAsUser extends ReplaceAccountHookedMethodHandler {
    public renameSharedAccountAsUser(Context hostContext) {
        super(hostContext);
    }
    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        if (args!=null&&args.length>0) {
            String accountType=null;
            // The original type must be taken here, because the generic loop later swaps this
            // Account for one of the sandbox type. If argument 0 is not an Account, the type stays
            // null.
            if (args[0] != null && (args[0] instanceof Account)) {
                Account account = (Account) args[0];
                accountType = account != null ? account.type : null;
            }

            String newName = null;
            if (args[1] != null && (args[1] instanceof String)) {
                newName = (String) args[1];
                newName = AccountUtils.encodeAccountName(newName, accountType);
                // This encoded String then passes through the generic loop's isHostPackage test
                // like any other String argument.
                args[1] = newName;// encodeAccountName
            }
        }

        return super.invoke(who, method, args);
    }
}

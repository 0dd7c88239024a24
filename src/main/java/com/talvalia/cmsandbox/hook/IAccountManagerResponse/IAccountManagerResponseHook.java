package com.talvalia.cmsandbox.hook.IAccountManagerResponse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.DynamicHook;
import com.talvalia.helper.AccountUtils;

import java.lang.reflect.Method;

/**
 * Wraps the IAccountManagerResponse of getAccountsByFeatures: the sandbox accounts it returns are
 * decoded back to their own name and type.
 */
public class IAccountManagerResponseHook extends DynamicHook {

	public IAccountManagerResponseHook(Context context) {
		super(context);
	}

	@Override
	protected void initHookedMethods() {
		hookedMethods.put("onResult", new BaseHookedMethodHandler(context) {
			@Override
			public Object invoke(Object who, Method method, Object[] args) throws Throwable {
				Bundle result = (Bundle) getArg(args, 0, Bundle.class);
				Parcelable[] accounts = result != null ? result.getParcelableArray(AccountManager.KEY_ACCOUNTS) : null;
				if (accounts != null) {
					Account[] decoded = new Account[accounts.length];
					for (int i = 0; i < accounts.length; i++) {
						decoded[i] = AccountUtils.decodeAccount((Account) accounts[i]);
					}
					result.putParcelableArray(AccountManager.KEY_ACCOUNTS, decoded);
				}
				return super.invoke(who, method, args);
			}
		});
	}
}

package com.talvalia.cmsandbox.hook.IAccountManagerResponse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.DynamicHook;
import com.talvalia.helper.AccountUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the IAccountManagerResponse of getAccountsByFeatures: the sandbox accounts it returns are
 * decoded back to their own name and type, and only those of the asked type are kept. The service
 * answers the binder it is handed, so the wrapper is a binder of its own.
 */
public class IAccountManagerResponseHook extends DynamicHook {
	/**
	 * The asked type; a decoded account is kept only when its type equals this exactly.
	 */
	private final String accountType;

	public IAccountManagerResponseHook(Context context, String accountType) {
		super(context);
		this.accountType = accountType;
	}

	@Override
	public Object wrapBinder(Object base) {
		// Calls go through the hooked proxy so that the onResult handler below runs first; a null
		// base gives no wrapper.
		final IAccountManagerResponse hooked = (IAccountManagerResponse) super.wrapBinder(base);
		if (hooked == null) {
			return null;
		}
		return new IAccountManagerResponse.Stub() {
			@Override
			public void onResult(Bundle value) throws RemoteException {
				hooked.onResult(value);
			}

			@Override
			public void onError(int errorCode, String errorMessage) throws RemoteException {
				hooked.onError(errorCode, errorMessage);
			}
		};
	}

	@Override
	protected void initHookedMethods() {
		hookedMethods.put("onResult", new BaseHookedMethodHandler(context) {
			@Override
			public Object invoke(Object who, Method method, Object[] args) throws Throwable {
				// The bundle is changed in place, so the caller receives the filtered array in the
				// same bundle.
				Bundle result = (Bundle) getArg(args, 0, Bundle.class);
				Parcelable[] accounts = result != null ? result.getParcelableArray(AccountManager.KEY_ACCOUNTS) : null;
				if (accounts != null) {
					List<Account> decoded = new ArrayList<Account>();
					for (Parcelable account : accounts) {
						// An account that is not a sandbox account comes back unchanged and is
						// kept only if it already has the asked type.
						Account own = AccountUtils.decodeAccount((Account) account);
						if (own.type.equals(accountType)) {
							decoded.add(own);
						}
					}
					result.putParcelableArray(AccountManager.KEY_ACCOUNTS, decoded.toArray(new Account[decoded.size()]));
				}
				return super.invoke(who, method, args);
			}
		});
	}
}

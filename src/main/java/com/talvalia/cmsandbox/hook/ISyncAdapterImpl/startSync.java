package com.talvalia.cmsandbox.hook.ISyncAdapterImpl;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Parcel;

import com.talvalia.cmsandbox.helper.compat.ISyncContextCompat;
import com.talvalia.cmsandbox.hook.BaseTransactionMethodHandler;
import com.talvalia.sandbox.reflect.MethodUtils;
import com.talvalia.sandbox.pm.PluginManager2;

public class startSync  extends BaseTransactionMethodHandler {
	public startSync(Context context) {
		super(context);
	}

	@Override
	public boolean onTransact(Object who, Parcel data, Parcel reply, int flags) throws Throwable {
		// The read order below must match the ISyncAdapter parcel layout exactly, or every later
		// field is read from the wrong offset.
		data.enforceInterface(getInterfaceDescriptor());
		Object syncContext = ISyncContextCompat.asInterface(data.readStrongBinder());
		String authority = data.readString();
		// An int flag of zero marks a null Account; any other value means the Account follows.
		Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
		Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
		// the stub key in the extras names the plugin's real provider
		ProviderInfo providerInfo = PluginManager2.getInstance().getProviderInfo(extras.getString("com.talvalia.sandbox_sync_stub"));
		// With no provider found for the stub key, the authority from the parcel is passed on
		// unchanged.
		MethodUtils.invokeMethod(who, "startSync", syncContext, providerInfo != null ? providerInfo.authority : authority, account, extras);
		// Returning true marks the transaction as handled here.
		return true;
	}

	public String getInterfaceDescriptor() {
		return "android.content.ISyncAdapter";
	}
}

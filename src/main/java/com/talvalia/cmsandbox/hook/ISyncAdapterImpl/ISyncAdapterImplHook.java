package com.talvalia.cmsandbox.hook.ISyncAdapterImpl;

import android.content.Context;
import android.os.IBinder;

import com.talvalia.cmsandbox.hook.BnObjectHook;

public class ISyncAdapterImplHook extends BnObjectHook {
	public ISyncAdapterImplHook(Context context) {
		super(context);
	}
	@Override
	protected void initTransactionHandlers() {
		// Only the first call transaction, startSync, is handled; all other codes get no handler.
		transactionHandlers.put(IBinder.FIRST_CALL_TRANSACTION,new startSync(context));
	}
}

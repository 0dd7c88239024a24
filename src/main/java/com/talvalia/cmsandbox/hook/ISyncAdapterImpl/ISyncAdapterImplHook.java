package com.talvalia.cmsandbox.hook.ISyncAdapterImpl;

import android.content.Context;

import com.talvalia.cmsandbox.hook.BnObjectHook;

public class ISyncAdapterImplHook extends BnObjectHook {
	public ISyncAdapterImplHook(Context context) {
		super(context);
	}
	@Override
	protected void initTransactionHandlers() {
		// Only transaction code 1, startSync, is handled; all other codes get no handler.
		transactionHandlers.put(1,new startSync(context));
	}
}

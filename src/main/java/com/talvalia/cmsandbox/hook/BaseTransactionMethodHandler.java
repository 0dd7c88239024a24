package com.talvalia.cmsandbox.hook;

import android.content.Context;
import android.os.Parcel;

/**
 * Handles one Binder transaction code of a hooked local binder.
 */
public abstract class BaseTransactionMethodHandler {
	protected Context hostContext;

	public BaseTransactionMethodHandler(Context hostContext) {
		this.hostContext = hostContext;
	}

	/**
	 * who is the real local interface; data is unread. Returns true when the transaction is done.
	 */
	public abstract boolean onTransact(Object who, Parcel data, Parcel reply, int flags) throws Throwable;
}

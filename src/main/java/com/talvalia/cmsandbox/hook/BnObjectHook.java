package com.talvalia.cmsandbox.hook;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talvalia.helper.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a binder in front of a local binder: a transaction code with a handler in
 * transactionHandlers goes to that handler, any other (or a failing one) to the real binder.
 */
public abstract class BnObjectHook {
	protected Context context;
	protected Map<Integer, BaseTransactionMethodHandler> transactionHandlers = new HashMap<Integer, BaseTransactionMethodHandler>();
	private IBinder hookedBinder;

	public BnObjectHook(Context context) {
		this.context = context;
	}

	protected void initTransactionHandlers() {
	}

	public void init() {
		initTransactionHandlers();
	}

	public IBinder hookBinder(final IBinder base) {
		hookedBinder = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				BaseTransactionMethodHandler handler = transactionHandlers.get(code);
				try {
					if (handler != null && handler.onTransact(base, data, reply, flags)) {
						return true;
					}
				} catch (Throwable t) {
					Logger.log("BnObjectHook", "transaction " + code + " failed, passed on: " + t);
				}
				return base.transact(code, data, reply, flags);
			}

			@Override
			public String getInterfaceDescriptor() {
				try {
					return base.getInterfaceDescriptor();
				} catch (RemoteException e) {
					return null;
				}
			}
		};
		return hookedBinder;
	}

	public IBinder getHookedBinder() {
		return hookedBinder;
	}
}

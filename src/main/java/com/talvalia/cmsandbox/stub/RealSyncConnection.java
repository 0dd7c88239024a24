/*
 * Runs one sync on a real sync adapter service once it is bound. When the service connects, the
 * binder is wrapped with ISyncAdapterCompat and startSync is called by reflection, with this
 * object as the callback context and the authority, account and extras given to the constructor.
 * The adapter reports back through onFinished, which sets the flag that isFinished returns. On
 * disconnect, cancelSync is called by reflection with the same context object.
 */
package com.talvalia.cmsandbox.stub;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncContext;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvalia.cmsandbox.helper.compat.ISyncAdapterCompat;
import com.talvalia.helper.Logger;
import com.talvalia.sandbox.reflect.MethodUtils;

public class RealSyncConnection extends ISyncContext.Stub implements ServiceConnection {

    final String logTag = "SyncManagerFake";

    private String authority;
    private Account account;
    private Bundle extras;
    /**
     * Holds the wrapped adapter set in onServiceConnected. It stays null until the service
     * connects, or if asInterface returns null.
     */
    Object service = null;

    private boolean syncFinished = false;
    private boolean syncError = false;

    public RealSyncConnection(String authority, Account account, Bundle extras) {
        this.authority = authority;
        this.account = account;
        this.extras = extras;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            Logger.log(logTag, "Real sync Service connected");
            service = ISyncAdapterCompat.asInterface(iBinder);
            if (service != null) {
                Logger.log(logTag, "Real sync service start sync account " + account + " authority " + authority);
                // MethodUtils looks up startSync by name, so the argument order must match the
                // target's signature: this context, authority, account, extras.
                MethodUtils.invokeMethod(service, "startSync", this, authority, account, extras);
            }
        } catch (Exception e) {
            // Any failure here, reflective ones included, is printed and swallowed. Then no sync
            // starts and isFinished stays false.
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        try {
            // Passes the same context object that startSync received.
            MethodUtils.invokeMethod(service, "cancelSync", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Heartbeats from the adapter are accepted and ignored.
     */
    @Override
    public void sendHeartbeat() throws RemoteException {

    }

    @Override
    public void onFinished(SyncResult syncResult) throws RemoteException {
        Logger.log(logTag, "Real sync service finished result: " + syncResult.toString());
        // Finished is set whether or not the result has errors. Errors are recorded separately in
        // syncError.
        syncFinished = true;
        if (syncResult.hasError()) {
            syncError = true;
        }
    }

    /**
     * Polled through StubSyncAdapter.isSyncFinished.
     */
    public boolean isFinished() {
        return syncFinished;
    }
}

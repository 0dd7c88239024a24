package com.talvalia.cmsandbox.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvalia.helper.Logger;

/**
 * Bound service whose binder comes from a fresh StubSyncAdapter on every onBind. Only the last one
 * created is kept for release.
 */
public class AbstractSyncAdapterServiceStub extends Service {
	StubSyncAdapter syncStub = null;
	final String tag = "SyncManagerFake";

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log(tag, "Stub sync service onBind");
		syncStub = new StubSyncAdapter(this, true);
		return syncStub.createHookedBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// syncStub stays null if the service was never bound, and release runs only while the
		// adapter reports its real sync finished.
		if (syncStub != null && syncStub.isSyncFinished()) {
			syncStub.unbindRealService();
		}
		super.onDestroy();
	}
}

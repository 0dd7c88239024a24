/*
 * StubP00 takes all of its sync-adapter stub behavior unchanged from its parent class.
 */
package com.talvalia.cmsandbox.stub;

public abstract class SyncAdapterServiceStub extends
		AbstractSyncAdapterServiceStub {
	public static class StubP00 extends SyncAdapterServiceStub {
	}
}

package com.talvalia.sandbox.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Observer of one plugin that a client hands to the plugin manager (registerObserver). It
 * crosses the binder as a binder reference.
 */
public interface PluginObserver extends IInterface {

    public static abstract class ObserverStub extends Binder implements PluginObserver {
        private static final String DESCRIPTOR = "com.talvalia.sandbox.pm.PluginObserver";

        public ObserverStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it while the
            // binder stays in this process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null stays null; an observer of this process comes back as itself, any other binder is
         * wrapped.
         */
        public static PluginObserver asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginObserver) {
                return (PluginObserver) local;
            }
            // Any other binder gets a proxy that only carries the binder, since the interface
            // declares no calls of its own.
            return new PluginObserver() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

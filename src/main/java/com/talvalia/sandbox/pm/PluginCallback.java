package com.talvalia.sandbox.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback a client hands to the plugin manager (registerCallback). It crosses the binder as a
 * binder reference.
 */
public interface PluginCallback extends IInterface {

    public static abstract class CallbackStub extends Binder implements PluginCallback {
        private static final String DESCRIPTOR = "com.talvalia.sandbox.pm.PluginCallback";

        public CallbackStub() {
            // Lets queryLocalInterface in this process return the stub itself; the descriptor has
            // to match on both sides.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null stays null; a callback of this process comes back as itself, any other binder is
         * wrapped.
         */
        public static PluginCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginCallback) {
                return (PluginCallback) local;
            }
            // The wrapper has only asBinder; it does nothing but carry the remote binder.
            return new PluginCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

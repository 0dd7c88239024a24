/*
 * Saves the default uncaught-exception handler, puts a recording one in its place, installs
 * CrashHandler and sends a crash through whatever handler is then default. The same exception
 * object must reach the recorder. The finally block restores the saved handler so later tests keep
 * it.
 */
package com.talvalia.sandbox.plugin;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Only the host-process branch runs: the other one ends the process.
     */
    @Test
    public void crashInTheHostProcessGoesToThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seen[0] = e;
            }
        });
        try {
            CrashHandler.installHandler();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

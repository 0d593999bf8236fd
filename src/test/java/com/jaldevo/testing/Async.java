/*
 * Polls a condition until it holds, running the main looper's queued tasks between checks so that
 * work posted there from other threads gets delivered; the test fails after 15 seconds.
 */
package com.jaldevo.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that OkHttp's threads hand back to the main looper. */
public final class Async {

    private Async() {
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any tasks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

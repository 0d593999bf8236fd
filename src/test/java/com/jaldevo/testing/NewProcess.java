package com.jaldevo.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.Map;

/**
 * Robolectric runs the tests one after another in one JVM, where a phone would start each run in a
 * new process. Before a test's main looper is set up, the network calls the last test left under
 * way are let finish, so what they hand to the main looper goes with the last run's looper and
 * doesn't reach the new one before its application exists. (Robolectric finds this through
 * META-INF/services.)
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 15000;
        while (callsUnderWay() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** OkHttp names its thread after the call it runs; one that waits in a looper of its own runs none. */
    private static boolean callsUnderWay() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("OkHttp http") && !looping(thread.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean looping(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if ("android.os.Looper".equals(frame.getClassName()) && "loop".equals(frame.getMethodName())) {
                return true;
            }
        }
        return false;
    }
}

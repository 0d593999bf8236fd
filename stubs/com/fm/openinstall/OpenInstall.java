/*
 * Stand-in for the OpenInstall SDK (com.fm.openinstall, not served by any registry): install
 * attribution entry point. This stand-in has no attribution service behind it, so it never
 * brings wake-up data.
 */
package com.fm.openinstall;

import android.content.Intent;

import com.fm.openinstall.listener.AppWakeUpAdapter;

/**
 * Install attribution. Without a service there is no wake-up data to hand on.
 */
public final class OpenInstall {

    private OpenInstall() {
    }

    /**
     * Looks for wake-up data in {@code intent}. The stand-in has none to give.
     *
     * @return false, meaning the intent was not a wake-up; {@code adapter} is never called
     */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        return false;
    }
}

/*
 * Stand-in for the OpenInstall SDK (com.fm.openinstall, not served by any registry): the
 * callback for wake-up data.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Receives the data of the link that woke the app.
 */
public abstract class AppWakeUpAdapter {

    public abstract void onWakeUp(AppData appData);
}

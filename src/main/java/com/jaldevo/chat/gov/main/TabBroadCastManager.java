package com.jaldevo.chat.gov.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts of the tab bar (e.g. the unread count "tab_num"): receivers are registered on
 * the process-local broadcast manager, so only this app's own senders reach them.
 */
public class TabBroadCastManager {

    private static final TabBroadCastManager INSTANCE = new TabBroadCastManager();

    public static TabBroadCastManager getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }
}

package com.jaldevo.lib.base.util;

import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts app events on the default EventBus as android.os.Message (what = event code, obj =
 * payload); subscribers take a Message.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(int what) {
        post(what, null);
    }

    public static void post(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        EventBus.getDefault().post(message);
    }
}

/*
 * Stand-in for the Umeng common SDK (com.umeng.umsdk:common). The served push SDK that needs it
 * fails bytecode verification on the JVM, so the push pieces the app calls are stand-ins
 * (README); this one only takes the app's start call.
 */
package com.umeng.commonsdk;

import android.content.Context;

/** Starts the Umeng SDKs with the app key, channel and push secret. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Nothing to start here: no Umeng service can be reached. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}

/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): its
 * application context holder.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Holds the application context. It is remembered from UMShareAPI.get and new ShareAction;
 * before either has run, utilcode's application is used.
 */
public final class ContextUtil {

    private static Context sContext;

    private ContextUtil() {
    }

    /**
     * Remembers the application context of {@code context}.
     */
    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * @return the application context
     */
    public static Context getContext() {
        return sContext != null ? sContext : Utils.getApp();
    }

    /**
     * @return the application's package name
     */
    public static String getPackageName() {
        return getContext().getPackageName();
    }
}

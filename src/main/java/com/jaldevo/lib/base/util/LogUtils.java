package com.jaldevo.lib.base.util;

import android.util.Log;

/**
 * Debug and error logging under one fixed tag.
 */
public class LogUtils {

    private static final String TAG = "jaldevo";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

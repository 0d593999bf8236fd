/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): the
 * share entry point the activities talk to.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

/**
 * Process-wide share API. Shares here go out through the system share sheet, which gives no
 * result back, so no share waits on an activity result.
 */
public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    /**
     * @return the shared instance; {@code context}'s application context is remembered for
     * ContextUtil
     */
    public static synchronized UMShareAPI get(Context context) {
        ContextUtil.setContext(context);
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * Takes an activity result. Shares are started without asking for one, so there is nothing
     * to hand it to.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the shared instance; the next {@link #get} makes a new one.
     */
    public void release() {
        synchronized (UMShareAPI.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

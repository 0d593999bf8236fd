/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): an
 * image attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A share image, given as a drawable resource id or as a path or URL string.
 */
public class UMImage {

    private final Context mContext;
    private final int mResId;
    private final String mSource;

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
        mSource = null;
    }

    public UMImage(Context context, String source) {
        mContext = context;
        mResId = 0;
        mSource = source;
    }
}

/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): one
 * entry of the share board.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share board entry the user picked.
 */
public class SnsPlatform {

    /** The target this entry stands for. */
    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}

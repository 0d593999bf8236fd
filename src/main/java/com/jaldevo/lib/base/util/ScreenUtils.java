/*
 * Divides pixels by the display density and rounds half up, e.g. 300 px at density 2.0 gives 150.
 */
package com.jaldevo.lib.base.util;

import android.content.Context;

/**
 * 屏幕尺寸换算。
 */
public class ScreenUtils {

    /**
     * 像素换算为 dp（四舍五入）。
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}

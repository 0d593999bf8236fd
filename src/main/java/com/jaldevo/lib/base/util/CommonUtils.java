/*
 * Gives the plain screens static helpers for dp conversion, bar heights, real screen size, channel
 * type, phone matching and image loading. Each method passes its arguments unchanged to
 * CommonDistUtils and returns that result, and the class keeps no state of its own.
 */
package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

/**
 * The screen, phone number and image helpers of the plain screens: the same helpers as
 * CommonDistUtils, which does the work.
 */
public class CommonUtils {

    /**
     * All conversion and sizing happen in CommonDistUtils, so a change there changes both screen
     * families at once.
     */
    public static float dp2Px(float dpVal) {
        return CommonDistUtils.dp2Px(dpVal);
    }

    public static int getNavigationBarHeight(Context context) {
        return CommonDistUtils.getNavigationBarHeight(context);
    }

    public static Point getScreenRealSize(Activity activity) {
        return CommonDistUtils.getScreenRealSize(activity);
    }

    public static int getStatusBarHeight() {
        return CommonDistUtils.getStatusBarHeight();
    }

    public static View getStatusBarView(Activity activity) {
        return CommonDistUtils.getStatusBarView(activity);
    }

    public static String getDistType(Context context) {
        return CommonDistUtils.getDistType(context);
    }

    public static boolean matchPhone(String mobiles) {
        return CommonDistUtils.matchPhone(mobiles);
    }

    /**
     * This overload passes defResId on as the fallback image; the three-argument one leaves that
     * choice to CommonDistUtils.
     */
    public static void setImageByUrl(Context context, ImageView view, String url, int defResId) {
        CommonDistUtils.setImageByUrl(context, view, url, defResId);
    }

    public static void setImageByUrl(Context context, ImageView view, String url) {
        CommonDistUtils.setImageByUrl(context, view, url);
    }
}

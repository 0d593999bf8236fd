/*
 * Base for styling the one-tap login authorization page. It keeps the activity, its application
 * context and the auth helper, and stores the display height in dp in mScreenHeightDp according to
 * orientation. init always returns a DialogBottomConfig, and each subclass sets up the page in
 * configAuthPage.
 */
package com.jaldevo.lib.container.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * 一键登录授权页样式配置的基类：持有授权助手与页面，提供按方向换算的屏幕尺寸（dp）。
 */
public abstract class BaseUIConfig {

    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected int mScreenHeightDp;

    public interface OnAuthPageListener {
        void onQuitLoginPage(String code);
    }

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * @return 当前使用的授权页样式（底部弹窗）
     */
    public static BaseUIConfig init(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new DialogBottomConfig(activity, authHelper);
    }

    /**
     * 按授权页的屏幕方向更新 mScreenHeightDp：竖屏取长边，横屏取短边。
     */
    protected void updateScreenSize(int screenOrientation) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Pixels divided by density and rounded give dp; for example, 1080 px at density 2.75
        // gives 393 dp.
        int widthDp = Math.round(dm.widthPixels / dm.density);
        int heightDp = Math.round(dm.heightPixels / dm.density);
        boolean landscape = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        // BEHIND follows the activity underneath, so the current display shape decides: a display
        // wider than it is tall counts as landscape.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            landscape = widthDp > heightDp;
        }
        // For example, a 393 by 851 dp display gives 851 in portrait and 393 in landscape.
        mScreenHeightDp = landscape ? Math.min(widthDp, heightDp) : Math.max(widthDp, heightDp);
    }

    public abstract void configAuthPage(OnAuthPageListener onAuthPageListener);
}

package com.jaldevo.lib.base.util.status;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar styling of the Dist screens (twin of Eyes).
 */
public class EyesDist {

    /**
     * Coloured status bar with dark icons, for light bar colours; content starts below the bar.
     */
    public static void setStatusBarLightMode(Activity activity, int color) {
        Window window = Eyes.prepareColoredBar(activity, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lets the content draw under the status bar; with hideStatusBarBackground the bar itself
     * becomes fully transparent.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Eyes.translucentStatusBar(activity, hideStatusBarBackground);
    }
}

/*
 * Returns whether the activity's screen has a cutout. On API 28 and up it reads the decor view's
 * root insets; below that it runs one manufacturer-specific check chosen from Build.MANUFACTURER.
 * Every failure path, reflective or not, ends in false.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏（异形屏）判断：Android 9 起读系统的 DisplayCutout，更早的系统读各厂商的接口。
 */
public class NotchInScreenUtils {

    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = activity.getWindow().getDecorView();
            // Root insets are null until the decor view is attached to a window, so calls made
            // before that report false.
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }
        // A null manufacturer becomes an empty string, which matches no branch.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        try {
            if (brand.contains("huawei") || brand.contains("honor")) {
                Class<?> c = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                return (Boolean) c.getMethod("hasNotchInScreen").invoke(null);
            }
            if (brand.contains("xiaomi")) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                // Reads a system property through the hidden SystemProperties class with a default
                // of 0; only the value 1 counts as a cutout.
                return (Integer) c.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
            }
            if (brand.contains("oppo")) {
                return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            if (brand.contains("vivo")) {
                Class<?> c = activity.getClassLoader().loadClass("android.util.FtFeature");
                // 0x20：vivo 的刘海屏特征位
                return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
            }
        } catch (Exception ignored) {
        }
        // Unknown manufacturers end here, as do reflection errors and null results, since unboxing
        // a null throws and the exception is caught above.
        return false;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.homepage.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Device checks for the home page's layout.
 */
public class DeviceUtil {

    public static boolean isHUAWEI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the system shows an on-screen navigation bar. */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}

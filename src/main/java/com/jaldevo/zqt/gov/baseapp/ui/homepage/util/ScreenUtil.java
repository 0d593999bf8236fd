package com.jaldevo.zqt.gov.baseapp.ui.homepage.util;

import android.content.Context;

/**
 * Screen sizes for the home page's layout.
 */
public class ScreenUtil {

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Back pressed twice within two seconds leaves the screen; the first press only asks to press
 * again. Other keys are not consumed.
 */
public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private long lastBackTime = -EXIT_INTERVAL;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_INTERVAL) {
            mActivity.finish();
        } else {
            lastBackTime = now;
            ToastUtil.showCenterToast("再按一次退出程序");
        }
        return true;
    }
}

/*
 * Single-method callback that receives the Date confirmed by pressing sure.
 */
package com.jaldevo.lib.base.view.timepick;

import java.util.Date;

/**
 * 点击确定后的回调
 */
public interface OnSureLisener {
    void onSure(Date date);
}

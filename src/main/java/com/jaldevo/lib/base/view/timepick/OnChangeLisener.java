/*
 * Single-method callback that receives the Date chosen while scrolling.
 */
package com.jaldevo.lib.base.view.timepick;

import java.util.Date;

/**
 * 滚动选择时的回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}

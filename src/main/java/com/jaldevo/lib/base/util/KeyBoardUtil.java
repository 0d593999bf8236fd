/*
 * Hides the soft keyboard through the activity's InputMethodManager, using the window token of a
 * given view. One overload first checks whether a touch landed outside an EditText's on-window
 * rectangle and hides only then; the other hides without any check.
 */
package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtil {
    /**
     * 隐藏键盘
     *
     * @param event
     * @param v
     * @param activity
     */
    public static void hideKeyboard(MotionEvent event, View v, Activity activity) {
        try {
            // A null view or one that is not an EditText is ignored, so touches then never hide
            // the keyboard.
            if (null != v && v instanceof EditText) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int bottom = v.getHeight() + top;
                int right = v.getWidth() + left;
                // The bounds are inclusive: a 200x50 field at (10,100) spans x 10–210 and y
                // 100–150, so a raw touch at y=160 counts as outside and hides the keyboard.
                if (event.getRawX() < left || event.getRawX() > right || event.getRawY() < top || event.getRawY() > bottom) {
                    IBinder ib = v.getWindowToken();
                    InputMethodManager im = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    im.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     *
     * @param v
     * @param activity
     */
    public static void hideKeyboard(View v, Activity activity) {
        // There is no null check or try here, so a null view or activity throws to the caller.
        IBinder ib = v.getWindowToken();
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        im.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

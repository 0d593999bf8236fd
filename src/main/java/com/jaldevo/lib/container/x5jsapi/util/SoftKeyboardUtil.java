/*
 * Registers a global layout listener that derives the keyboard height from the gap between the
 * root view's height and the bottom of the visible frame, and reports only changes.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘高度监听：比较窗口可见区域与根视图高度，高度变化时回调。
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    /**
     * 在 activity 的根视图上挂全局布局监听；键盘高度（像素）每变化一次回调一次。
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so layouts that happen while the keyboard stays hidden never call back.
            int previousHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // For example, a 2000 px root with the visible bottom at 1200 px gives 800 px,
                // which is above 500 px, so 800 is reported. A bottom at 1880 px gives 120 px,
                // which is reported as 0.
                int keyboardHeight = rootHeight - rect.bottom;
                // 低于屏高 1/4 的差值是导航栏等系统栏，不算键盘
                boolean visible = keyboardHeight > rootHeight / 4;
                int height = visible ? keyboardHeight : 0;
                if (height != previousHeight) {
                    previousHeight = height;
                    listener.onSoftKeyBoardChange(height, visible);
                }
            }
        });
    }
}

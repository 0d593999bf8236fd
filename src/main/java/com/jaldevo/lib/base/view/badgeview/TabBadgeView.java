/*
 * A count badge built entirely in code: white text on a red rounded background, placed at the top
 * end of a FrameLayout parent. setBadgeCount both sets the text and decides whether the badge
 * shows.
 */
package com.jaldevo.lib.base.view.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small red count badge for a tab; hidden until it is given a count above 0.
 */
public class TabBadgeView extends AppCompatTextView {

    public TabBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A 100 px radius fully rounds the ends of any badge up to 200 px tall, giving a pill or a
        // circle.
        bg.setCornerRadius(100);
        setBackground(bg);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setBadgeCount(0);
    }

    /** Margins around the badge, in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        float d = getResources().getDisplayMetrics().density;
        // Relies on the FrameLayout params set in the constructor; dp values are truncated, so 3
        // dp at density 2.75 gives 8 px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins((int) (left * d), (int) (top * d), (int) (right * d), (int) (bottom * d));
        setLayoutParams(lp);
    }

    public void setBadgeCount(int count) {
        // Counts above 99 show as "99+"; zero and negative counts hide the badge.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}

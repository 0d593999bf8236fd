package com.jaldevo.lib.base.view.textview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn on a rounded background with a 1 dp border, both colours settable at run time.
 */
public class BorderTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    /**
     * Fills the background with bgColor and strokes the border with borderColor.
     */
    public void setBgBorderColor(int bgColor, int borderColor) {
        background.setColor(bgColor);
        background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), borderColor);
        setBackground(background);
        invalidate();
    }
}

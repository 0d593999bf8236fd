package com.jaldevo.lib.base.view.ultraviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Dot indicator of an UltraViewPager: one dot per page in a row, the current page's dot in the
 * focus colour (or drawable), the others in the normal colour (or drawable). Setters chain;
 * build() places it over the pager at the given gravity and margins.
 */
@SuppressLint("ViewConstructor")
public class UltraViewPagerIndicator extends View {

    private final UltraViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private Drawable focusDrawable;
    private Drawable normalDrawable;
    private int focusColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private int radius;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    UltraViewPagerIndicator(Context context, UltraViewPager pager) {
        super(context);
        this.pager = pager;
        radius = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Drawable for the current page's dot; 0 draws a circle in the focus colour. */
    public UltraViewPagerIndicator setFocusResId(int focusResId) {
        focusDrawable = focusResId == 0 ? null : ContextCompat.getDrawable(getContext(), focusResId);
        return this;
    }

    /** Drawable for the other dots; 0 draws circles in the normal colour. */
    public UltraViewPagerIndicator setNormalResId(int normalResId) {
        normalDrawable = normalResId == 0 ? null : ContextCompat.getDrawable(getContext(), normalResId);
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    /** Dot radius in px; dots are a diameter apart. */
    public UltraViewPagerIndicator setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Position over the pager, as Gravity flags. */
    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Margins in px from the pager's edges. */
    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    /** Shows the indicator over the pager with the settings made so far. */
    public void build() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        pager.showIndicator(this, params);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager.getRealCount();
        int diameter = radius * 2;
        int length = count == 0 ? 0 : count * diameter + (count - 1) * diameter;
        setMeasuredDimension(length, count == 0 ? 0 : diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager.getRealCount();
        int current = pager.getRealCurrentItem();
        int diameter = radius * 2;
        for (int i = 0; i < count; i++) {
            int left = i * diameter * 2;
            boolean focus = i == current;
            Drawable drawable = focus ? focusDrawable : normalDrawable;
            if (drawable != null) {
                drawable.setBounds(left, 0, left + diameter, diameter);
                drawable.draw(canvas);
            } else {
                paint.setColor(focus ? focusColor : normalColor);
                canvas.drawCircle(left + radius, radius, radius, paint);
            }
        }
    }
}

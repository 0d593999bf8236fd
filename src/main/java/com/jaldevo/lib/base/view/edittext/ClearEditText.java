/*
 * The clear icon is the right compound drawable, which setClearIconVisible puts in or takes out
 * whenever focus or text changes. onTouchEvent treats an ACTION_UP over the icon's horizontal span
 * as a clear. mClearDrawable holds the icon while it is hidden, because the compound slot is empty
 * then.
 */
package com.jaldevo.lib.base.view.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * text; tapping it empties the field. A right drawable set in the layout is used as the button.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable, in the order left, top, right, bottom.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            // setCompoundDrawables draws with the bounds already set, so the icon needs explicit
            // bounds: 18 dp square for the default icon, its intrinsic size otherwise.
            mClearDrawable.setBounds(0, 0, size, size);
        } else {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and changes only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor already calls this, before mClearDrawable is set.
        if (mClearDrawable != null) {
            // Uses hasFocus(), so text set into an unfocused field shows no icon, and an emptied
            // field hides it.
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the icon is shown, that is, while the right slot is filled.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits just inside the right padding; with width 600, right padding 20 and a
            // 48 px icon, taps from x 532 to 580 clear the text.
            int iconLeft = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing triggers onTextChanged, which hides the icon.
                setText("");
            }
        }
        // The event still goes to the superclass, so focus, cursor and click handling work as
        // usual.
        return super.onTouchEvent(event);
    }
}

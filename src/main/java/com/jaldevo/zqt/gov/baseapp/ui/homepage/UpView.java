/*
 * Cycles a list of child views in a vertical flipper, using the roll_in and roll_out animations.
 * It flips automatically every interval milliseconds once setViews supplies children.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.jaldevo.zqt.gov.baseapp.R;

import java.util.List;

public class UpView extends ViewFlipper {
    private Context mContext;
    /**
     * Field initialisers run before the constructor body calls init, so init always sees this as
     * false and keeps the durations defined in the animation resources.
     */
    private boolean isSetAnimDuration = false;
    private int interval = 2000;
    private int animDuration = 500;

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.roll_in);
        if (isSetAnimDuration) animIn.setDuration(animDuration);
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.roll_out);
        if (isSetAnimDuration) animOut.setDuration(animDuration);
        setOutAnimation(animOut);
    }

    /**
     * 设置翻页的View队列
     *
     * @param list
     */
    public void setViews(List<View> list) {
        // A null or empty list is ignored, so the current children keep flipping.
        if (list == null || list.size() == 0) return;

        // Replaces any earlier children rather than appending to them, then starts automatic
        // flipping.
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addView(list.get(i));
        }
        startFlipping();
    }


}

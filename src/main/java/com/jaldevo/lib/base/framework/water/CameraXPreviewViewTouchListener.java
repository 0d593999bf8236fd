/*
 * Every touch goes first to the scale detector, and the tap detector sees only events outside a
 * pinch, so pinch movement does not feed tap detection. Callbacks are dropped while no
 * CustomTouchListener is set.
 */
package com.jaldevo.lib.base.framework.water;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch listener for a camera preview: pinch reports a zoom factor, a single tap a focus point,
 * a double tap a zoom toggle, all to a CustomTouchListener.
 */
public class CameraXPreviewViewTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private CustomTouchListener customTouchListener;

    public CameraXPreviewViewTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.click(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.doubleClick(e.getX(), e.getY());
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (customTouchListener != null) {
                    // The factor is relative to the previous onScale call. For example, fingers
                    // moving from 200 to 220 px apart give 1.1, and returning true makes the next
                    // factor start from this span.
                    customTouchListener.zoom(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of each gesture coming here; the view's own
        // onTouchEvent is not called.
        return true;
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        this.customTouchListener = customTouchListener;
    }

    public interface CustomTouchListener {
        /**
         * Pinch: delta is the factor to multiply the current zoom ratio by.
         */
        void zoom(float delta);

        void click(float x, float y);

        void doubleClick(float x, float y);
    }
}

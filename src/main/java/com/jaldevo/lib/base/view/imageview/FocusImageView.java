package com.jaldevo.lib.base.view.imageview;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaldevo.lib.base.R;

/**
 * Tap-to-focus marker laid over a camera preview: startFocus centres it on the tapped point with a
 * shrinking frame, onFocusSuccess/onFocusFailed swap the frame, and when setDisappear(true) was
 * called the marker hides itself shortly after the result.
 */
public class FocusImageView extends AppCompatImageView {

    private static final long RESULT_SHOW_MS = 1000;
    private static final long FOCUS_TIMEOUT_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };
    private boolean disappear = true;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * Whether the marker hides itself after a focus result.
     */
    public void setDisappear(boolean disappear) {
        this.disappear = disappear;
    }

    /**
     * Shows the focusing frame centred on point (coordinates of the parent view).
     */
    public void startFocus(Point point) {
        handler.removeCallbacks(hide);
        int w = getWidth() > 0 ? getWidth() : getLayoutParams() != null ? getLayoutParams().width : 0;
        int h = getHeight() > 0 ? getHeight() : getLayoutParams() != null ? getLayoutParams().height : 0;
        setX(point.x - w / 2f);
        setY(point.y - h / 2f);
        setImageResource(R.drawable.focus_focusing);
        setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(1.4f, 1f, 1.4f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        startAnimation(animation);
        // A focus run that never reports back does not leave the frame on screen.
        handler.postDelayed(hide, FOCUS_TIMEOUT_MS);
    }

    public void onFocusSuccess() {
        showResult(R.drawable.focus_success);
    }

    public void onFocusFailed() {
        showResult(R.drawable.focus_failed);
    }

    private void showResult(int res) {
        handler.removeCallbacks(hide);
        setImageResource(res);
        if (disappear) {
            handler.postDelayed(hide, RESULT_SHOW_MS);
        }
    }

    /**
     * Drops pending hides; call when the screen goes away.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        clearAnimation();
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A one-line banner that rolls through its adapter's notices, one every 3 seconds once started.
 */
public class VerticalBannerView extends ViewFlipper {

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setAdapter(NoticeAdapter adapter) {
        adapter.attach(this);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(getContext(), i));
        }
    }

    public void start() {
        startFlipping();
    }
}

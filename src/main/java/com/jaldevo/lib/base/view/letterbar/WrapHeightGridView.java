package com.jaldevo.lib.base.view.letterbar;

import android.content.Context;
import android.util.AttributeSet;

import com.jaldevo.lib.base.view.NoScrollGridView;

/**
 * The same grid as NoScrollGridView (as tall as all its rows), under the name the app's lists use.
 */
public class WrapHeightGridView extends NoScrollGridView {

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

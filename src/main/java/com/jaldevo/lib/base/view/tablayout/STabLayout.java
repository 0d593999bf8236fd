package com.jaldevo.lib.base.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of paged lists: a material TabLayout whose tabs carry custom views (title and
 * badge) set by the page's adapter.
 */
public class STabLayout extends TabLayout {

    public STabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

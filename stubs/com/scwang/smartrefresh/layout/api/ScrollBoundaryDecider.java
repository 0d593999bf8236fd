/*
 * Stand-in for the SmartRefreshLayout 1.x library (not served by any registry): the callback that
 * decides whether the content is at the edge where a pull may start.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Decides, from the content view, whether a pull gesture may begin.
 */
public interface ScrollBoundaryDecider {

    /**
     * Asked when a downward pull could start; true lets the pull-to-refresh begin.
     *
     * @param content the scrolling content inside the layout
     */
    boolean canRefresh(View content);

    /**
     * Asked when an upward pull for load-more could start; true lets it begin.
     *
     * @param content the scrolling content inside the layout
     */
    boolean canLoadMore(View content);
}

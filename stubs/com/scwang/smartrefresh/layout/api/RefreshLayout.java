/*
 * Stand-in for the SmartRefreshLayout 1.x library (not served by any registry): the layout type
 * handed to OnRefreshListener.onRefresh.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * A pull-to-refresh layout as seen by its refresh listener.
 */
public interface RefreshLayout {
}

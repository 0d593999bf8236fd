/*
 * Stand-in for the SmartRefreshLayout 1.x library (not served by any registry): the listener told
 * when a refresh starts.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the layout enters the refreshing state, by a pull or by autoRefresh.
 */
public interface OnRefreshListener {

    /**
     * @param refreshLayout the layout that started refreshing
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}

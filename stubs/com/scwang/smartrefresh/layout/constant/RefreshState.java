/*
 * Stand-in for the SmartRefreshLayout 1.x library (not served by any registry): the states the
 * layout passes through.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * State of a SmartRefreshLayout: idle, or refreshing between a pull (or autoRefresh) and
 * finishRefresh.
 */
public enum RefreshState {
    /** Idle: no refresh running. */
    None,
    /** A refresh has started and finishRefresh has not been called yet. */
    Refreshing
}

/*
 * Stand-in for the SmartRefreshLayout 1.x library (not served by any registry): a pull-to-refresh
 * layout with the 1.x API the app calls, built on androidx SwipeRefreshLayout. Load-more is not
 * offered by SwipeRefreshLayout, so its switches are only kept as flags.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Pull-to-refresh layout around one content child. The pull gesture, the spinner and the
 * "may the child scroll up" check are SwipeRefreshLayout's; this class adds the enable switch,
 * the refresh state, autoRefresh and the optional ScrollBoundaryDecider.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    /** The spinner view SwipeRefreshLayout adds to itself; every other child is content. */
    private final View mSpinnerView;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private ScrollBoundaryDecider mBoundaryDecider;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpinnerView = getChildCount() > 0 ? getChildAt(0) : null;
        // A completed pull gesture lands here.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    /**
     * Sets the listener told when a refresh starts.
     */
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Switches pull-to-refresh on or off. A ScrollBoundaryDecider, when set, is asked before this
     * switch is read, so a decider may turn it on for the pull it is asked about.
     */
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    /**
     * Keeps the load-more switch. No load-more gesture is offered, so nothing else changes.
     */
    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /**
     * Keeps the auto-load-more switch. No load-more is offered, so nothing else changes.
     */
    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    /**
     * Sets the decider asked whether the content is at the top edge where a pull may start. It
     * replaces SwipeRefreshLayout's own child-scroll check.
     */
    public void setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mBoundaryDecider = decider;
    }

    /**
     * Starts a refresh without a gesture: shows the spinner, enters {@link RefreshState#Refreshing}
     * and calls the listener set at this moment. Does nothing while refresh is switched off or a
     * refresh is already running.
     */
    public void autoRefresh() {
        if (!mEnableRefresh || mState == RefreshState.Refreshing) {
            return;
        }
        setRefreshing(true);
        startRefresh();
    }

    /**
     * Ends the running refresh: hides the spinner and returns to {@link RefreshState#None}.
     */
    public void finishRefresh() {
        setRefreshing(false);
        mState = RefreshState.None;
    }

    /**
     * Ends a load-more. None is ever started here, so this only returns the state to
     * {@link RefreshState#None}.
     */
    public void finishLoadMore() {
        mState = RefreshState.None;
    }

    /**
     * @return the current state
     */
    public RefreshState getState() {
        return mState;
    }

    /**
     * SwipeRefreshLayout asks this before it lets a pull start: true means the content can still
     * scroll up, so no pull. The decider (or, without one, SwipeRefreshLayout's own check) is
     * asked first and the enable switch is read afterwards.
     */
    @Override
    public boolean canChildScrollUp() {
        View content = getContentView();
        boolean atTop;
        if (mBoundaryDecider != null && content != null) {
            atTop = mBoundaryDecider.canRefresh(content);
        } else {
            atTop = !super.canChildScrollUp();
        }
        return !(atTop && mEnableRefresh);
    }

    private void startRefresh() {
        mState = RefreshState.Refreshing;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinnerView) {
                return child;
            }
        }
        return null;
    }
}

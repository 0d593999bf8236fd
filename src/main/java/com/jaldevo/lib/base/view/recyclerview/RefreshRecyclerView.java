/*
 * Puts a RecyclerView built in code inside the pull-to-refresh layout as its child and passes the
 * layout manager and adapter through to it. A scroll listener on that list calls the
 * OnNextPageListener on each downward scroll event that ends with the list unable to scroll
 * further. No page is counted as in flight here, so a caller that must load one page at a time has
 * to track that itself.
 */
package com.jaldevo.lib.base.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView inside a pull-to-refresh layout. setOnRefreshListener comes from
 * SwipeRefreshLayout; refreshComplete stops the refresh indicator. While load-more is enabled,
 * scrolling to the last row asks the OnNextPageListener for the next page.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private OnNextPageListener onNextPageListener;
    private boolean loadMoreEnable;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is created here rather than inflated from XML, so callers reach it only through
        // the setters below.
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) returning
                // false means the bottom is in view; a layout pass with dy 0 never asks for a
                // page.
                if (dy > 0 && loadMoreEnable && onNextPageListener != null && !view.canScrollVertically(1)) {
                    onNextPageListener.onNextPage();
                }
            }
        });
    }

    public void setOnNextPageListener(OnNextPageListener listener) {
        onNextPageListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** false turns pull-to-refresh off. */
    public void setRefreshEnable(boolean enable) {
        // Disabling SwipeRefreshLayout stops only the pull gesture; the inner list still scrolls
        // and can still ask for pages.
        setEnabled(enable);
    }

    public void refreshComplete() {
        // Only hides the spinner; load-more state is left as it is.
        setRefreshing(false);
    }
}

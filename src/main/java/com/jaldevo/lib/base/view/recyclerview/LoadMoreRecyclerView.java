package com.jaldevo.lib.base.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its OnNextPageListener for the next page when scrolled to the last
 * row, while load-more is enabled; one page at a time until refreshComplete().
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnNextPageListener onNextPageListener;
    private boolean loadMoreEnable;
    private boolean loading;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) {
                    nextPage();
                }
            }
        });
    }

    /** Asks for the next page unless load-more is off or a page is still loading. */
    void nextPage() {
        if (loadMoreEnable && !loading && onNextPageListener != null) {
            loading = true;
            onNextPageListener.onNextPage();
        }
    }

    public void setOnNextPageListener(OnNextPageListener listener) {
        onNextPageListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (!enable) {
            loading = false;
        }
    }

    /** The page asked for has arrived. */
    public void refreshComplete() {
        loading = false;
    }
}

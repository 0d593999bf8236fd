package com.jaldevo.lib.base.view.recyclerview;

/**
 * Called when a paged list is scrolled to its last row and more pages may load.
 */
public interface OnNextPageListener {
    void onNextPage();
}

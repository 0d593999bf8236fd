package com.jaldevo.lib.base.view.recyclerview;

import android.view.View;

/**
 * Row click of a RecyclerView adapter, by the row's position.
 */
public interface OnRecyclerViewItemPlusClickListener {

    void onItemPlusClick(View view, int position);
}

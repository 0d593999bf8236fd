package com.jaldevo.lib.base.view.recyclerview;

import android.view.View;

/**
 * Row click of a RecyclerView adapter: the clicked row view and the data item bound to it.
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, Object data);
}

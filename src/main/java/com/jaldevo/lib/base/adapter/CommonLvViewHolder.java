package com.jaldevo.lib.base.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Row holder for CommonLvAdapter. Caches the views looked up by id so each row searches its
 * layout only once per id.
 */
public class CommonLvViewHolder {

    private final View convertView;

    private final SparseArray<View> views = new SparseArray<>();

    public CommonLvViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * The row's view with this id, typed as the caller's variable, or null if the layout has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}

package com.jaldevo.lib.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter that inflates one item layout per row and hands each row to
 * convert() through a CommonLvViewHolder. A null list counts as an empty one.
 */
public abstract class CommonLvAdapter<T> extends BaseAdapter {

    private List<T> datas;

    private final int layoutRes;

    public CommonLvAdapter(List<T> datas, int layoutRes) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        this.layoutRes = layoutRes;
    }

    /**
     * Fills one row. Called for every getView, so the row's views must be set completely.
     */
    public abstract void convert(CommonLvViewHolder holder, int position, T item);

    /**
     * @param datas     the new items
     * @param isRefresh true replaces the current items, false appends to them
     */
    public void setDatas(List<T> datas, boolean isRefresh) {
        if (isRefresh) {
            this.datas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        } else if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged().
     */
    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonLvViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            holder = new CommonLvViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonLvViewHolder) convertView.getTag();
        }
        convert(holder, position, getItem(position));
        return convertView;
    }
}

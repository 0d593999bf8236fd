/*
 * Shows a vertical list of app groups, one row per DividAppData, where each row has a subtitle
 * with the group name and a grid of that group's apps. Each inflated row creates its own
 * AppGridAdapter, keeps it in the row's view holder and registers it in subAdapters, so setCanAdd
 * can refresh all grids at once. Clicks on a grid cell pass from the grid adapter to this
 * adapter's OnAppClickListener. The group list is held by reference and refilled in place by
 * resetData.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevo.lib.base.view.letterbar.WrapHeightGridView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.DividAppData;

import java.util.ArrayList;
import java.util.List;

public class SubAppListAdapter extends BaseAdapter {

    /**
     * This is the same list object the caller passed in, and resetData clears and refills it
     * instead of swapping it.
     */
    private List<DividAppData> items;
    private int currentGroup;

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Holds one grid adapter per inflated row. It is cleared on notifyDataSetChanged and refilled
     * as rows are bound again.
     */
    private List<AppGridAdapter> subAdapters = new ArrayList<>();

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.onAppClickListener = listener;
    }

    private OnAppClickListener onAppClickListener;

    public SubAppListAdapter(Context context, List<DividAppData> items) {
        super();
        this.mContext = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list view shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (position < items.size()) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_main_sub, parent, false);
            holder = new AppViewHolder();
            holder.wrapHeightGridView = convertView.findViewById(R.id.item_grid_page_gv);
            holder.title = convertView.findViewById(R.id.item_grid_page_title);
            holder.subTitle = convertView.findViewById(R.id.item_grid_page_sub_title);
            holder.subTitleLayout = convertView.findViewById(R.id.item_grid_page_sub_title_layout);
            // Created once per inflated row and reused whenever this row view is recycled, so a
            // recycled row never builds a new grid adapter.
            holder.appGridAdapter = new AppGridAdapter(mContext, new ArrayList<AppData>());
            subAdapters.add(holder.appGridAdapter);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
            // Re-registers the recycled row's grid adapter after notifyDataSetChanged has emptied
            // subAdapters, and the contains check keeps each adapter listed only once.
            if (!subAdapters.contains(holder.appGridAdapter)) subAdapters.add(holder.appGridAdapter);
        }

        holder.title.setVisibility(View.GONE);
        holder.subTitleLayout.setVisibility(View.VISIBLE);
        if (items.get(position).getAppList() != null) {
            holder.subTitle.setText(items.get(position).getName());
            // A grid is shown only for a non-empty item list; an empty or null list hides the grid
            // and gives its adapter a fresh empty list.
            if (items.get(position).getAppList().getItemList() != null && items.get(position).getAppList().getItemList().size() > 0) {
                holder.wrapHeightGridView.setVisibility(View.VISIBLE);
                holder.wrapHeightGridView.setAdapter(holder.appGridAdapter);
                holder.appGridAdapter.setData(items.get(position).getAppList().getItemList());
                holder.appGridAdapter.notifyDataSetChanged();
                // The outer listener field is read at click time, so a listener set after binding
                // still receives clicks, and with none set the click is dropped.
                holder.appGridAdapter.setOnAppClickListener(new AppGridAdapter.OnAppClickListener() {
                    @Override
                    public void onAppClick(AppData appData) {
                        if (onAppClickListener != null)
                            onAppClickListener.onAppClick(appData);
                    }
                });
            } else {
                holder.wrapHeightGridView.setVisibility(View.GONE);
                holder.wrapHeightGridView.setAdapter(holder.appGridAdapter);
                holder.appGridAdapter.setData(new ArrayList<AppData>());
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first lets each row add its grid adapter back as it is bound again, so
        // subAdapters holds the adapters of rows bound since the last refresh.
        subAdapters.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Copies list into the adapter's own list without redrawing, so callers must call
     * notifyDataSetChanged afterwards; passing the adapter's own list would leave it empty, since
     * clear runs first.
     */
    public void resetData(List<DividAppData> list) {
        items.clear();
        items.addAll(list);
    }

    public static class AppViewHolder {
        WrapHeightGridView wrapHeightGridView;
        TextView title;
        TextView subTitle;
        LinearLayout subTitleLayout;
        AppGridAdapter appGridAdapter;
    }

    public void setCanAdd() {
        // Calls notifyDataSetChanged on each tracked grid adapter so its grid rebinds its cells,
        // and does nothing before any row has been bound.
        if(subAdapters == null || subAdapters.size() == 0) return;
        for(int i = 0; i < subAdapters.size(); ++i) {
            subAdapters.get(i).notifyDataSetChanged();
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppData data);
    }
}

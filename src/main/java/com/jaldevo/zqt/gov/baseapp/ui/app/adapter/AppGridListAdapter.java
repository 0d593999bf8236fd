/*
 * Shows one row per menu, and each row holds either a nested list of sub-type sections through
 * SubAppListAdapter or a single grid of apps through AppGridAdapter. App taps from either child go
 * to one outer listener. resetData rebuilds the menus, dropping empty ones and wrapping a flat app
 * list into a single sub-type, so rows loaded through it always take the sub-list branch in
 * getView. subAdapters tracks the grid adapters of bound rows so setCanAdd can refresh them.
 * notifyDataSetChanged empties that list, and getView adds the adapters back as rows are bound
 * again.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevo.lib.base.view.letterbar.WrapHeightGridView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppMenuData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.DividAppData;

import java.util.ArrayList;
import java.util.List;

public class AppGridListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor stores the caller's list; the first resetData clears it before switching to
     * a list this adapter owns.
     */
    private List<AppMenuData> items;
    private LayoutInflater inflater;
    /**
     * This field is never assigned in this class, so it stays 0 and getView checks only each
     * menu's first sub-type.
     */
    private int currentGroup;
    private OnAppClickListener onAppClickListener;
    /**
     * This list holds the grid adapters of rows bound since the last notifyDataSetChanged. The
     * contains check in getView keeps each adapter from being added twice.
     */
    private List<AppGridAdapter> subAdapters = new ArrayList<>();

    public AppGridListAdapter(Context mContext, List<AppMenuData> items) {
        this.mContext = mContext;
        this.items = items;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout and switches between its grid and its sub-list by
        // visibility, so one view type is enough.
        return 1;
    }


    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        AppViewHolder holder;

        // A new row gets its own empty child adapters, which stay with the row through recycling
        // and are refilled on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_main_sub, viewGroup, false);
            holder = new AppViewHolder();
            holder.wrapHeightGridView = convertView.findViewById(R.id.item_grid_page_gv);
            holder.title = convertView.findViewById(R.id.item_grid_page_title);
            holder.subListview = convertView.findViewById(R.id.item_sub_page_list);
            holder.subAppListAdapter = new SubAppListAdapter(mContext, new ArrayList<>());
            holder.appGridAdapter = new AppGridAdapter(mContext, new ArrayList<>());

            // Rows inflated from scratch are recorded here. Recycled rows are recorded again
            // below if the list has been cleared.
            subAdapters.add(holder.appGridAdapter);


            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
            if (!subAdapters.contains(holder.appGridAdapter)) {
                subAdapters.add(holder.appGridAdapter);
            }
        }

        // A menu with sub-types shows the sub-list and hides the grid; a menu without them but
        // with an app list uses the grid instead.
        if (items.get(i).getAppTypeChildren() != null && items.get(i).getAppTypeChildren().size() > 0) {
            holder.subListview.setVisibility(View.VISIBLE);
            holder.title.setText(items.get(i).getName());
            holder.wrapHeightGridView.setVisibility(View.GONE);
            holder.subListview.setAdapter(holder.subAppListAdapter);
            // The sub-list is hidden when the first sub-type has no app list. Otherwise the whole
            // sub-type list is handed to the sub-list adapter and its taps are relayed outward.
            if ((items.get(i).getAppTypeChildren().get(currentGroup)).getAppList() == null || items.get(i).getAppTypeChildren().size() <= 0) {
                holder.subListview.setVisibility(View.GONE);
            } else {
                holder.subAppListAdapter.resetData((items.get(i).getAppTypeChildren()));
                holder.subAppListAdapter.setOnAppClickListener(new SubAppListAdapter.OnAppClickListener() {
                    @Override
                    public void onAppClick(AppData appData) {
                        if (onAppClickListener != null) {
                            onAppClickListener.onAppClick(appData);
                        }
                    }
                });
                holder.subAppListAdapter.notifyDataSetChanged();
            }


        } else if (items.get(i).getAppList() != null) {
            // The grid branch shows the menu title and the grid. An empty item list hides the grid
            // but still sets empty data, so a recycled row does not keep apps bound for another
            // menu.
            holder.subListview.setVisibility(View.GONE);
            holder.wrapHeightGridView.setVisibility(View.VISIBLE);
            holder.title.setText(items.get(i).getName());
            if (items.get(i).getAppList().getItemList() == null || items.get(i).getAppList().getItemList().size() <= 0) {
                holder.wrapHeightGridView.setVisibility(View.GONE);
                holder.wrapHeightGridView.setAdapter(holder.appGridAdapter);
                holder.appGridAdapter.setData(new ArrayList<>());
            } else {
                holder.wrapHeightGridView.setAdapter(holder.appGridAdapter);
                holder.appGridAdapter.setData((items.get(i).getAppList().getItemList()));
                holder.appGridAdapter.notifyDataSetChanged();

                // The relay listener is set again on every bind, so the grid always forwards to
                // the outer listener that is current.
                holder.appGridAdapter.setOnAppClickListener(new AppGridAdapter.OnAppClickListener() {
                    @Override
                    public void onAppClick(AppData appData) {
                        if (onAppClickListener != null) {
                            onAppClickListener.onAppClick(appData);
                        }
                    }
                });
            }

        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is cleared before the rows are rebound so that only adapters of rows bound
        // again are tracked; grids of rows that are not rebound drop out of setCanAdd.
        subAdapters.clear();
        super.notifyDataSetChanged();
    }

    public void resetData(List<AppMenuData> data) {
        // resetData does not notify; callers must call notifyDataSetChanged afterwards to rebind
        // the rows.
        items.clear();
        items = new ArrayList<>();

        if (data != null && data.size() > 0) {
            for (AppMenuData menudata : data) {
                // Null menus are skipped, so the rebuilt list never contains null entries.
                if (menudata == null) continue;
                if (menudata.getAppTypeChildren() != null && menudata.getAppTypeChildren().size() > 0) {
                    List<DividAppData> divData = new ArrayList<>();
                    for (DividAppData dividAppData : menudata.getAppTypeChildren()) {
                        // Only sub-types with at least one app survive. For example, a menu with
                        // sub-types [X with 2 apps, Y with none] is kept as [X], and a menu whose
                        // sub-types are all empty is dropped.
                        if (dividAppData != null && dividAppData.getAppList() != null && dividAppData.getAppList().getItemList() != null && dividAppData.getAppList().getItemList().size() > 0) {
                            divData.add(dividAppData);
                        }
                    }

                    if (divData.size() > 0) {
                        menudata.setAppTypeChildren(divData);
                        items.add(menudata);
                    }
                } else if (menudata != null && menudata.getAppList() != null && menudata.getAppList().getItemList() != null && menudata.getAppList().getItemList().size() > 0) {
                    // A flat menu with apps is wrapped into one sub-type that carries the same app
                    // list, name and key. For example, menu "Tools" with 4 apps becomes [sub-type
                    // "Tools" with 4 apps], so it renders through the sub-list like the others.
                    List<DividAppData> divData = new ArrayList<>();
                    DividAppData dividAppData = new DividAppData();
                    dividAppData.setAppList(menudata.getAppList());
                    dividAppData.setName(menudata.getName());
                    dividAppData.setKey(menudata.getKey());
                    divData.add(dividAppData);

                    if (divData.size() > 0) {
                        menudata.setAppTypeChildren(divData);
                        items.add(menudata);
                    }
                }
            }
        }
    }

    /**
     * Only the grid adapters in subAdapters are asked to redraw, so their cells pick up the
     * current isEdit and canAdd flags on their AppData. The sub-list adapters are not refreshed
     * here.
     */
    public void setCanAdd() {
        if(subAdapters==null||subAdapters.size()==0) return;
        for (int i = 0; i < subAdapters.size(); i++) {
            subAdapters.get(i).notifyDataSetChanged();
        }
    }

    public static class AppViewHolder {
        TextView title;
        AppGridAdapter appGridAdapter;
        SubAppListAdapter subAppListAdapter;
        WrapHeightGridView wrapHeightGridView;
        ListView subListview;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }


    public interface OnAppClickListener {
        void onAppClick(AppData appData);
    }
}

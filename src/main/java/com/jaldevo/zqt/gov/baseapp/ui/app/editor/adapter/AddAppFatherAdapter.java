/*
 * Backs a ListView of catalogue menus. Each row's getView builds a fresh grid adapter over appsOf
 * for that menu and sends taps to OnAppClickListener with both positions and the tapped AppData.
 * appsOf flattens a menu into one list, preferring the menu's own page over its sub-groups.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;
import com.jaldevo.lib.base.view.letterbar.WrapHeightGridView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppMenuData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.DividAppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's catalogue: one row per menu, its title over a grid of its apps (the menu's own
 * apps, else those of its sub-menus). A tap on an app reports the menu and app positions.
 */
public class AddAppFatherAdapter extends BaseAdapter {

    private final Context context;
    private List<AppMenuData> items;
    private OnAppClickListener onAppClickListener;

    public AddAppFatherAdapter(Context context, List<AppMenuData> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the list; the rows redraw once the caller calls notifyDataSetChanged.
     */
    public void resetData(List<AppMenuData> data) {
        items = data;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        onAppClickListener = listener;
    }

    /** The apps shown for a menu. */
    static List<AppData> appsOf(AppMenuData menu) {
        List<AppData> apps = new ArrayList<>();
        // A menu with its own page uses that page alone, and its sub-groups are ignored even if
        // they have apps.
        if (menu.getAppList() != null && menu.getAppList().getItemList() != null) {
            apps.addAll(menu.getAppList().getItemList());
        } else if (menu.getAppTypeChildren() != null) {
            // Otherwise the sub-groups are joined in order, skipping any without a page; groups
            // with 3 apps, no page and 2 apps give 5. A menu with neither source gives an empty
            // list, not null.
            for (DividAppData child : menu.getAppTypeChildren()) {
                if (child.getAppList() != null && child.getAppList().getItemList() != null) {
                    apps.addAll(child.getAppList().getItemList());
                }
            }
        }
        return apps;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public AppMenuData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int fPosition, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_frag_main_sub, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_grid_page_title)).setText(getItem(fPosition).getName());
        WrapHeightGridView grid = view.findViewById(R.id.item_grid_page_gv);
        // Apps are recomputed on every bind, and the grid gets a new adapter each time because the
        // row view may be recycled from another menu.
        List<AppData> apps = appsOf(getItem(fPosition));
        grid.setAdapter(new CommonLvAdapter<AppData>(apps, R.layout.item_homeapp_gridview) {
            @Override
            public void convert(CommonLvViewHolder holder, int position, AppData app) {
                HomeAppIcon.show(context, holder.getView(R.id.iv_item_homeapp), app.getAvatar());
                ((TextView) holder.getView(R.id.tv_item_homeapp)).setText(app.getTitle());
            }
        });
        // fPosition and apps are captured from this bind, so the tapped position indexes the same
        // list the grid shows. viewId is the id of the tapped grid cell's view.
        grid.setOnItemClickListener((p, v, position, id) -> {
            if (onAppClickListener != null) {
                onAppClickListener.onAppClick(v.getId(), fPosition, position, apps.get(position));
            }
        });
        return view;
    }

    public interface OnAppClickListener {
        void onAppClick(int viewId, int fPosition, int position, AppData appData);
    }
}

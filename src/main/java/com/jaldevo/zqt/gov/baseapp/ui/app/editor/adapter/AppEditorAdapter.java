package com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's grid of my apps, each with its delete mark (a tap removes it).
 */
public class AppEditorAdapter extends BaseAdapter {

    private final Context context;
    private List<HomeAppData> items = new ArrayList<>();

    public AppEditorAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<HomeAppData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public HomeAppData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_homeapp_gridview, parent, false);
        }
        HomeAppIcon.show(context, view.findViewById(R.id.iv_item_homeapp), getItem(position).getAvatar());
        ((TextView) view.findViewById(R.id.tv_item_homeapp)).setText(getItem(position).getTitle());
        ImageView mark = view.findViewById(R.id.item_homeapp_add);
        mark.setVisibility(View.VISIBLE);
        mark.setImageResource(R.mipmap.ic_app_delete);
        return view;
    }
}

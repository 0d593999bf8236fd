/*
 * Reuses the home grid's cell and turns on its corner mark with the delete image.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter.HomeAppAdapter;

/**
 * The editor's grid of my apps, each with its delete mark (a tap removes it).
 */
public class AppEditorAdapter extends HomeAppAdapter {

    public AppEditorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        ImageView mark = view.findViewById(R.id.item_homeapp_add);
        // Set on every bind, not only when the cell is inflated, because the parent's getView can
        // return a recycled view.
        mark.setVisibility(View.VISIBLE);
        mark.setImageResource(R.mipmap.ic_app_delete);
        return view;
    }
}

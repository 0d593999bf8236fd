/*
 * Shows an adapter's items as a ListView filling a full-screen, title-less, light-themed dialog.
 * The list and its click handling are built once, in the constructor. A listener set later through
 * the setter is still used, because the click handler reads the field when a tap arrives.
 */
package com.jaldevo.lib.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A full-screen list of the adapter's items; a tap reports the item and closes the dialog.
 */
public class FullScreenDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClickListener(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * May stay null; a tap then only closes the dialog.
     */
    private OnItemClickListener listener;

    public FullScreenDialog(Context context, ListAdapter adapter) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClickListener(parent, view, position, id);
                }
                // Runs after every tap, whether or not a listener is set, and only after the
                // listener returns, so the listener runs while the dialog is still showing.
                dismiss();
            }
        });
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Builds a dialog in code that lists the names returned by FileSaveUtil.getAllDataFileName and
 * shows a file's text when its row is tapped. The list and a scrollable text view share the
 * dialog's height. The tapped row's name goes through the adapter's click listener to
 * FileSaveUtil.readFile.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.lib.container.R;

/**
 * The log viewer of Taro.openLog in the V1 container: the log files FileSaveUtil keeps, one row
 * each; tapping a row shows that file's text below the list.
 */
public class LogInfoDialog extends Dialog {

    public LogInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ac_log_title);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The names are read once, when the dialog is created, so files written later show only in
        // a new dialog.
        LogInfoListAdapter adapter = new LogInfoListAdapter(getContext(), FileSaveUtil.getAllDataFileName());
        list.setAdapter(adapter);
        TextView content = new TextView(getContext());
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(content);
        adapter.setListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                // The adapter hands over the row's string, so the cast holds. No empty-list
                // listener is set, so tapping the placeholder row does nothing here.
                content.setText(FileSaveUtil.readFile((String) object));
            }
        });
        // Height 0 with weight 1 on both children splits the dialog's height equally between the
        // list and the text.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The dialog is two thirds of the screen height; for example, 1920 px gives 1280 px, so
        // each half gets 640 px.
        setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3));
    }
}

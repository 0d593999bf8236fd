/*
 * Shows a three-row settings menu built from string resources: main page address, sub page address
 * and the log viewer. A tap on a row's plus control is routed by position. Rows 0 and 1 open
 * SettingPortActivity with that position in the KEY_TITLE extra, unless the H5CurrentPage value in
 * AppDistSPManager blocks the row. Row 2 opens LogActivity. Because the rows are fixed, refresh
 * and the empty-view tap only hand the same list back to the adapter.
 */
package com.jaldevo.lib.container.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemPlusClickListener;
import com.jaldevo.lib.base.view.recyclerview.RefreshRecyclerView;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.x5jsapi.util.LogInfoListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设置界面
 *
 */
public class SettingIpAddressActivity extends AppCompatActivity {

    private static final String MAIN_H5_ACTIVITY = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";


    private LogInfoListAdapter adapter;
    private RefreshRecyclerView refreshRecyclerView;
    /**
     * Filled once in onCreate. The refresh paths pass this same list to resetList, so the rows
     * never change while the screen is open.
     */
    private ArrayList<String> list_data;

    /**
     * Redraws from list_data only, so a swipe cannot add or drop rows. It relies on onCreate
     * having filled list_data first.
     */
    private void onDoRefresh() {

        adapter.resetList(list_data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_ip_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
        }
        TextView title = findViewById(R.id.title);
        title.setText(R.string.ac_setting_ip_title);

        // The close view only finishes this activity, returning to whichever screen opened the
        // menu.
        Button buttonClose = findViewById(R.id.close);
        buttonClose.setText(R.string.ac_setting_ip_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        refreshRecyclerView = findViewById(R.id.listview);
        // Row order is significant: the plus listener treats position 0 as the main page, 1 as the
        // sub page and 2 as the log viewer, so reordering these resources would send taps to the
        // wrong screen.
        list_data = new ArrayList<String>(Arrays.asList(getResources().getString(R.string.ac_setting_ip_mainPg), getResources().getString(R.string.ac_setting_ip_subPg), getResources().getString(R.string.ac_setting_ip_h5)));
        // 列表初始化
        this.adapter = new LogInfoListAdapter(this, list_data);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.setAdapter(adapter);

        adapter.setPlusListener(new OnRecyclerViewItemPlusClickListener() {
            @Override
            public void onItemPlusClick(View view, int position) {

                // Gate step for the first two rows. It reads H5CurrentPage, and when that holds
                // "1" for row 0 or "0" for row 1, it shows that row's toast and returns before
                // opening any screen.
                if (position == 0 || position == 1) {

                    if (position == 0) {
                        if (AppDistSPManager.getValue(String.class, "H5CurrentPage").equals("1")) {
                            Toast.makeText(SettingIpAddressActivity.this, R.string.ac_setting_ip_mainPg_set, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (position == 1) {
                        if (AppDistSPManager.getValue(String.class, "H5CurrentPage").equals("0")) {
                            Toast.makeText(SettingIpAddressActivity.this, R.string.ac_setting_ip_subPg_set, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // Routing step, reached only when the gate did not return. A position other than
                // 0, 1 or 2 matches neither branch and does nothing.
                if (position == 2) {
                    // 进入日志界面
                    Intent intent = new Intent(SettingIpAddressActivity.this, LogActivity.class);
                    SettingIpAddressActivity.this.startActivity(intent);
                } else if (position == 0 || position == 1) {
                    Intent intent = new Intent();
                    // SettingPortActivity reads this int back with a default of 0, so leaving it
                    // out would make the sub page row open the main page editor.
                    intent.putExtra("KEY_TITLE", position);
                    intent.setClass(SettingIpAddressActivity.this, SettingPortActivity.class);
                    SettingIpAddressActivity.this.startActivity(intent);
                }

            }
        });

        // The rows are fixed, so the empty-view tap just resets the same list.
        adapter.setOnEmptyClickListener(new LogInfoListAdapter.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                adapter.resetList(list_data);
            }
        });

        refreshRecyclerView.setRefreshEnable(true);
        // refreshComplete follows directly because resetting the fixed list involves no waiting.
        refreshRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SettingIpAddressActivity.this.onDoRefresh();
                SettingIpAddressActivity.this.refreshRecyclerView.refreshComplete();
            }
        });
    }


}

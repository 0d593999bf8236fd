/*
 * Lists the names that FileSaveUtil.getAllDataFileName returns in a refreshable list. Picking an
 * entry opens ContainerH5Activity showing the text from FileSaveUtil.readFile, wrapped in an HTML
 * page. The adapter is created once in onCreate. Later paths reuse it: swipe refresh, the
 * empty-view tap and the delete-all confirmation each re-read the names and pass the new list to
 * resetList. Delete-all calls FileSaveUtil.delLogFile before that re-read, so the list reflects
 * what is left on storage.
 */
package com.jaldevo.lib.container.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerEnv;
import com.jaldevo.lib.base.basecontainer.ContainerLevel;
import com.jaldevo.lib.base.basecontainer.ContainerType;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.lib.base.view.recyclerview.RefreshRecyclerView;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.lib.container.x5jsapi.util.LogInfoListAdapter;

import java.util.ArrayList;

public class LogActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any listener is registered, and reused by every refresh path
     * through resetList for the life of the activity.
     */
    private LogInfoListAdapter adapter;
    private RefreshRecyclerView refreshRecyclerView;

    /**
     * Reads the names from storage again on each swipe instead of keeping an earlier list, so
     * entries written after the screen opened also appear.
     */
    private void onDoRefresh() {
        ArrayList<String>  list_data = FileSaveUtil.getAllDataFileName();
        adapter.resetList(list_data);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, hence the check. The built-in title is emptied so
        // the layout's own title view is the only heading shown.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
        }
        TextView title = findViewById(R.id.title);
        title.setText(R.string.ac_log_title);

        Button buttonBack = findViewById(R.id.back);
        buttonBack.setText(R.string.ac_log_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On this screen the view with id close acts as the delete-all button. Tapping it only
        // opens a confirmation dialog and deletes nothing by itself.
        Button buttonDele = findViewById(R.id.close);
        buttonDele.setText(R.string.ac_log_deleteAll);
        buttonDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LogActivity.this);
                builder.setTitle(getResources().getString(R.string.ac_log_tips)).setMessage(getResources().getString(R.string.ac_log_deleteAll2))
                        .setNegativeButton(getResources().getString(R.string.layout_alert_cancel), new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own; the dialog closes and the list is
                            // left unchanged.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.layout_alert_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The order matters: deleting first and then re-reading gives the
                                // adapter the names that remain after deletion, not the list from
                                // before.
                                FileSaveUtil.delLogFile();
                                ArrayList<String>  list_data = FileSaveUtil.getAllDataFileName();
                                adapter.resetList(list_data);
                            }
                        })
                        .show();
            }
        });


        refreshRecyclerView = findViewById(R.id.log_listview);
        // This is the initial read, the same call that swipe refresh, the empty-view tap and the
        // delete path repeat later.
        ArrayList<String>  list_data = FileSaveUtil.getAllDataFileName();
        // 列表初始化
        this.adapter = new LogInfoListAdapter(this, list_data);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.setAdapter(adapter);


        // The clicked object is cast to String and passed to FileSaveUtil.readFile as a name, so
        // the adapter must hand back the same strings it was given.
        adapter.setListener(new OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, Object object) {

                String content = FileSaveUtil.readFile((String) object);
                // This anonymous ContainerApp exists only to supply the name, markup and id copied
                // into the intent extras below. It is not kept after the click.
                ContainerApp app = new ContainerApp() {
                    @Override
                    public String getName() {
                        return getResources().getString(R.string.ac_log_title);
                    }

                    @Override
                    public String getUrl() {

                        // The file content is placed inside the page without changes. The
                        // resulting markup string, not a link, is what travels as the H5_URL
                        // extra.
                        StringBuilder sb = new StringBuilder();
                        sb.append("<html>")
                                .append("<head>")
                                .append("<title>欢迎您</title>")
                                .append("</head>")
                                .append("<body width=\\\"100vw\\\">")
                                .append("<pre style=\"font-size:30px>\"")
                                .append("<>")
                                .append(content)
                                .append("</pre>")
                                .append("</body>")
                                .append("</html>");

                        return sb.toString();
                    }

                    @Override
                    public String getId() {
                        // A log page has no id, so the ID extra below is put as null.
                        return null;
                    }

                };

                Intent intent = new Intent();
                intent.setClass(LogActivity.this, ContainerH5Activity.class);
                intent.putExtra("H5_URL", app.getUrl());
                intent.putExtra("NAME", app.getName());
                intent.putExtra("ID", app.getId());
                // Type, level and env come from fixed constants, so every entry opens with the
                // REMOTE_H5, HOUSE and PROD codes whichever file was picked.
                intent.putExtra("TYPE", ContainerType.REMOTE_H5.getCode());
                intent.putExtra("LEVEL", ContainerLevel.HOUSE.getCode());
                intent.putExtra("ENV", ContainerEnv.PROD.getCode());
                LogActivity.this.startActivity(intent);
            }
        });
        // A tap on the empty view repeats the same read, so an empty list can fill once files
        // exist.
        adapter.setOnEmptyClickListener(new LogInfoListAdapter.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                ArrayList<String>  list_data = FileSaveUtil.getAllDataFileName();
                adapter.resetList(list_data);
            }
        });

        // refreshComplete is called right after onDoRefresh returns, because the reload runs
        // inline with no callback to wait for.
        refreshRecyclerView.setRefreshEnable(true);
        refreshRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogActivity.this.onDoRefresh();
                LogActivity.this.refreshRecyclerView.refreshComplete();
            }
        });
    }
}

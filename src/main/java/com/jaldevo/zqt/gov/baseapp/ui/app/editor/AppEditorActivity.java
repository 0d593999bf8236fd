/*
 * A screen where the user edits their own set of apps: a grid at the top holds the current
 * selection, and a list below shows the apps grouped by menu. On creation it asks the presenter
 * for both lists. Tapping an app in the list appends a copy to the selection unless an app with
 * the same id is already there; tapping a grid cell removes it. Save sends the selection's relIds
 * in grid order, and a successful save returns RESULT_OK to the caller and closes the screen. The
 * presenter is attached in register and detached in unRegister, and its results come back through
 * the View methods here.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppMenuData;
import com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter.AddAppFatherAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter.AppEditorAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AppEditorActivity extends BaseActivity implements AppEditContract.View{
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView editBtn;

    private GridView myAppList;
    private ListView listView;
    private AppEditorAdapter myAppAdapter;
    private AddAppFatherAdapter addAppFatherAdapter;
    /**
     * Backs the grid and supplies the ids sent on save; getCustomAppSuccess may replace it with
     * the server's list object, after which edits change that list directly.
     */
    private List<HomeAppData> myAppData = new ArrayList<>();
    List<AppMenuData> datalist = new ArrayList<>();
    private boolean longPress;
    private int startPosition;
    private int endPosition;

    private LinearLayout empatyLl;
    private TextView emptyTv;

    AppEditPresenter appEditPresenter = new AppEditPresenter();

    @Override
    public int layoutID() {
        return R.layout.app_editor_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_navigation_right_white);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        editBtn = findViewById(R.id.common_toolbar_finish);
        editBtn.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("编辑");
        editBtn.setText("保存");

        myAppList = findViewById(R.id.app_editor_myapp);
        myAppAdapter = new AppEditorAdapter(this);
        myAppList.setAdapter(myAppAdapter);
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);
        listView = findViewById(R.id.app_frag_rv);
        // Starts empty; getAllAppSuccess fills it later through resetData.
        addAppFatherAdapter = new AddAppFatherAdapter(this,new ArrayList<>());
        listView.setAdapter(addAppFatherAdapter);
        // Both requests are enqueued and answer independently, so either part of the screen may
        // fill first.
        appEditPresenter.getCustomApp();
        appEditPresenter.getAllApp();
        setListener();
    }

    @Override
    public void register() {
        super.register();
        appEditPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        appEditPresenter.detachView();
    }

    private void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes myAppData directly because the grid is always fed from that
                // list.
                myAppData.remove(position);
                myAppAdapter.setItems(myAppData);
                myAppAdapter.notifyDataSetChanged();
            }
        });

        addAppFatherAdapter.setOnAppClickListener(new AddAppFatherAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int viewId,int fPosition,int position,AppData appData) {
                // Duplicates are detected by app id, and the scan stops at the first match; with
                // an empty selection the app is always added.
                boolean notAdded = true;
                if(myAppData!= null && myAppData.size()>0) {
                    for (HomeAppData data : myAppData) {
                        if(data.getId().equals(appData.getId())) {
                            notAdded = false;
                            break;
                        }
                    }
                }
                // The tapped AppData is converted into a HomeAppData so the grid holds the same
                // type the server returns for the user's selection; the copy is built before the
                // duplicate check is applied and used only when the app is new.
                HomeAppData homeAppData =  new HomeAppData();
                homeAppData.setContent(appData.getContent());
                homeAppData.setId(appData.getId());
                homeAppData.relId = appData.relId;
                homeAppData.setAvatar(appData.getAvatar());
                homeAppData.setCity(appData.getCity());
                homeAppData.setTitle(appData.getTitle());
                homeAppData.setAddress(appData.getAddress());
                homeAppData.setIsAcctive(appData.getIsActive());
                homeAppData.setRecommend(appData.isRecommend());
                homeAppData.setType(appData.getType());
                homeAppData.setPcAddress(appData.getPcAddress());
                if(notAdded) {

                    myAppData.add(homeAppData);
                    myAppAdapter.setItems(myAppData);
                    myAppAdapter.notifyDataSetChanged();
                }else {
                    // A repeated tap leaves the selection unchanged and only shows a toast.
                    ToastUtil.showCenterToast("已添加过该应用");

                }

            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relIds (as the app screen sends) are collected in grid order. An empty grid sends
                // an empty list.
                List<String> data = new ArrayList<>();
                // relId comes from the server data for preloaded entries and from the tapped
                // AppData for entries added here.
                for (HomeAppData appData : myAppData) {
                    data.add(appData.relId);
                }
                appEditPresenter.postApp(data);
            }
        });
    }

    @Override
    public void getAllAppError() {

        // A failed menu load hides the list and shows the empty layout with an error message
        // instead.
        empatyLl.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
    }

    @Override
    public void getAllAppSuccess(AppFatherData data) {
        // A null or empty menu list also falls through to the empty layout, with a no-data
        // message.
        if (data.getAppTypeChildren() != null && data.getAppTypeChildren().size()>0) {
            listView.setVisibility(View.VISIBLE);
            empatyLl.setVisibility(View.GONE);
            addAppFatherAdapter.resetData(data.getAppTypeChildren());
            addAppFatherAdapter.notifyDataSetChanged();
        }else {
            empatyLl.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyTv.setText("没有更多数据了");
        }
    }

    @Override
    public void getCustomAppSuccess(List<HomeAppData> datas) {
        // A null or empty server list keeps the current list, which starts empty, so a user with
        // nothing saved begins with an empty grid.
        if(datas!=null && datas.size()>0)
            myAppData = datas;
        myAppAdapter.setItems(myAppData);
        myAppAdapter.notifyDataSetChanged();
    }

    @Override
    public void postSuccess() {
        CurrentUser.getCurrentUser().updateRefreshApp(true);
        Intent intent = new Intent();
        // The caller receives RESULT_OK with the extra "result" set to "OK".
        intent.putExtra("result", "OK");
        AppEditorActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAutoLogin() {
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intentSetLogin = new Intent();
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and drops the
        // existing back stack.
        intentSetLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentSetLogin.setClass(AppEditorActivity.this, UserLoginActivity.class);
        startActivity(intentSetLogin);
        finish();
    }
}

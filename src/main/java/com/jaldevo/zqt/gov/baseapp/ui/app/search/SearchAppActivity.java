/*
 * Runs an app search by keyword and shows the results. A query comes from the search button, the
 * keyboard's search action, or a tap on a stored history chip. It is handed to SearchAppPresenter,
 * which calls back getResult or getError to switch between the results grid and the empty-state
 * panel. The presenter is attached in register and detached in unRegister. Tapping a result wraps
 * its AppData in a ContainerApp and opens its address as an H5 page. An auto-login callback clears
 * the current user and restarts at the login screen.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.search.CurrentSearch;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.KeyBoardUtil;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.lib.base.view.gridview.SkuFlowLayout;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.adapter.AppGridAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.SinglePageData;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnEditorActionListener itself, so the search box's keyboard search action is routed
 * to onEditorAction.
 */
public class SearchAppActivity extends BaseActivity implements SearchAppContract.View, TextView.OnEditorActionListener {

    private Toolbar toolbar;

    private ClearEditText searchEt;

    private TextView searchBtn;

    private LinearLayout searchHisLl;

    private LinearLayout resultLl;

    private ImageView deleteHisBtn;

    private GridView gridView;

    /**
     * Empty list handed to the adapter at creation; later results replace the adapter's data
     * through setData instead of through this list.
     */
    private List<AppData> appData = new ArrayList<>();

    private AppGridAdapter appGridAdapter;

    private LinearLayout empatyLl;

    private TextView emptyTv;


    /**
     * Last submitted keyword, overwritten by the button, the keyboard action and history chip
     * taps.
     */
    private String key;

    /**
     * Holds one CheckBox chip per saved history keyword, built by setFlowLayoutData.
     */
    private SkuFlowLayout keyHisFl;

    SearchAppPresenter searchAppPresenter = new SearchAppPresenter();

    /**
     * Rebuilds the flow layout from scratch. Existing chips are removed first, so repeated calls
     * don't duplicate entries. Then one inflated CheckBox is added per keyword, in list order; an
     * empty list leaves the layout empty.
     */
    private void setFlowLayoutData(final List<String> childrenList, SkuFlowLayout flowLayout) {
        flowLayout.removeAllViews();
        CheckBox checkBox;
        for (int i = 0; i < childrenList.size(); i++) {
            checkBox = (CheckBox) View.inflate(this, R.layout.item_flowlayout_content, null);
            checkBox.setText(childrenList.get(i));
            // The loop index is copied into a final local so the anonymous listener can capture
            // it; each chip keeps its own position.
            final int finalX = i;
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A history tap reruns the search directly without calling saveKeyToDB, so
                    // reusing a keyword does not store it again.
                    key = childrenList.get(finalX);
                    searchEt.setText(key);
                    resultLl.setVisibility(View.VISIBLE);
                    searchAppPresenter.searchApp(key);
                }
            });

            flowLayout.addView(checkBox);
        }
    }

    /**
     * Reached through the presenter's onFail: hides the grid and shows the empty panel with an
     * error message, leaving the adapter's previous data untouched.
     */
    public void getError() {
        empatyLl.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
    }

    /**
     * Shows the grid only for a non-empty item list. A null or empty list switches to the empty
     * panel and also clears the adapter, so no stale results from an earlier search stay in the
     * grid.
     */
    public void getResult(SinglePageData singlePageData) {
        if (singlePageData.getItemList() != null && singlePageData.getItemList().size() > 0) {
            empatyLl.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            appGridAdapter.setData(singlePageData.getItemList());
            appGridAdapter.notifyDataSetChanged();
        } else {
            empatyLl.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            emptyTv.setText("很抱歉，没有找到相关的结果");
            appGridAdapter.setData(new ArrayList<>());
            appGridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Every listener here is set on fields assigned in onCreate, so this must run after the views
     * and appGridAdapter exist.
     */
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Button path. An empty keyword only shows a toast. Otherwise the result area is shown,
        // the keyword is saved under the "app" history key, and the request is sent. This is the
        // same sequence as onEditorAction.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                key = searchEt.getText().toString();
                if (!StringUtils.isEmpty(key)) {
                    resultLl.setVisibility(View.VISIBLE);
                    CurrentSearch.getSearch().saveKeyToDB("app", key);
                    searchAppPresenter.searchApp(key);

                } else {
                    ToastUtil.showCenterToast("请输入关键字");
                }
            }
        });
        deleteHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-cancelable confirmation dialog; only the positive button clears both the
                // stored "app" history and the chips on screen.
                new PanterDialog(SearchAppActivity.this)
                        .setMessage("确认删除全部历史记录？")
                        .setNegative("取消")
                        .setPositive("确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogButtonClicked(PanterDialog dialog) {
                                CurrentSearch.getSearch().removeSearch("app");
                                keyHisFl.removeAllViews();
                            }
                        })
                        .withAnimation(Animation.SLIDE)
                        .isCancelable(false)
                        .show();
            }
        });
        appGridAdapter.setOnAppClickListener(new AppGridAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppData appData) {
                // A null item, null address or empty address shows a toast and returns, so no
                // container is built without a URL.
                if (appData == null || appData.getAddress() == null || StringUtils.isEmpty(appData.getAddress())) {
                    ToastUtil.showCenterToast("应用url配置不存在");
                    return;
                }
                // Adapts the tapped AppData to the ContainerApp that ContainerUtil expects,
                // mapping id, title and address. getName and getUrl fall back to an empty string
                // when their field is null.
                ContainerApp containerApp = new ContainerApp() {
                    @Override
                    public String getId() {

                        if (appData == null || appData.getAddress() == null) {
                            return null;
                        }
                        return appData.getId();
                    }

                    @Override
                    public String getName() {
                        if (appData == null || appData.getTitle() == null) {
                            return "";
                        }
                        return appData.getTitle();
                    }

                    @Override
                    public String getUrl() {
                        // 返回应用地址
                        if (appData == null || appData.getAddress() == null) {
                            return "";
                        }
                        return appData.getAddress();
                    }
                };
                ContainerUtil.openPublicH5(ContextUtil.getContext(), containerApp);
            }
        });


    }

    /**
     * Clears the stored user, then starts the login screen with NEW_TASK and CLEAR_TASK so the
     * existing task's activities are dropped. finish() also ends this one.
     */
    @Override
    public void onAutoLogin() {
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.app_frag_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        searchEt = findViewById(R.id.search_company_act_et);
        searchHisLl = findViewById(R.id.search_history_ll);
        resultLl = findViewById(R.id.search_company_act_result);
        deleteHisBtn = findViewById(R.id.search_delete_history);
        keyHisFl = findViewById(R.id.search_history_content);
        searchEt.setOnEditorActionListener(this);
        searchBtn = findViewById(R.id.search_company_act_btn);
        gridView = findViewById(R.id.search_app_act);
        // The adapter starts on the empty appData list and must exist before initListener sets its
        // click listener.
        appGridAdapter = new AppGridAdapter(this, appData);
        gridView.setAdapter(appGridAdapter);
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);

        // The history panel is always made visible. Chips are built only when the stored "app"
        // history is non-null and non-empty.
        searchHisLl.setVisibility(View.VISIBLE);
        List<String> childrenList = CurrentSearch.getSearch().getHisSearch("app");
        if (childrenList != null && childrenList.size() > 0) {
            setFlowLayoutData(childrenList, keyHisFl);
        }
        initListener();

    }

    /**
     * Handles only the IME search action on the search box, repeating the button's validation,
     * history save and search, then hiding the keyboard. Returning true consumes the action even
     * when the keyword is empty. Any other action or view returns false, so default handling
     * continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int id = v.getId();
        if (id == R.id.search_company_act_et && actionId == EditorInfo.IME_ACTION_SEARCH) {
            key = searchEt.getText().toString();
            if (!StringUtils.isEmpty(key)) {
                resultLl.setVisibility(View.VISIBLE);
                CurrentSearch.getSearch().saveKeyToDB("app", key);
                searchAppPresenter.searchApp(key);
            } else {
                ToastUtil.showCenterToast("请输入关键字");
            }
            // getCurrentFocus can be null when no view has focus, so the keyboard is hidden only
            // when one does.
            if (getCurrentFocus() != null) {
                KeyBoardUtil.hideKeyboard(getCurrentFocus(), this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void register() {
        super.register();
        // Links the presenter to this activity as its view; searchApp's callbacks report to this
        // view.
        searchAppPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Pairs with register by detaching this view from the presenter.
        searchAppPresenter.detachView();
    }

    @Override
    public int layoutID() {
        return R.layout.search_app_act;
    }
}

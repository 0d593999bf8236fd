/*
 * Shows an app centre screen with the user's own apps in a grid above a categorised list of all
 * apps, and lets the user open, add or remove apps. refresh fires two presenter requests, and the
 * callbacks fill the adapters and stop the pull-to-refresh spinner once both have answered. The
 * grid adapter and the category list share per-app flags: isEdit draws the delete badge and canAdd
 * says whether a catalogue app may still be added. These flags are recomputed whenever edit mode
 * changes or data arrives. Leaving edit mode posts the chosen app ids in grid order and then
 * reloads the grid.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.NoScrollGridView;
import com.jaldevo.lib.base.view.NoScrollListView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.adapter.AppGridListAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppMenuData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.DividAppData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.SinglePageData;
import com.jaldevo.zqt.gov.baseapp.ui.app.search.SearchAppActivity;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用首页
 */
public class AppMainFragment extends BaseFragment implements AppMainContract.View {
    private ImageView ivBack;   //后退
    private TextView searchTv;  //搜索
    private SmartRefreshLayout srl; //刷新
    private AppGridListAdapter appGridAdapter;  //所有应用适配器
    private NoScrollGridView gv;  //我的应用列表
    private NoScrollListView listView;    //所有应用列表
    /**
     * Category list from the last all-apps response; each entry holds a flat app list plus
     * optional sub-categories, and every scan of canAdd walks both levels.
     */
    private List<AppMenuData> appFatherDataList = new ArrayList<>();   //外层数据实体
    private boolean isfirst = true; //判断是否是首次进入
    private boolean isforward = false;  //判断是否前进后退操作
    private TextView editBtn;   //编辑按钮
    /**
     * Adapter for the user's apps; its list is edited in place when tiles are added or removed in
     * edit mode, and its relIds are what gets posted.
     */
    private CommonLvAdapter<HomeAppData> myAppAdapter;  //我的应用适配器
    private LinearLayout empatyLl;  //内容为空时显示
    private TextView emptyTv;   //空内容提示
    /**
     * Only a result carrying this code and non-null data triggers a reload of the user's apps.
     */
    private static final int REQUEST_CODE_EDIT_APP = 666;
    AppMainPresenter appMainPresenter = new AppMainPresenter();
    /**
     * True between tapping the edit button and tapping it again to finish; it decides whether taps
     * open an app or edit the grid.
     */
    private boolean isEdit = false; //判断是否是编辑状态
    /**
     * Number of presenter requests still unanswered; refresh sets it to 2 and finishLoading counts
     * it down.
     */
    private int requestCount = 0;   //刷新初始计数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_frag_main, container, false);
        ivBack = view.findViewById(R.id.iv);
        ivBack.setImageResource(BaseConstants.IV_BACK_RESOURCE_ID);
        srl = view.findViewById(R.id.srl);
        gv = view.findViewById(R.id.app_frag_main_myapp);
        searchTv = view.findViewById(R.id.app_frag_main_search);
        // Only pull-to-refresh is used; loading more pages is turned off.
        srl.setEnableLoadMore(false);
        srl.setEnableAutoLoadMore(false);
        srl.autoRefresh();
        listView = view.findViewById((R.id.app_frag_rv));
        appGridAdapter = new AppGridListAdapter(getContext(), new ArrayList<AppMenuData>());
        listView.setAdapter(appGridAdapter);
        editBtn = view.findViewById(R.id.app_frag_main_btn);
        // Stays disabled until the all-apps request answers, so edit mode cannot start before
        // canAdd can be computed.
        editBtn.setEnabled(false);
        // Null data at first; getCustomAppSuccess fills it later.
        myAppAdapter = new CommonLvAdapter<HomeAppData>(null, R.layout.item_homeapp_gridview) {
            @Override
            public void convert(CommonLvViewHolder holder, int position, HomeAppData appData) {
                ImageView imageView = holder.getView(R.id.iv_item_homeapp);
                TextView textView = holder.getView(R.id.tv_item_homeapp);
                ImageView editBadge = holder.getView(R.id.item_homeapp_add);

                // Tiles marked for edit show a delete badge, while the rest hide it.
                if (appData.isEdit) {
                    editBadge.setVisibility(View.VISIBLE);
                    editBadge.setImageResource(R.mipmap.ic_app_delete);
                } else {
                    editBadge.setVisibility(View.GONE);
                }

                // A full "http…" avatar is loaded as is; a relative path gets a base URL picked by
                // package name. For example "img/a.png" in a package whose name contains "test"
                // loads BASE_DOWNLOAD_URL_YXCOMTEST + "img/a.png". A null or empty avatar shows
                // the default icon.
                if (appData.getAvatar() != null && !StringUtils.isEmpty(appData.getAvatar())) {
                    if (appData.getAvatar().startsWith("http")) {
                        CommonUtils.setImageByUrl(getActivity(), imageView, appData.getAvatar());
                    } else {
                        String pn = BaseApplication.application.getPackageName();
                        if (!StringUtils.isEmpty(pn) && pn.contains("test")) {
                            CommonUtils.setImageByUrl(getActivity(), imageView, CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST + appData.getAvatar());
                        } else {
                            CommonUtils.setImageByUrl(getActivity(), imageView, CommonConstants.BASE_DOWNLOAD_URL_YXCOM + appData.getAvatar());
                        }
                    }

                } else {
                    imageView.setImageResource(R.mipmap.ic_app_default);
                }
                textView.setText(appData.getTitle());
            }
        };

        gv.setAdapter(myAppAdapter);
        empatyLl = view.findViewById(R.id.empty_Ll);
        emptyTv = view.findViewById(R.id.empty_tv);

        // The pull gesture is enabled only while the first row of the list is visible, so dragging
        // down inside the list scrolls instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                srl.finishRefresh();
                if (firstVisibleItem == 0) {
                    srl.setEnableRefresh(true);
                } else {
                    srl.setEnableRefresh(false);
                }
            }
        });
        initListener();
        return view;
    }

    //判断是否是可以再次添加的状态
    private void alterCanAdd(String relid, List<AppData> list) {
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                AppData appData = list.get(j);
                if (TextUtils.equals(appData.relId, relid)) {
                    appData.canAdd = true;
                    break;
                }
            }
        }
    }

    //检验当前ID是否需要添加
    private void checkCanAdd(List<AppData> list) {
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                AppData data = list.get(j);
                data.isEdit = isEdit;
                boolean canAdd = true;

                if (myAppAdapter.getDatas() != null && myAppAdapter.getDatas().size() > 0) {
                    for (HomeAppData homeAppData : myAppAdapter.getDatas()) {
                        if (TextUtils.equals(homeAppData.relId, data.relId)) {
                            canAdd = false;
                            break;
                        }
                    }
                }
                data.canAdd = canAdd;
            }
        }
    }

    //初始化监听
    private void initListener() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap deletes the tile. First every category and sub-category makes
                // the matching catalogue app addable again, then the tile is removed; the relId is
                // read before the removal.
                if (isEdit) {
                    String relid = myAppAdapter.getDatas().get(position).relId;
                    for (int j = 0; j < appFatherDataList.size(); j++) {
                        AppMenuData appFatherData = appFatherDataList.get(j);
                        SinglePageData singlePageData = appFatherData.getAppList();
                        List<DividAppData> dividAppDataList = appFatherData.getAppTypeChildren();

                        if (singlePageData != null) {
                            List<AppData> childList = singlePageData.getItemList();
                            alterCanAdd(relid, childList);
                        }

                        if (dividAppDataList != null && dividAppDataList.size() > 0) {
                            for (int k = 0; k < dividAppDataList.size(); k++) {
                                DividAppData dividAppData = dividAppDataList.get(k);
                                if (dividAppData != null) {
                                    List<AppData> childList = dividAppData.getAppList().getItemList();
                                    alterCanAdd(relid, childList);
                                }
                            }
                        }

                        // Runs once per category, so the list adapter is redrawn after each
                        // category's flags change.
                        refreshStatus();
                    }
                    myAppAdapter.getDatas().remove(position);
                    myAppAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode the tile opens its address in the H5 container, or a toast
                    // is shown when the address is null or empty.
                    HomeAppData appData = myAppAdapter.getDatas().get(position);
                    if (appData != null && appData.getAddress() != null && !StringUtils.isEmpty(appData.getAddress())) {
                        // The outer check already ensures a non-null address. getId still returns
                        // null and the other getters return "" when a field is missing.
                        ContainerApp containerApp = new ContainerApp() {
                            @Override
                            public String getId() {
                                if (appData != null && appData.getAddress() != null) {
                                    return appData.getId();
                                }
                                return null;
                            }

                            @Override
                            public String getName() {
                                if (appData != null && appData.getTitle() != null) {
                                    return appData.getTitle();
                                }
                                return "";
                            }

                            @Override
                            public String getUrl() {
                                if (appData != null && appData.getAddress() != null) {
                                    return appData.getAddress();
                                }
                                return "";
                            }
                        };
                        ContainerUtil.openPublicH5(getContext(), containerApp);
                    } else {
                        ToastUtil.showCenterToast("应用url配置不存在");
                    }
                }
            }
        });

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //添加应用
        appGridAdapter.setOnAppClickListener(new AppGridListAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppData appData) {
                if (isEdit) {
                    if (appData.canAdd) {
                        HomeAppData homeAppData = new HomeAppData();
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
                        homeAppData.isEdit = true;
                        myAppAdapter.getDatas().add(homeAppData);
                        myAppAdapter.notifyDataSetChanged();
                        appData.canAdd = false;
                        refreshStatus();
                    } else {
                        ToastUtil.showCenterToast("已添加过该应用");
                    }

                } else {
                    // Outside edit mode a catalogue tap opens the app exactly as a grid tap does.
                    if (appData != null && appData.getAddress() != null && !StringUtils.isEmpty(appData.getAddress())) {
                        ContainerApp containerApp = new ContainerApp() {
                            @Override
                            public String getId() {
                                if (appData != null && appData.getAddress() != null) {
                                    return appData.getId();
                                }
                                return null;
                            }

                            @Override
                            public String getName() {
                                if (appData != null && appData.getTitle() != null) {
                                    return appData.getTitle();
                                }
                                return "";
                            }

                            @Override
                            public String getUrl() {
                                if (appData != null && appData.getAddress() != null) {
                                    return appData.getAddress();
                                }
                                return "";
                            }
                        };
                        ContainerUtil.openPublicH5(getContext(), containerApp);
                    } else {
                        ToastUtil.showCenterToast("应用url配置不存在");
                    }
                }
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing edit mode is refused while the grid is empty, so at least one app is
                // always posted. Otherwise the relIds are collected in current grid order and
                // posted; postSuccess later reloads the grid.
                if (isEdit) {
                    if (myAppAdapter.getDatas().size() == 0) {
                        ToastUtil.showCenterToast("至少保留1个应用");
                        return;
                    }
                    // Sets a shared refresh flag on the SingleUtil singleton before the new app
                    // set is posted.
                    SingleUtil.getInstance().setRefrsh(true);
                    isEdit = false;
                    editBtn.setText("编辑");
                    List<String> list = new ArrayList<>();
                    for (HomeAppData homeAppData : myAppAdapter.getDatas()) {
                        list.add(homeAppData.relId);
                    }
                    appMainPresenter.postApp(list);
                } else {
                    isEdit = true;
                    editBtn.setText("完成");
                }

                // Both branches end here: every tile takes the new mode. updateStatus then copies
                // the mode and recomputes canAdd on every catalogue app.
                for (int j = 0; j < myAppAdapter.getDatas().size(); j++) {
                    HomeAppData homeAppData = myAppAdapter.getDatas().get(j);
                    homeAppData.isEdit = isEdit;
                    myAppAdapter.notifyDataSetChanged();
                }
                updateStatus();
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), SearchAppActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Redraws the category list and then calls the adapter's setCanAdd; callers change the flags
     * first.
     */
    private void refreshStatus() {
        appGridAdapter.notifyDataSetChanged();
        appGridAdapter.setCanAdd();
    }

    //更新添加应用的状态
    private void updateStatus() {
        for (int i = 0; i < appFatherDataList.size(); i++) {
            AppMenuData data = appFatherDataList.get(i);
            SinglePageData singlePageData = data.getAppList();
            List<DividAppData> dividAppDataList = data.getAppTypeChildren();

            if (singlePageData != null) {
                List<AppData> list = singlePageData.getItemList();
                checkCanAdd(list);
            }
            if (dividAppDataList != null && dividAppDataList.size() > 0) {
                for (int j = 0; j < dividAppDataList.size(); j++) {
                    DividAppData dividAppData = dividAppDataList.get(j);
                    if (dividAppData != null) {
                        List<AppData> childList = dividAppData.getAppList().getItemList();
                        checkCanAdd(childList);
                    }
                }
            }

            refreshStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause.
        isforward = true;
        // The first resume is skipped because onViewCreated has just called refresh. Later resumes
        // refetch only the lists that are still empty, such as after a failed or empty response.
        if (isfirst) {
            isfirst = false;
        } else {
            if (myAppAdapter.getDatas().size() == 0) {
                appMainPresenter.getCustomApp();
            }
            if (appFatherDataList.size() == 0) {
                appMainPresenter.getAllApp();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load of both lists as soon as the views exist.
        refresh();
    }

    @Override
    public void register() {
        super.register();
        // Paired with unRegister, which detaches the presenter.
        appMainPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        appMainPresenter.detachView();
    }

    @Override
    public void onPause() {
        super.onPause();
        isforward = false;
    }

    @Override
    public void getAllAppSuccess(AppFatherData appFatherData) {
        // Counts this answer toward stopping the spinner and lets editing start whether or not
        // data came back.
        finishLoading();
        editBtn.setEnabled(true);
        if (appFatherData.getAppTypeChildren() != null && appFatherData.getAppTypeChildren().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            empatyLl.setVisibility(View.GONE);
            // The category list is replaced by the response's children, handed to the list
            // adapter, and then given canAdd flags against the current grid.
            appFatherDataList = appFatherData.getAppTypeChildren();
            appGridAdapter.resetData(appFatherDataList);
            updateStatus();
        } else {
            // An empty or null response clears the categories, so the next onResume asks for them
            // again, and shows the empty hint.
            appFatherDataList = new ArrayList<>();
            empatyLl.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyTv.setText("没有更多数据了");
        }

    }

    @Override
    public void getAllAppError() {
        finishLoading();
        editBtn.setEnabled(true);
        // On error the previous categories are kept in memory but hidden behind the error hint.
        empatyLl.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
    }

    @Override
    public void getCustomAppSuccess(List<HomeAppData> customAppDataList) {
        finishLoading();
        // A null or empty response leaves the grid unchanged. Otherwise new items take the current
        // edit mode only while editing; outside edit mode the loop exits on its first pass.
        if (customAppDataList != null && customAppDataList.size() > 0) {
            for (int i = 0; i < customAppDataList.size(); i++) {
                if (isEdit) {
                    HomeAppData data = customAppDataList.get(i);
                    data.isEdit = isEdit;
                } else {
                    break;
                }
            }
            myAppAdapter.setDatas(customAppDataList, true);
        }
    }

    @Override
    public void getCustomAppFailed() {
        finishLoading();
    }

    /**
     * The spinner stops only when the count reaches exactly zero. For example, after refresh sets
     * it to 2, the first answer leaves 1 and the second leaves 0 and stops it.
     */
    private void finishLoading() {
        requestCount--;
        if (requestCount == 0) {
            srl.finishRefresh();
        }
    }

    @Override
    public void postSuccess() {
        // Records on the current user that the app set changed, then reloads the grid so it
        // matches what was saved.
        CurrentUser.getCurrentUser().updateRefreshApp(true);
        appMainPresenter.getCustomApp();
    }

    @Override
    public void onAutoLogin() {
        // Clears the stored user and starts the login screen in a fresh task. CLEAR_TASK drops the
        // existing back stack, and the host activity is also finished.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setClass(getActivity(), UserLoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any non-null data for this request reloads the user's
        // apps.
        if (requestCode == REQUEST_CODE_EDIT_APP && data != null) {
            appMainPresenter.getCustomApp();
        }
    }

    public void refresh() {
        // Editing stays disabled until the all-apps answer arrives. The counter is reset and
        // raised once per request, so finishLoading stops the spinner only after both answers.
        editBtn.setEnabled(false);
        requestCount = 0;
        appMainPresenter.getAllApp();
        requestCount++;
        appMainPresenter.getCustomApp();
        requestCount++;
    }
}

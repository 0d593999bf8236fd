/*
 * Shows one category of the user's follows as a paged, pull-to-refresh list whose rows can be
 * swiped away or opened. Pull-to-refresh, the first automatic load and the next-page trigger all
 * go through onDoRefresh or onDoNextPage, which call FocusListPresenter.loadList with the category
 * type, page number and page size. The presenter answers with loadSuccess, loadError or
 * onAutoLogin and then calls completeLoading, which clears isPullRefresh so the next request may
 * start. A swipe delete asks the presenter to remove the item, and the row only goes once
 * removeSuccess returns with its id. The presenter is attached in register and detached in
 * unRegister.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.recyclerview.OnNextPageListener;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.lib.base.view.recyclerview.RefreshRecyclerView;
import com.jaldevo.lib.base.view.recyclerview.RefreshRecyclerViewUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusListData;

import java.util.ArrayList;

public class FocusListFragment extends BaseFragment implements OnRecyclerViewItemClickListener, FocusListContract.View {
    private FocusListAdapter focusListAdapter;
    private RefreshRecyclerView refreshRecyclerView;
    private int totalRecords;
    /**
     * Current 1-based page. It is advanced locally before a next-page request and then overwritten
     * with the page number the server reports in loadSuccess.
     */
    private int pageNo;
    /**
     * Sent as a string with every list request, so each page asks for 10 rows.
     */
    private int pageSize = 10;
    private String type;
    /**
     * 起始页为1
     */
    private static final int PAGE_STARTING = 1;
    /**
     * Set when a list request starts and cleared only in completeLoading. While it is true,
     * refresh and next-page triggers are ignored, so at most one list request runs at a time.
     */
    private boolean isPullRefresh = false;
    /**
     * Backing list handed to the adapter; removeSuccess scans it to find the index of the deleted
     * row.
     */
    private ArrayList<FocusData> focusDataList;
    /**
     * Read from the "name" argument and used as the page name when a detail page opens.
     * newInstance does not set it, so it stays null for fragments made that way.
     */
    private String title;
    private boolean isforward = false;
    FocusListPresenter focusListPresenter = new FocusListPresenter();

    /**
     * Builds a fragment with only the "type" argument, which selects the category sent in each
     * list request.
     */
    public static FocusListFragment newInstance(String type) {
        FocusListFragment fragment = new FocusListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setListener() {
        refreshRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDoRefresh();
            }
        });
        refreshRecyclerView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                onDoNextPage();
            }
        });
        // Posting defers the first load until the view is attached, then shows the spinner and
        // loads page 1 as if the user had pulled.
        refreshRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshRecyclerView.setRefreshing(true);
                onDoRefresh();
            }
        });
        focusListAdapter.setOnDelListener(new FocusListAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, FocusData data) {
                // Only the delete request is sent here; the row stays until the presenter reports
                // success through removeSuccess.
                focusListPresenter.remove(data.getId());
            }

            @Override
            public void onTop(int pos) {

            }
        });
        focusListAdapter.setOnItemDetailClickListener(new FocusListAdapter.onItemDetailListener() {
            @Override
            public void onDetailClick(int pos, FocusData focusData) {
                // Items with a null or empty baseId do nothing on click.
                if (focusData != null && focusData.getBaseId() != null && !TextUtils.isEmpty(focusData.getBaseId())) {

                    ContainerApp containerApp = new ContainerApp() {
                        @Override
                        public String getName() {
                            return title;
                        }

                        @Override
                        public String getUrl() {
                            // The detail address is the fixed page with the item's baseId appended
                            // as the id query value.
                            return "https://app.portal.example/zqt_app/#/detailV2?id=" + focusData.getBaseId();
                        }

                        @Override
                        public String getId() {
                            return null;
                        }
                    };
                    com.jaldevo.lib.base.basecontainer.ContainerUtil.openPrivateH5(getContext(), containerApp);
                }
            }
        });

    }

    /**
     * 请求完成
     */
    @Override
    public void completeLoading() {
        // The presenter calls this after every answered list request, whether it succeeded, failed
        // or needed a new login. That stops the refresh spinner and lets triggers be accepted
        // again.
        refreshRecyclerView.refreshComplete();
        isPullRefresh = false;
    }

    /**
     * 数据加载后错误
     */
    @Override
    public void loadError() {
        // Marks the adapter empty with code 1, which differs from the code 0 used when the server
        // has no records, and stops further paging.
        focusListAdapter.setEmpty(1);
        refreshRecyclerView.setLoadMoreEnable(false);
    }

    /**
     * 数据加载成功
     *
     * @param focusListData
     */
    @Override
    public void loadSuccess(FocusListData focusListData) {

        // A record count of zero or less means there are no follows at all. pageNo is left
        // unchanged and paging stops.
        if (focusListData.getRecordCount() <= 0) {
            focusListAdapter.setEmpty(0);
            refreshRecyclerView.setLoadMoreEnable(false);
            return;
        }
        // Taking the server's page keeps the next-page count in step with what was really
        // returned.
        pageNo = focusListData.getCurPage();
        if (focusListData.getItemList() != null) {
            // Page 1 replaces the rows and any later page is appended; an empty first page shows
            // the empty state instead. A null item list leaves the rows as they are but still
            // updates paging.
            if (pageNo == PAGE_STARTING) {
                if (focusListData.getItemList().size() == 0) {
                    focusListAdapter.setEmpty(0);
                    refreshRecyclerView.setLoadMoreEnable(false);
                    return;
                } else {
                    //重置listview
                    focusListAdapter.resetList(focusListData.getItemList());

                }
            } else {
                //追加列表
                focusListAdapter.addList(focusListData.getItemList());
            }
        }

        // For example, with 3 pages, a reply for page 2 keeps loading more on, and the reply for
        // page 3 turns it off.
        if (pageNo < focusListData.getPageCount()) {
            refreshRecyclerView.setLoadMoreEnable(true);
        } else {
            refreshRecyclerView.setLoadMoreEnable(false);
        }
        focusListAdapter.notifyDataSetChanged();
    }

    /**
     * 自动登录跳转登录
     */
    @Override
    public void onAutoLogin() {
        // Drops the stored user, starts the login screen in a fresh task that clears the back
        // stack, then finishes the hosting activity.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent backLoginIntent = new Intent();
        backLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        backLoginIntent.setClass(getContext(), UserLoginActivity.class);
        startActivity(backLoginIntent);
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type early; onCreateView reads it again together with the name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(getContext(), R.layout.setting_favorite_list_act, null);
        refreshRecyclerView = view.findViewById(R.id.activity_favorite_list);
        // A new empty list and adapter are made each time the view is built, so rows are refetched
        // after the view is recreated.
        focusDataList = new ArrayList<>();
        focusListAdapter = new FocusListAdapter(getContext(), focusDataList);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshRecyclerView.setAdapter(focusListAdapter);
        refreshRecyclerView.setRefreshEnable(true);
        focusListAdapter.setListener(this);
        focusListAdapter.notifyDataSetChanged();
        RefreshRecyclerViewUtil.initRefreshViewColorSchemeColors(refreshRecyclerView, getResources());
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            title = bundle.getString("name");
        }

        // Listeners are set last because they use the adapter and list view built above, and the
        // posted first load needs both.
        setListener();
        return view;
    }

    /**
     * 加载下一页
     */
    protected void onDoNextPage() {
        // 判断是否正在刷新
        if (!isPullRefresh) {
            // For example, after page 1 this asks for page 2; the server's reply then sets pageNo
            // to the page it actually returned.
            pageNo++;
            isPullRefresh = true;
            focusListPresenter.loadList(type, String.valueOf(pageNo), String.valueOf(pageSize));
        }
    }

    @Override
    public void onItemClick(View view, Object obj) {


    }

    /**
     * 刷新时
     */
    protected void onDoRefresh() {
        if (!isPullRefresh) {
            // A refresh always restarts from page 1, and loadSuccess then replaces the rows rather
            // than appending.
            pageNo = PAGE_STARTING;
            isPullRefresh = true;
            focusListPresenter.loadList(type, String.valueOf(pageNo), String.valueOf(pageSize));
        }
    }

    /**
     * 注册逻辑层
     */
    @Override
    public void register() {
        super.register();
        // Attaching gives the presenter this fragment as its view. After detachView, its callbacks
        // find no view and return without touching the UI.
        focusListPresenter.attachView(this);

    }

    /**
     * 移除数据
     */
    @Override
    public void removeSuccess(String id) {
        // Removes the row of the follow whose delete has answered, wherever it stands by now.
        for (int i = 0; i < focusDataList.size(); i++) {
            // TextUtils.equals treats two nulls as equal, and only the first matching row is
            // removed.
            if (TextUtils.equals(focusDataList.get(i).getId(), id)) {
                focusListAdapter.removeData(i);
                return;
            }
        }
    }


    /**
     * 取消注册逻辑层
     */
    @Override
    public void unRegister() {
        super.unRegister();
        focusListPresenter.detachView();

    }
}

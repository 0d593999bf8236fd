package com.jaldevo.zqt.gov.baseapp.ui.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.recyclerview.LoadMoreRecyclerView;
import com.jaldevo.lib.base.view.recyclerview.OnNextPageListener;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter.TaskListAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskListData;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class TodoListFragment extends BaseFragment implements OnRecyclerViewItemClickListener, TodoListContract.View {
    /**
     * When pageNo equals this value, loadSuccess resets the adapter list instead of appending to
     * it.
     */
    private static final int PAGE_STARTING = 1;

    private LoadMoreRecyclerView recyclerView;
    List<TaskData> datas;
    private TaskListAdapter adapter;
    /**
     * One-based page being requested. It is set to 1 for the first load and for refreshes, and
     * incremented for each next-page request.
     */
    private int pageNo;
    private int pageSize = 10;
    /**
     * Makes the first visible onResume skip reloading, because setListener already queues page 1.
     */
    private boolean isfirst = true;
    private boolean isforward = false;
    /**
     * Set from a next-page request until its result or error arrives. While it is set, onResume
     * does not reset pageNo to 1.
     */
    private boolean loadingMore = false;

    TodoListPresenter todoListPresenter = new TodoListPresenter();

    private void setListener() {
        recyclerView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // Advanced before the request, so that loadSuccess appends the returned page
                // rather than replacing the list.
                pageNo++;
                loadingMore = true;
                todoListPresenter.loadList(String.valueOf(pageNo), String.valueOf(pageSize));
            }
        });
        // Posted so the first load runs after the view is attached rather than during
        // onCreateView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                todoListPresenter.loadList(String.valueOf(pageNo), String.valueOf(pageSize));
            }
        });
    }

    @Override
    public void completeLoading() {
        recyclerView.refreshComplete();
    }

    @Override
    public void loadError() {
        loadingMore = false;
        // Uses 1 where the empty-result paths use 0, so the adapter can distinguish failure from
        // emptiness. Load-more is disabled, and pageNo stays as it was until a refresh resets it.
        adapter.setEmpty(1);
        recyclerView.setLoadMoreEnable(false);
    }

    @Override
    public void loadSuccess(TaskListData data) {
        loadingMore = false;
        if (data != null) {
            // A total of zero or less stops here: the list is marked empty and paging is disabled
            // before any rows are replaced or added.
            if (data.getTotalCount() <= 0 ) {
                adapter.setEmpty(0);
                recyclerView.setLoadMoreEnable(false);
                return;
            }
            if (pageNo == PAGE_STARTING) {
                adapter.resetList(data.getDatas());
            } else {
                adapter.addList(data.getDatas());
            }
            // Example: with 3 total pages, pages 1 and 2 keep load-more enabled and page 3
            // disables it.
            if (pageNo < data.getTotalPage()) {
                recyclerView.setLoadMoreEnable(true);
            } else {
                recyclerView.setLoadMoreEnable(false);
            }
            adapter.notifyDataSetChanged();

        } else {
            // A null body, as from an unsuccessful HTTP response, ends up as an empty list.
            adapter.setEmpty(0);
            recyclerView.setLoadMoreEnable(false);
        }
    }

    @Override
    public void onAutoLogin() {
        // Removes the stored user before opening login. NEW_TASK plus CLEAR_TASK clears the back
        // stack, and the current activity is finished too.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getActivity(), UserLoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the container supplies no layout params.
        View rootView = View.inflate(getContext(), R.layout.homepage_rec_list_frg, null);
        recyclerView = rootView.findViewById(R.id.fragment_homepage_rec_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        datas = new ArrayList<>();
        adapter = new TaskListAdapter(getContext(), datas);
        recyclerView.setAdapter(adapter);
        // Sends row taps to onItemClick. This is set before setListener triggers the first load.
        adapter.setListener(this);
        adapter.notifyDataSetChanged();
        setListener();
        return rootView;
    }

    @Override
    public void onItemClick(View view, Object data) {
        // Every clicked item is cast to TaskData; a different type would throw ClassCastException.
        TaskData task = (TaskData) data;
        final String url = task.getUrl();
        // Rows without a URL do nothing. Others open with a null id, the task's name and its URL.
        if (!TextUtils.isEmpty(url)) {
            ContainerApp app = new ContainerApp() {
                @Override
                public String getId() {
                    return null;
                }

                @Override
                public String getName() {
                    return task.getName();
                }

                @Override
                public String getUrl() {
                    return url;
                }
            };
            ContainerUtil.openPrivateH5(getContext(), app);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also invoked from setUserVisibleHint when the tab becomes hidden.
        isforward = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment visible in a pager reloads, so hidden tabs send no requests on resume.
        if (getUserVisibleHint()) {
            isforward = true;
            // 如果是第一次加载，则不刷新
            if (isfirst) {
                isfirst = false;
            } else if (!loadingMore) {
                pageNo = 1;
                todoListPresenter.loadList(String.valueOf(pageNo), String.valueOf(pageSize));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void register() {
        super.register();
        // Registers this fragment to receive the presenter's callbacks; unRegister removes it.
        todoListPresenter.attachView(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes inside a pager are forwarded by hand. Being shown while resumed
        // triggers onResume and its refresh; being hidden triggers onPause.
        super.setUserVisibleHint(isVisibleToUser);
        // fragment的显示事件
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) {
            onPause();
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
        todoListPresenter.detachView();
    }

}

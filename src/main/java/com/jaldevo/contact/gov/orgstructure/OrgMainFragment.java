/*
 * Shows one level of the organization tree as a list of sub-departments above a list of members,
 * inside one outer ScrollView with pull-to-refresh. onCreateView builds the views and click
 * handlers. onViewCreated then starts an automatic refresh whose listener asks OrgMainPresenter
 * for the department in curdepartmentId, and the presenter answers through getOrgDeptSuccess or
 * getOrgDeptError. The presenter must be attached through register before a refresh fires, since
 * getOrgDept calls showProgress on its view. Tapping a department opens the next level, tapping a
 * member opens the details screen, and the phone icon places a call after a permission check and a
 * confirmation dialog.
 */
package com.jaldevo.contact.gov.orgstructure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.adapter.DepartmentListAdapter;
import com.jaldevo.contact.gov.adapter.MemberListAdapter;
import com.jaldevo.contact.gov.data.DepartmentsData;
import com.jaldevo.contact.gov.detail.MemberDetailsActivity;
import com.jaldevo.contact.gov.main.SearchGlobalActivity;
import com.jaldevo.contact.gov.orgstructure.data.OrgListData;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组织架构中的搜索
 */
public class OrgMainFragment extends BaseFragment implements OrgMainContract.View {

    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    //搜索部门的框
    private TextView searchEditText;
    //设置一个最外层的滚动条
    private ScrollView scrollView;
    //刷新加载的控件
    private SmartRefreshLayout smartRefreshLayout;
    //部门的适配器
    private DepartmentListAdapter departmentViewAdapter;
    //用户的适配器
    private MemberListAdapter userViewAdapter;
    //部门
    private RecyclerView deparmentRecyclerView;
    //用户
    private RecyclerView userRecyclerView;
    //数据为空或错误是的样式
    private LinearLayout empatyLl;
    private TextView emptyTv;
    //部门数据实体
    private List<DepartmentsData> departmentDataTObjects = new ArrayList<>();
    /**
     * Members currently shown by userViewAdapter; member taps index into this same list, so it is
     * replaced together with the adapter's items.
     */
    private List<MembersData> membersDatas = new ArrayList<>();
    //用户的view
    private LinearLayout userLl;

    //当前部门的id和名称
    private String curdepartmentId;
    private String curdepartmentName;

    //初始化P层数据
    OrgMainPresenter orgMainPresenter = new OrgMainPresenter();

    /**
     * 结束刷新
     */
    private void finishLoad() {
        // Stops both the refresh and the load-more animations; the success and error callbacks
        // both end here so the refresh header closes once the request is answered.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }


    @Override
    public void getOrgDeptError() {
        // Swaps the lists for the empty layout with an error message; the adapters keep their
        // previous items, which are only hidden.
        empatyLl.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
        finishLoad();
    }

    @Override
    public void getOrgDeptSuccess(OrgListData orgListData) {
        // Results are applied only while the layout is in the Refreshing state; a response
        // arriving in any other state is dropped, and only finishLoad runs.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            // Starts from the empty state and switches back to the lists only if a department or
            // member list below is non-empty; for example, a null OrgListData leaves the "no more
            // data" message showing.
            empatyLl.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            emptyTv.setText("没有更多数据了");
            if (orgListData != null) {
                if (orgListData.getDept() != null && orgListData.getDept().size() > 0) {
                    // Collections.sort orders this list in place by DepartmentsData's natural
                    // ordering, and the same list goes to the adapter and to the click handler, so
                    // tap positions match the rows shown.
                    departmentDataTObjects = orgListData.getDept();
                    // 排序
                    Collections.sort(departmentDataTObjects);
                    departmentViewAdapter.setItems(departmentDataTObjects);
                    departmentViewAdapter.notifyDataSetChanged();
                    empatyLl.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }

                // 如果用户数量大于0，看这个字段有没有数据
                if (orgListData.getUser() != null && orgListData.getUser().size() > 0) {
                    // The adapter and the click handler share this list; with no members the else
                    // branch only hides the section and leaves the previous membersDatas in place.
                    membersDatas = orgListData.getUser();
                    userViewAdapter.setItems(membersDatas);
                    userViewAdapter.notifyDataSetChanged();
                    empatyLl.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    userLl.setVisibility(View.VISIBLE);
                } else {
                    userLl.setVisibility(View.GONE);
                }

            }
        }
        finishLoad();
    }

    @Override
    public void searchResult(List<MembersData> membersList) {

    }

    public void initListener() {
        // The search box is a TextView acting as a button: a tap opens the global search screen
        // and nothing is typed here.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), SearchGlobalActivity.class);
                startActivity(intent);
            }
        });

        //添加部门列表点击
        departmentViewAdapter.setOnItemClickListener(new DepartmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //判断一下是否有下级部门
                if (departmentDataTObjects.get(position).isHasChild()) {
                    // A department with children opens another OrgMainActivity level, a leaf
                    // department opens OrgChildActivity; both receive the same "name" and "id"
                    // extras.
                    Intent intent = new Intent();
                    intent.putExtra("name", departmentDataTObjects.get(position).getName());
                    intent.putExtra("id", departmentDataTObjects.get(position).getId());
                    intent.setClass(getContext(), OrgMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", departmentDataTObjects.get(position).getName());
                    intent.putExtra("id", departmentDataTObjects.get(position).getId());
                    intent.setClass(getContext(), OrgChildActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // empatyLl, emptyTv and smartRefreshLayout are looked up later in this method, but still
        // before any callback that uses them can run.
        View view = inflater.inflate(R.layout.org_search_frag, container, false);
        toolbar = view.findViewById(R.id.common_toolbar);
        toolbarTitleTextView = view.findViewById(R.id.common_toolbar_title);
        toolbarTitleTextView.setText("组织架构");
        scrollView = view.findViewById(R.id.dep_and_user_contract_scrollview);
        searchEditText = view.findViewById(R.id.contact_organization_input_edittext);

        //初始化部门的findview
        deparmentRecyclerView = view.findViewById(R.id.first_dep_and_user_department_listview);

        //初始化第一层子部门，list的adapter
        departmentViewAdapter = new DepartmentListAdapter(getContext());
        deparmentRecyclerView.setAdapter(departmentViewAdapter);
        // The lists are not focusable, so focus can go to the outer ScrollView requested further
        // down.
        deparmentRecyclerView.setFocusable(false);
        deparmentRecyclerView.setHasFixedSize(true);
        deparmentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off so the list lays out inside the outer ScrollView and scrolls
        // with it instead of on its own.
        deparmentRecyclerView.setNestedScrollingEnabled(false);

        //初始化用户userRecycleview
        userRecyclerView = view.findViewById(R.id.first_dep_and_user_user_listview);

        //初始化第一层用户
        userRecyclerView.setHasFixedSize(true);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        userRecyclerView.setNestedScrollingEnabled(false);
        userViewAdapter = new MemberListAdapter(getContext());
        userRecyclerView.setAdapter(userViewAdapter);
        userRecyclerView.setFocusable(false);



        //最外层的scrollview
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Gives focus to the outer ScrollView instead of either list.
        scrollView.requestFocus();
        //数据为空显示的样式
        empatyLl = view.findViewById(R.id.empty_Ll);
        emptyTv = view.findViewById(R.id.empty_tv);

        //上拉上啦加载的控件
        smartRefreshLayout = view.findViewById(R.id.refreshLayout);

        userLl = view.findViewById(R.id.dep_and_user_layout);


        // Passes the user id, IM id and base id to MemberDetailsActivity; position indexes
        // membersDatas, the list last given to userViewAdapter.
        userViewAdapter.setOnItemClickListener(new MemberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MembersData membersData = membersDatas.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", membersData.getUserId());
                intent.putExtra("imId", membersData.getImId());
                intent.putExtra("baseId", membersData.getBaseId());
                intent.setClass(getContext(), MemberDetailsActivity.class);
                startActivity(intent);
            }
        });

        //给用户列表的发言图片加上点击事件，判断一下是否是发言的时候
        userViewAdapter.setOnItemMsgClickListener(new MemberListAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int pos, MembersData datas) {

                // A null or empty IM id shows a centered toast; TextUtils.isEmpty already returns
                // true for null, so the first check adds nothing.
                if (datas.getImId() == null || TextUtils.isEmpty(datas.getImId())) {
                    ToastUtil.showCenterToast("该联系人无法聊天!");
                }
            }
        });
        //给用户列表的点击电话的添加上点击事件
        userViewAdapter.setOnItemCallClickListener(new MemberListAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int pos, final MembersData datas) {
                //检测电话权限
                PermissionMgr.checkCallPhonePermission(getActivity(), new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // Runs only once the call-phone permission is granted; the dialog cannot
                        // be cancelled by tapping outside, shows the number, and its positive
                        // button starts a call intent for that number.
                        new PanterDialog(getContext())
                                .setMessage(datas.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent callIntent = IntentUtils.getCallIntent(datas.getPhone());
                                        startActivity(callIntent);
                                    }
                                }).withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                });
            }
        });

        // Called last because it needs searchEditText and departmentViewAdapter, both created
        // above.
        initListener();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //传过来的id如果为空，那么就是0
        if (StringUtils.isEmpty(curdepartmentId)) {
            // An empty id falls back to "0" so the refresh request always carries a department id.
            curdepartmentId = "0";
        }

        //刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Every pull reloads the same curdepartmentId; the answer arrives through
                // getOrgDeptSuccess or getOrgDeptError.
                orgMainPresenter.getOrgDept(curdepartmentId);
            }
        });
        //让加载更多不能使用
        smartRefreshLayout.setEnableLoadMore(false);
        // The listener must be set first: autoRefresh puts the layout into the Refreshing state
        // and calls it, and that state is what getOrgDeptSuccess checks before applying data.
        smartRefreshLayout.autoRefresh();

    }

    @Override
    public void register() {
        super.register();
        // Attaches this fragment as the presenter's view, which getOrgDept needs for its progress
        // call and its callbacks.
        orgMainPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Detaches from the presenter; its callbacks return early whenever mRootView is null.
        orgMainPresenter.detachView();
    }

}

/*
 * Shows one level of the organization tree: the sub-departments of a department above its members,
 * both inside one ScrollView, with an empty/error panel as the alternative. onCreate reads the
 * name and id from the intent, falling back to the generic title and "0". It sets up both lists
 * and the member actions, then asks OrgMainPresenter for the level. getOrgDeptSuccess fills
 * whichever lists came back non-empty. Tapping a department opens another OrgMainActivity when it
 * reports children, or an OrgChildActivity listing its members otherwise, so the tree is walked
 * one activity per level.
 */
package com.jaldevo.contact.gov.orgstructure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrgMainActivity extends BaseActivity implements OrgMainContract.View {
    // 组织架构主目录展示
    private Toolbar toolbar;
    private ScrollView scrollView;
    private TextView searchEditText;
    private RecyclerView deparmentRecyclerView;
    private RecyclerView userRecyclerView;
    private DepartmentListAdapter departmentViewAdapter;
    private MemberListAdapter userViewAdapter;
    private TextView toolbarTitleTextView;
    /**
     * Holds the list last given to departmentViewAdapter, sorted in place; department click
     * positions index into it.
     */
    private List<DepartmentsData> departmentDataTObjects = new ArrayList<>();
    /**
     * Holds the list last given to userViewAdapter; member click positions index into it.
     */
    private List<MembersData> membersDatas = new ArrayList<>();

    private LinearLayout empatyLl;
    private TextView emptyTv;

    private String curdepartmentName;

    private String curdepartmentId;

    OrgMainPresenter orgMainPresenter = new OrgMainPresenter();

    @Override
    public int layoutID() {
        return R.layout.org_father_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by the department click handler below when this screen opens itself or
        // OrgChildActivity; either extra may be missing.
        curdepartmentName = getIntent().getStringExtra("name");
        curdepartmentId = getIntent().getStringExtra("id");
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.common_single_line).setVisibility(View.GONE);
        if (StringUtils.isEmpty(curdepartmentName)) {
            toolbarTitleTextView.setText("组织架构");
        } else {
            toolbarTitleTextView.setText(curdepartmentName);
        }
        // An empty or missing id is requested as "0" and shown with the title 组织架构.
        if (StringUtils.isEmpty(curdepartmentId)) {
            curdepartmentId = "0";
        }
        scrollView = findViewById(R.id.dep_and_user_contract_scrollview);
        searchEditText = findViewById(R.id.contact_organization_input_edittext);
        deparmentRecyclerView = findViewById(R.id.first_dep_and_user_department_listview);
        departmentViewAdapter = new DepartmentListAdapter(this);
        deparmentRecyclerView.setAdapter(departmentViewAdapter);
        deparmentRecyclerView.setFocusable(false);
        deparmentRecyclerView.setHasFixedSize(true);
        deparmentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off in both lists, the outer ScrollView scrolls the departments
        // and members as one page.
        deparmentRecyclerView.setNestedScrollingEnabled(false);

        userRecyclerView = findViewById(R.id.first_dep_and_user_user_listview);
        userRecyclerView.setHasFixedSize(true);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userRecyclerView.setNestedScrollingEnabled(false);
        userViewAdapter = new MemberListAdapter(this);
        userRecyclerView.setAdapter(userViewAdapter);
        userRecyclerView.setFocusable(false);
        // Gives focus to the ScrollView rather than to the lists, which are made non-focusable
        // above, so a list does not take focus when the page opens.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);


        userViewAdapter.setOnItemClickListener(new MemberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes membersDatas, the same list the member adapter shows.
                MembersData membersData = membersDatas.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", membersData.getUserId());
                intent.putExtra("imId", membersData.getImId());
                intent.putExtra("baseId", membersData.getBaseId());
                intent.setClass(OrgMainActivity.this, MemberDetailsActivity.class);
                startActivity(intent);
            }
        });

        userViewAdapter.setOnItemMsgClickListener(new MemberListAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int position, MembersData membersData) {
                // 联系人没有聊天账号时提示
                if (null == membersData.getImId() || TextUtils.isEmpty(membersData.getImId())) {
                    // Only the no-IM-id case is handled here; for other members this listener does
                    // nothing further.
                    ToastUtil.showCenterToast("该联系人无法聊天!");
                }
            }
        });

        userViewAdapter.setOnItemCallClickListener(new MemberListAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int position, final MembersData membersData) {
                // Same call flow as in OrgChildActivity: permission check, then a non-cancelable
                // confirm dialog, then a direct ACTION_CALL intent.
                PermissionMgr.checkCallPhonePermission(OrgMainActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        new PanterDialog(OrgMainActivity.this)
                                .setMessage(membersData.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent intent = IntentUtils.getCallIntent(membersData.getPhone());
                                        startActivity(intent);
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                });
            }
        });

        // The request is enqueued before the listeners in initListener are set; the asynchronous
        // callback reaches the adapters only after onCreate returns.
        orgMainPresenter.getOrgDept(curdepartmentId);
        initListener();

    }

    @Override
    public void register() {
        super.register();
        orgMainPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        orgMainPresenter.detachView();
    }

    public void initListener() {
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrgMainActivity.this, SearchGlobalActivity.class);
                startActivity(intent);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before finishing so it does not remain over the previous
                // level.
                hideSoftInput();
                finish();
            }
        });

        departmentViewAdapter.setOnItemClickListener(new DepartmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both branches pass the same name and id extras; only the target screen differs.
                if (departmentDataTObjects.get(position).isHasChild()) { // 如果有下一级的部门
                    Intent intent = new Intent();
                    intent.putExtra("name", departmentDataTObjects.get(position).getName());
                    intent.putExtra("id", departmentDataTObjects.get(position).getId());
                    // Opens a new instance of this activity for the chosen department. Each level
                    // down adds one activity, and back returns level by level.
                    intent.setClass(OrgMainActivity.this, OrgMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", departmentDataTObjects.get(position).getName());
                    intent.putExtra("id", departmentDataTObjects.get(position).getId());
                    // A department without children opens the members-only screen for that id.
                    intent.setClass(OrgMainActivity.this, OrgChildActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void getOrgDeptSuccess(OrgListData orgListData) {
        // Starts from the empty state; each non-empty list below switches back to the scroll view.
        // Example: zero departments and zero members leave "没有更多数据了" showing, and so does a null
        // orgListData.
        empatyLl.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyTv.setText("没有更多数据了");
        if (orgListData != null) {
            if (orgListData.getDept() != null && orgListData.getDept().size() > 0) {
                // 加载子部门列表
                departmentDataTObjects = orgListData.getDept();
                // Sorts the returned list in place using DepartmentsData's natural ordering, so
                // DepartmentsData must be Comparable. The adapter receives the sorted list.
                Collections.sort(departmentDataTObjects);
                departmentViewAdapter.setItems(departmentDataTObjects);
                departmentViewAdapter.notifyDataSetChanged();
                empatyLl.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
            // Example: three departments and no members show the scroll view with the member
            // section hidden. No departments and two members show the scroll view with only the
            // member section filled.
            if (orgListData.getUser() != null && orgListData.getUser().size() > 0) {
                // 加载成功
                // 本级部门有相关人员
                membersDatas = orgListData.getUser();
                userViewAdapter.setItems(membersDatas);
                userViewAdapter.notifyDataSetChanged();
                empatyLl.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // The member section is shown or hidden separately from the department list, which
                // has no such toggle here.
                findViewById(R.id.dep_and_user_layout).setVisibility(View.VISIBLE);
            } else {
                // 本级部门没有相关人员
                findViewById(R.id.dep_and_user_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getOrgDeptError() {
        // Earlier lists stay in their adapters; only their container is hidden behind the error
        // panel.
        empatyLl.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
    }

    @Override
    public void searchResult(List<MembersData> membersDataList) {
        // Do nothing
    }

    /*****关闭输入法*****/
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same check as in OrgChildActivity: an active input method and a focused view with a
        // window token are required before hiding.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}

/*
 * Shows the members of a single department as one list, with actions to open a member's details,
 * call a member, or jump to global search. OrgMainActivity opens it for departments that report no
 * sub-departments. onCreate reads the department name and id from the launching intent, builds the
 * toolbar and list, and asks OrgChildPresenter for the members. The presenter answers through
 * getUserSuccess or getUserError, which switch between the list and an empty/error panel. getUsers
 * calls showProgress on the attached view at once, so register must have attached this activity
 * before that call runs.
 */
package com.jaldevo.contact.gov.orgstructure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.adapter.MemberListAdapter;
import com.jaldevo.contact.gov.detail.MemberDetailsActivity;
import com.jaldevo.contact.gov.main.SearchGlobalActivity;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class OrgChildActivity extends BaseActivity implements OrgChildContract.View{

    // 组织架构子布局展示
    private Toolbar toolbar;
    private RecyclerView userRecyclerView;
    private TextView searchEditText;
    private LinearLayout empatyLl;
    private TextView emptyTv;
    private TextView toolbarTitleTextView;
    private MemberListAdapter userViewAdapter;

    /**
     * Title text from the "name" extra; when it is missing or empty, the generic title is shown
     * instead.
     */
    private String curdepartmentName;

    /**
     * Department id passed to getUsers; it becomes "0" when the intent carries none.
     */
    private String curdepartmentId;

    /**
     * Replaced, never appended to, by each non-empty result. The item click listener indexes it by
     * adapter position, so it must stay the same list the adapter was given.
     */
    private List<MembersData> membersDatas = new ArrayList<>();

    /**
     * Created with the activity, attached in register and detached in unRegister, so its lifetime
     * follows this screen.
     */
    OrgChildPresenter orgChildPresenter = new OrgChildPresenter();

    @Override
    public int layoutID() {
        return R.layout.org_child_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent; the two checks below supply a fallback title and id.
        curdepartmentName = getIntent().getStringExtra("name");
        curdepartmentId = getIntent().getStringExtra("id");
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.common_single_line).setVisibility(View.GONE);
        if(StringUtils.isEmpty(curdepartmentName)){
            toolbarTitleTextView.setText("组织架构");
        }else{
            toolbarTitleTextView.setText(curdepartmentName);
        }
        // Example: a launch with no "id" extra requests department "0" and shows the title 组织架构.
        if (StringUtils.isEmpty(curdepartmentId)){
            curdepartmentId = "0";
        }
        searchEditText = findViewById(R.id.contact_organization_input_edittext);
        userRecyclerView = findViewById(R.id.first_dep_and_user_listview);
        userRecyclerView.setHasFixedSize(true);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list does not handle nested scrolling and is not focusable; it is a plain vertical
        // list filled in one go.
        userRecyclerView.setNestedScrollingEnabled(false);
        userViewAdapter = new MemberListAdapter(this);
        userRecyclerView.setAdapter(userViewAdapter);
        userRecyclerView.setFocusable(false);
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);
        /*如果某级部门及人员加载异常则显示错误信息*/
        orgChildPresenter.getUsers(curdepartmentId);
        // Listeners are set after the request is enqueued. Retrofit's enqueue delivers its
        // callback later on the main thread, so they are in place before any result reaches the
        // adapter.
        initListener();
    }

    @Override
    public void register() {
        super.register();
        orgChildPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Pairs with register. Results that arrive after this point are handled by the presenter's
        // checks for a missing view.
        orgChildPresenter.detachView();
    }

    public void initListener(){
        // The field is only a tap target. Searching happens in SearchGlobalActivity, which is why
        // searchResult here does nothing.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrgChildActivity.this,SearchGlobalActivity.class);
                startActivity(intent);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before closing so it does not stay up over the previous
                // screen.
                hideSoftInput();
                finish();
            }
        });

        userViewAdapter.setOnItemClickListener(new MemberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from the adapter, which shows membersDatas, so both index the
                // same list.
                MembersData membersData = membersDatas.get(position);
                Intent intent = new Intent();
                // MemberDetailsActivity receives three identifiers for the member: user id, IM id
                // and base id.
                intent.putExtra("id", membersData.getUserId());
                intent.putExtra("imId", membersData.getImId());
                intent.putExtra("baseId", membersData.getBaseId());
                intent.setClass(OrgChildActivity.this, MemberDetailsActivity.class);
                startActivity(intent);
            }
        });

        userViewAdapter.setOnItemMsgClickListener(new MemberListAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int position, MembersData membersData) {
                if (null==membersData.getImId() || TextUtils.isEmpty(membersData.getImId())){
                    return;
                }

            }
        });

        userViewAdapter.setOnItemCallClickListener(new MemberListAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int position, final MembersData membersData) {
                // The confirm dialog is built only inside the permission-granted callback. If
                // permission is not granted, nothing more happens here.
                PermissionMgr.checkCallPhonePermission(OrgChildActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        // The dialog shows the raw phone number. isCancelable(false) means it
                        // closes through its buttons rather than by a back press or an outside
                        // tap.
                        new PanterDialog(OrgChildActivity.this)
                                .setMessage(membersData.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        // getCallIntent builds an ACTION_CALL intent for this
                                        // number, which dials directly instead of opening the
                                        // dialer. That is why the call-phone permission gate comes
                                        // first.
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
    }

    // 本级部门及人员加载成功时调用此回调
    @Override
    public void getUserSuccess(List<MembersData> membersDataList) {
        // Both a null list and an empty list lead to the "没有更多数据了" panel. Only a non-empty list
        // replaces the adapter contents.
        if(membersDataList!=null && membersDataList.size()>0){
            empatyLl.setVisibility(View.GONE);// 隐藏显示加载异常页面
            userRecyclerView.setVisibility(View.VISIBLE);// 显示本级部门里的人员
            // Reference assignment: the adapter and the click listener now share this exact list.
            membersDatas = membersDataList;
            userViewAdapter.setItems(membersDatas);
            userViewAdapter.notifyDataSetChanged();
        }else{
            empatyLl.setVisibility(View.VISIBLE);
            userRecyclerView.setVisibility(View.GONE);
            emptyTv.setText("没有更多数据了");
        }
    }

    // 本级部门及人员加载异常时调用此回调
    @Override
    public void getUserError() {
        // The previous list is hidden, not cleared, so its items stay in the adapter behind the
        // error panel.
        empatyLl.setVisibility(View.VISIBLE);
        userRecyclerView.setVisibility(View.GONE);
        emptyTv.setText("网络或服务器出现异常");
    }

    @Override
    public void searchResult(List<MembersData> membersDataList) {
    }

    /*****关闭输入法*****/
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

/*
 * Runs the first step of adding or editing a company contact. The user picks a contact type,
 * enters a name and a mobile number, and the screen passes these on to NextAddLinkActivity
 * together with the company ids from its own intent. The "type" extra sets the mode: 0 means add,
 * and any other value means edit, which prefills the fields from the "data" contact. Contact types
 * are fetched through AddLinkPresenter, cached in data, and shown in a LinkTypePickDialog whose
 * choice sets categoryId. When the second screen reports success, this screen forwards the same
 * result and closes.
 */
package com.jaldevo.contact.gov.company.addlink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypeData;
import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypePickDialog;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class AddLinkActivity extends BaseActivity implements AddLinkContract.View {

    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView saveBtn,cancelBtn;
    private ClearEditText nameEt;
    private ClearEditText telEt;
    private LinearLayout typeLl;
    private TextView typeTv;

    private String comName;
    private String baseId;
    private String creditId;
    AddLinkPresenter addLinkPresenter = new AddLinkPresenter();

    @Override
    public int layoutID() {
        return R.layout.company_add_act;
    }

    /**
     * Request code for starting NextAddLinkActivity; onActivityResult reacts only to results that
     * carry it.
     */
    private static final int REQUEST_ADD = 273;
    /**
     * Cached contact types. The list is empty until the first non-empty fetch, and its size
     * decides whether a tap on the type row fetches the types or reuses them.
     */
    private List<LinkTypeData> data = new ArrayList<>();
    /**
     * Key of the chosen contact type. It stays null until a type is picked or prefilled in edit
     * mode, and the save click will not continue while it is empty.
     */
    private String categoryId;
    private int addType;
    private GovContactData govContactData = new GovContactData();

    /**
     * The presenter calls this after the type request succeeds. A null or empty list is ignored,
     * so data stays empty and the next tap fetches again. Otherwise the list is cached and the
     * dialog opens at once, so the tap that started the fetch still shows a picker.
     */
    @Override
    public void getLinkSuccess(List<LinkTypeData> data) {
        if(data!=null&&data.size()>0){
            this.data = data;
            LinkTypePickDialog linkTypePickDialog = new LinkTypePickDialog(AddLinkActivity.this);
            linkTypePickDialog.setTypeData(this.data);
            linkTypePickDialog.setOnSureLisener(new LinkTypePickDialog.OnSureLisener() {
                @Override
                public void onSure(LinkTypeData linkTypeData) {
                    categoryId=linkTypeData.getKey();
                    typeTv.setText(linkTypeData.getTitle());
                }
            });
            linkTypePickDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the second screen finishes it without a result, so data is null here and this
        // screen stays open. Only "result" == 1 closes both screens and passes RESULT_OK with
        // result 1 back to the caller.
        if (requestCode == REQUEST_ADD && data!=null && data.getIntExtra("result", 0) == 1) {
            Intent intent = new Intent();
            intent.putExtra("result",1);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.common_toolbar);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        saveBtn = findViewById(R.id.toolbar_right_btn_save);
        cancelBtn =findViewById(R.id.toolbar_right_btn_cancel);
        saveBtn.setText("下一步");
        cancelBtn.setText("取消");
        saveBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        nameEt = findViewById(R.id.outer_add_name);
        telEt = findViewById(R.id.outer_add_tel);
        typeLl = findViewById(R.id.company_add_act_type_ll);
        typeTv = findViewById(R.id.company_add_act_type);
        comName = getIntent().getStringExtra("comName");
        baseId = getIntent().getStringExtra("baseId");
        creditId = getIntent().getStringExtra("creditId");
        // If "data" is absent, getParcelableExtra returns null and replaces the default instance;
        // the value is still forwarded as is.
        govContactData = getIntent().getParcelableExtra("data");
        addType = getIntent().getIntExtra("type",0);
        if(addType==0){
            toolbarTitleTextView.setText("新增企业联系人");
        }else {
            // Only fields that are non-empty in the contact are prefilled. categoryId is copied
            // only when the category name is present, so a contact without one must pick a type
            // again before saving.
            toolbarTitleTextView.setText("修改企业联系人");
            if(govContactData.getUserName()!=null&&!StringUtils.isEmpty(govContactData.getUserName())){
                nameEt.setText(govContactData.getUserName());
            }
            if(govContactData.getPhone()!=null&&!StringUtils.isEmpty(govContactData.getPhone())){
                telEt.setText(govContactData.getPhone());
            }
            if(govContactData.getCategoryName()!=null&&!StringUtils.isEmpty(govContactData.getCategoryName())){
                categoryId = govContactData.getCategoryId();
                typeTv.setText(govContactData.getCategoryName());
            }
        }

        onListener();
    }

    @Override
    public void register() {
        super.register();
        // Attaching this activity lets the presenter's callbacks reach it as mRootView; unRegister
        // detaches it again.
        addLinkPresenter.attachView(AddLinkActivity.this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        addLinkPresenter.detachView();
    }

    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists. When no field has focus, it does nothing.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void onListener() {
        typeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap loads the types through the presenter, and getLinkSuccess then
                // opens the dialog. Later taps reuse the cached list without a new request.
                if(data.size()==0){
                    addLinkPresenter.getLinkType();
                }else {
                    LinkTypePickDialog linkTypePickDialog = new LinkTypePickDialog(AddLinkActivity.this);
                    linkTypePickDialog.setTypeData(data);
                    linkTypePickDialog.setOnSureLisener(new LinkTypePickDialog.OnSureLisener() {
                        @Override
                        public void onSure(LinkTypeData linkTypeData) {
                            categoryId=linkTypeData.getKey();
                            typeTv.setText(linkTypeData.getTitle());
                        }
                    });
                    linkTypePickDialog.show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The checks run in a fixed order and stop at the first failure with a centered
                // toast: type chosen, name non-empty, phone non-empty, then phone format via
                // CommonUtils.matchPhone. For example, an empty type and an empty name show only
                // the type prompt.
                String username = nameEt.getText().toString();
                if (StringUtils.isEmpty(categoryId)) {
                    ToastUtil.showCenterToast( "请选择联系人类型");
                    return;
                }
                if(StringUtils.isEmpty(username)){
                    ToastUtil.showCenterToast( "请输入联系人姓名");
                    return;
                }
                String phone = telEt.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.showCenterToast( "请输入联系人手机号码");
                    return;
                }

                if (!CommonUtils.matchPhone(phone)) {
                    ToastUtil.showCenterToast("手机号码不合法，请重新输入");
                    return;
                }
                // The unchanged mode and contact go to the second screen along with the entered
                // values, and that screen sends the actual add or update request.
                Intent intent =new Intent();
                intent.putExtra("categoryId",categoryId);
                intent.putExtra("comName",comName);
                intent.putExtra("baseId",baseId);
                intent.putExtra("creditId",creditId);
                intent.putExtra("userName",username);
                intent.putExtra("phone",phone);
                intent.putExtra("type",addType);
                intent.putExtra("data",govContactData);
                intent.setClass(AddLinkActivity.this,NextAddLinkActivity.class);
                startActivityForResult(intent,REQUEST_ADD);

            }
        });
    }
}

/*
 * Runs the second step of adding or editing a company contact. It receives the type, name, phone
 * and company ids from AddLinkActivity, collects the optional company, position, QQ, WeChat,
 * landline and email fields, and sends one request through NextAddLinkPresenter. Add mode (type 0)
 * builds an AddLinkBody for addLink, while edit mode builds an UpdateLinkBody keyed by the
 * contact's id for updateLink. On success the screen returns RESULT_OK with "result" 1, and
 * AddLinkActivity then closes as well.
 */
package com.jaldevo.contact.gov.company.addlink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.company.addlink.data.AddLinkBody;
import com.jaldevo.contact.gov.company.addlink.data.UpdateLinkBody;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.edittext.ClearEditText;

public class NextAddLinkActivity extends BaseActivity implements NextAddLinkContract.View {

    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView saveBtn,cancelBtn;
    private TextView companyEt;
    private ClearEditText positionEt;
    private ClearEditText qqEt;
    private ClearEditText weixinEt;
    private ClearEditText landlinePhoneEt;
    private ClearEditText emailEt;
    private String comName;
    private String baseId;
    private String creditId;
    /**
     * These values were already checked on the first screen; this screen does not check them again
     * and sends them as received.
     */
    private String userName, phone, categoryId;
    private int addType;
    /**
     * onCreate replaces this with the "data" extra. Edit mode reads the stored values and the
     * contact id from it.
     */
    private GovContactData govContactData = new GovContactData();
    NextAddLinkPresenter nextAddLinkPresenter = new NextAddLinkPresenter();

    @Override
    public int layoutID() {
        return R.layout.company_add_next_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.common_toolbar);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        saveBtn = findViewById(R.id.toolbar_right_btn_save);
        cancelBtn =findViewById(R.id.toolbar_right_btn_cancel);
        saveBtn.setText("完成");
        cancelBtn.setText("取消");
        saveBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("新增企业联系人");
        companyEt = findViewById(R.id.outer_add_company);
        positionEt = findViewById(R.id.outer_add_duty);
        qqEt = findViewById(R.id.outer_add_qq);
        weixinEt = findViewById(R.id.outer_add_weixin);
        landlinePhoneEt = findViewById(R.id.outer_add_landlinePhone);
        emailEt = findViewById(R.id.outer_add_email);
        comName = getIntent().getStringExtra("comName");
        baseId = getIntent().getStringExtra("baseId");
        creditId = getIntent().getStringExtra("creditId");
        userName = getIntent().getStringExtra("userName");
        phone = getIntent().getStringExtra("phone");
        categoryId = getIntent().getStringExtra("categoryId");
        govContactData = getIntent().getParcelableExtra("data");
        addType = getIntent().getIntExtra("type",0);
        // In add mode the company field starts with the company name from the intent. In edit mode
        // it starts with the contact's stored company name, and only non-empty stored values are
        // filled in.
        if(addType==0){
            toolbarTitleTextView.setText("新增企业联系人");
            companyEt.setText(comName);
        }else {
            toolbarTitleTextView.setText("修改企业联系人");
            if(govContactData.getComName()!=null&&!StringUtils.isEmpty(govContactData.getComName())){
                companyEt.setText(govContactData.getComName());
            }
            if(govContactData.getPosition()!=null&&!StringUtils.isEmpty(govContactData.getPosition())){
                positionEt.setText(govContactData.getPosition());
            }
            if(govContactData.getQq()!=null&&!StringUtils.isEmpty(govContactData.getQq())){
                qqEt.setText(govContactData.getQq());
            }
            if(govContactData.getWeixin()!=null&&!StringUtils.isEmpty(govContactData.getWeixin())){
                weixinEt.setText(govContactData.getWeixin());
            }
            if(govContactData.getLandlinePhone()!=null&&!StringUtils.isEmpty(govContactData.getLandlinePhone())){
                landlinePhoneEt.setText(govContactData.getLandlinePhone());
            }
            if(govContactData.getEmail()!=null&&!StringUtils.isEmpty(govContactData.getEmail())){
                emailEt.setText(govContactData.getEmail());
            }
        }

        onListener();
    }

    @Override
    public void register() {
        super.register();
        // Attaching this activity lets the presenter call showProgress, addSuccess and
        // updateSuccess on it; unRegister detaches it.
        nextAddLinkPresenter.attachView(NextAddLinkActivity.this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        nextAddLinkPresenter.detachView();
    }

    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists.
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
        // Cancel finishes without setResult, so AddLinkActivity receives no data and stays open.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                finish();
            }
        });
        // No field on this screen is required. Empty inputs are sent as empty strings, and the
        // position field is sent as post.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Add mode passes the user's baseId, the company baseId and the category as
                // separate arguments next to the body. The update branch instead puts baseId and
                // categoryId inside the body.
                if(addType==0){
                    String company = companyEt.getText().toString();
                    String position = positionEt.getText().toString();
                    String email = emailEt.getText().toString();
                    String qq = qqEt.getText().toString();
                    String weixinStr = weixinEt.getText().toString();
                    String landlinePhone = landlinePhoneEt.getText().toString();
                    AddLinkBody addLinkBody = new AddLinkBody();
                    addLinkBody.setComName(company);
                    addLinkBody.setCreditId(creditId);
                    addLinkBody.setEmail(email);
                    addLinkBody.setLandlinePhone(landlinePhone);
                    addLinkBody.setPhone(phone);
                    addLinkBody.setPost(position);
                    addLinkBody.setUserName(userName);
                    addLinkBody.setQq(qq);
                    addLinkBody.setWeixin(weixinStr);
                    // userBaseId is the logged-in user's baseId, or empty if unknown. baseId is
                    // the company record's id from the intent. Both are sent, in that order, to
                    // addLink.
                    String userBaseId = "";
                    if(CurrentUser.getCurrentUser().getUserDetails()!=null&&CurrentUser.getCurrentUser().getUserDetails().getBaseId()!=null){
                        userBaseId = CurrentUser.getCurrentUser().getUserDetails().getBaseId();
                    }
                    nextAddLinkPresenter.addLink(userBaseId,baseId,categoryId,addLinkBody);
                }else {
                    // Edit mode reads the same six fields, so any prefilled value the user leaves
                    // alone is sent back unchanged.
                    String company = companyEt.getText().toString();
                    String position = positionEt.getText().toString();
                    String email = emailEt.getText().toString();
                    String qq = qqEt.getText().toString();
                    String weixinStr = weixinEt.getText().toString();
                    String landlinePhone = landlinePhoneEt.getText().toString();
                    UpdateLinkBody updateLinkBody = new UpdateLinkBody();
                    updateLinkBody.setBaseid(baseId);
                    updateLinkBody.setCategoryId(categoryId);
                    updateLinkBody.setComName(company);
                    updateLinkBody.setCreditId(creditId);
                    // The contact id is used twice: as userId in the body and as the first
                    // argument of updateLink.
                    updateLinkBody.setUserId(govContactData.getId());
                    updateLinkBody.setUserName(userName);
                    updateLinkBody.setEmail(email);
                    updateLinkBody.setLandlinePhone(landlinePhone);
                    updateLinkBody.setPhone(phone);
                    updateLinkBody.setPost(position);
                    updateLinkBody.setQq(qq);
                    updateLinkBody.setWeixin(weixinStr);
                    nextAddLinkPresenter.updateLink(govContactData.getId(),updateLinkBody);
                }
            }
        });
    }

    @Override
    public void addSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result",1);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void updateSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result",1);
        setResult(RESULT_OK,intent);
        finish();
    }
}

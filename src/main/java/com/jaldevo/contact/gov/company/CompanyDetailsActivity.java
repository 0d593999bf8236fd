/*
 * Shows one government contact's details, taken from the Parcelable extra "gov", and lets the user
 * call or text that contact. onCreate reads the extra, fills a text view only for each field that
 * is not null, and then attaches the click handlers in setListener. The call button asks for the
 * call permission, saves the contact as a "gov" frequent contact, and confirms the number in a
 * dialog before it starts the call intent. The send button saves the frequent contact first, then
 * asks for the SMS permission and opens an SMS composer to the mobile number or, failing that, the
 * landline.
 */
package com.jaldevo.contact.gov.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.CurrentContact;
import com.jaldevo.common.gov.db.contacter.data.FreqContactData;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称 CompanyDetailsActivity<BR>
 * 描述 联系人详情<BR>
 *
 */
public class CompanyDetailsActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView nameTv;//姓名
    private TextView companyTv;//公司
    private TextView positionTv;//职位
    private Button telLl;//电话按钮
    private TextView telTv;//电话
    private TextView landphoneTv;//座机
    private TextView weixinTv;//微信
    private TextView emailTv;//邮箱
    private TextView qqTv;//QQ
    private Button sendBtn;//发送消息

    /**
     * Both start as empty strings, so when the contact has no number the StringUtils.isEmpty check
     * below sees an empty value rather than null.
     */
    private String phone = "";
    private String landPhone = "";
    private TextView toolbarTitleTextView;
    /**
     * This default instance is replaced in onCreate by the extra.
     */
    private GovContactData govContactData = new GovContactData();

    @Override
    public int layoutID() {
        return R.layout.company_contact_detail_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Toolbar相关设置
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        //去掉toolbar默认显示的名字
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.common_single_line).setVisibility(View.GONE);

        // The extra must be present: getParcelableExtra returns null when it is missing, and the
        // field reads below would then fail.
        govContactData = (GovContactData) getIntent().getParcelableExtra("gov");
        nameTv = findViewById(R.id.member_detail_name);
        companyTv = findViewById(R.id.member_detail_company);
        positionTv = findViewById(R.id.member_user_position);
        telLl = findViewById(R.id.member_user_tel_ll);
        telTv = findViewById(R.id.member_user_tel);
        landphoneTv = findViewById(R.id.member_user_landphone);
        weixinTv = findViewById(R.id.member_user_weixin);
        emailTv = findViewById(R.id.member_user_email);
        qqTv = findViewById(R.id.member_user_qq);

        // A null field leaves the view's layout text in place; the name also becomes the toolbar
        // title, since the default title is hidden.
        if (null != govContactData.getUserName()) {
            nameTv.setText(govContactData.getUserName());
            toolbarTitleTextView.setText(govContactData.getUserName());
        }

        if (null != govContactData.getComName()) {
            companyTv.setText(govContactData.getComName());
        }
        if (null != govContactData.getPosition()) {
            positionTv.setText(govContactData.getPosition());
        }
        if (null != govContactData.getPhone()) {
            // The number is copied into a field so the permission and dialog callbacks can read it
            // later.
            phone = govContactData.getPhone();
            telTv.setText(govContactData.getPhone());
        }
        if (null != govContactData.getLandlinePhone()) {
            landPhone = govContactData.getLandlinePhone();
            landphoneTv.setText(govContactData.getLandlinePhone());
        }
        if (null != govContactData.getWeixin()) {
            weixinTv.setText(govContactData.getWeixin());
        }
        if (null != govContactData.getEmail()) {
            emailTv.setText(govContactData.getEmail());
        }
        if (null != govContactData.getQq()) {
            qqTv.setText(govContactData.getQq());

        }

        sendBtn = findViewById(R.id.member_detail_sendMessage);
        setListener();

    }

    public void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        telLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionMgr.checkCallPhonePermission(CompanyDetailsActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The number is checked only after the permission is granted, and the
                        // contact is saved before the dialog appears, so it is recorded even if
                        // the user then cancels.
                        if (StringUtils.isEmpty(phone)) {
                            ToastUtil.showCenterToast(R.string.no_phone_num);
                        } else {
                            FreqContactData freqContactData = new FreqContactData();
                            freqContactData.setType("gov");
                            freqContactData.setGovContactData(govContactData);
                            CurrentContact.getCurrentFreqContact().saveContactIntoDB(freqContactData);
                            // The dialog cannot be dismissed by tapping outside it; only the
                            // cancel and call buttons close it.
                            PanterDialog dialog=new PanterDialog(CompanyDetailsActivity.this)
                                    .setMessage(phone)
                                    .setNegative("取消")
                                    .setPositive("呼叫", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog dialog) {
                                            Intent callIntent= IntentUtils.getCallIntent(phone);
                                            startActivity(callIntent);

                                        }
                                    }).withAnimation(Animation.SLIDE).isCancelable(false);
                                    dialog.show();
                        }
                    }
                });
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens before the permission check, so the contact is recorded even when
                // the permission is refused or it has no number.
                FreqContactData freqContactData=new FreqContactData();
                freqContactData.setType("gov");
                freqContactData.setGovContactData(govContactData);
                CurrentContact.getCurrentFreqContact().saveContactIntoDB(freqContactData);
                PermissionMgr.checkSMSPermission(CompanyDetailsActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The mobile number is added before the landline and only the first entry
                        // is used; for example, with an empty mobile number and a landline set,
                        // the SMS goes to the landline.
                        List<String> phoneList = new ArrayList<>();
                        if(null==govContactData.getPhone()|| TextUtils.isEmpty(govContactData.getPhone())){

                        }else{
                            phoneList.add(govContactData.getPhone());
                        }
                        if(null==govContactData.getLandlinePhone()|| TextUtils.isEmpty(govContactData.getLandlinePhone())){

                        }else{
                            phoneList.add(govContactData.getLandlinePhone());
                        }
                        if(phoneList.size()>0) {
                            // Opens the composer with an empty message body.
                            Intent intent = IntentUtils.getSendSmsIntent(phoneList.get(0), "");
                            startActivity(intent);
                        }else{
                            ToastUtil.showCenterToast("联系信息不存在");
                        }
                    }
                });
            }
        });

    }


}

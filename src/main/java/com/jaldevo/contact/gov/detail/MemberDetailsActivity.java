/*
 * Shows one contact's name, unit, post, mobile and landline, and offers a call and an SMS to one
 * chosen number. If the intent carries an OuterMemberData under "outer", that object fills the
 * views at once. Otherwise the member is fetched by the "id" extra and shown when the reply
 * arrives, with no landline. show is the one place that sets the views and the phone field, which
 * call and sendMessage then read.
 */
package com.jaldevo.contact.gov.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.common.gov.db.contacter.data.OuterMemberData;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.R;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.util.BackToolbar;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import retrofit2.Response;

/**
 * One contact's details: name, unit, post and phones, with call and SMS. An org member comes by
 * the extras "id" (user id), "imId" and "baseId" and is loaded from the server; an outer contact
 * comes whole as the extra "outer".
 */
public class MemberDetailsActivity extends BaseActivity {

    private TextView nameTv;
    private TextView unitTv;
    private TextView positionTv;
    private TextView telTv;
    private TextView landphoneTv;
    private TextView toolbarTitleTextView;
    /**
     * The number used by call and sendMessage; it is null until show runs, so a tap before the
     * member loads gets the no-number toast.
     */
    private String phone;

    @Override
    public int layoutID() {
        return R.layout.member_detail_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no title; show sets it to the contact's name.
        toolbarTitleTextView = BackToolbar.setUp(this, null);
        nameTv = findViewById(R.id.member_detail_name);
        unitTv = findViewById(R.id.member_detail_company);
        positionTv = findViewById(R.id.member_user_position);
        telTv = findViewById(R.id.member_user_tel);
        landphoneTv = findViewById(R.id.member_user_landphone);
        findViewById(R.id.member_detail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
        findViewById(R.id.member_detail_sendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        OuterMemberData outer = (OuterMemberData) getIntent().getSerializableExtra("outer");
        // The outer contact takes precedence and needs no request; the early return skips both the
        // progress indicator and the fetch.
        if (outer != null) {
            show(outer.getUserName(), outer.getComName(), outer.getPosition(), outer.getPhone(),
                    outer.getLandlinePhone());
            return;
        }
        showProgress();
        // Only the "id" extra is used to fetch the member.
        RetrofitUtils.getRetrofit4().create(ContactApiService.class).getMember(getIntent().getStringExtra("id"))
                .enqueue(new RetrofitCallBack<RspModel<MembersData>>() {
                    @Override
                    public void onSuc(Response<RspModel<MembersData>> response) {
                        dismissProgress();
                        MembersData member = response.body().getData();
                        // Null data leaves every view empty and phone null, so both call and SMS
                        // show the no-number toast.
                        if (member != null) {
                            // The landline passed is null, so phone ends up as the mobile, or null
                            // when the mobile is empty.
                            show(member.getUserName(), member.getDeptName(), member.getPosition(), member.getPhone(), null);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissProgress();
                        ToastUtil.showCenterToast(msg);
                    }

                    @Override
                    public void onAutoLogin() {
                        dismissProgress();
                    }
                });
    }

    private void show(String name, String unit, String position, String mobile, String landline) {
        nameTv.setText(name);
        toolbarTitleTextView.setText(name);
        unitTv.setText(unit);
        positionTv.setText(position);
        telTv.setText(mobile);
        landphoneTv.setText(landline);
        // The mobile wins when it is non-empty, otherwise the landline is used: mobile "" with
        // landline "88" gives "88", and when both are empty the landline value, null or "", is
        // kept.
        phone = !StringUtils.isEmpty(mobile) ? mobile : landline;
    }

    private void call() {
        // StringUtils.isEmpty is true for both null and the empty string.
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showCenterToast(R.string.no_phone_num);
            return;
        }
        // The confirmation dialog opens only from this grant callback, so no call is offered
        // without the call permission.
        PermissionMgr.checkCallPhonePermission(this, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                // The dialog shows the number and is built with isCancelable(false); its positive
                // button starts the call to phone as read at that moment.
                new PanterDialog(MemberDetailsActivity.this)
                        .setMessage(phone)
                        .setNegative("取消")
                        .setPositive("呼叫", new OnDialogClickListener() {
                            @Override
                            public void onDialogButtonClicked(PanterDialog dialog) {
                                startActivity(IntentUtils.getCallIntent(phone));
                            }
                        })
                        .withAnimation(Animation.SLIDE)
                        .isCancelable(false)
                        .show();
            }
        });
    }

    private void sendMessage() {
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showCenterToast(R.string.no_phone_num);
            return;
        }
        PermissionMgr.checkSMSPermission(this, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                // Opens an SMS composer to phone with an empty body, again only after the SMS
                // permission is granted.
                Intent intent = IntentUtils.getSendSmsIntent(phone, "");
                startActivity(intent);
            }
        });
    }
}

/*
 * Edits the user's email address, prefilled from the "email" intent extra. Finish rejects empty
 * input and input that fails matchEmail, each with its own toast; otherwise it passes the string
 * to EmailPresenter. On success the presenter calls updateProfile, which returns the typed address
 * as the "data" result with RESULT_OK and closes. An expired login leads to onAutoLogin, which
 * clears the user and opens the login screen in a fresh task. Back and Cancel close without
 * setting a result.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.AutoFillEmailEditText;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailActivity extends BaseActivity implements EmailContract.View {
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView finishBtn;
    private TextView cancel;
    EmailPresenter emailPresenter = new EmailPresenter();
    private AutoFillEmailEditText emailEditText;

    /**
     * 验证邮箱
     */
    private boolean matchEmail(String email) {
        String RULE_EMAIL = "^[0-9A-Za-z][\\.\\-_0-9A-Za-z]*@[0-9A-Za-z]+(?:-[0-9A-Za-z]+)*(?:\\.[0-9A-Za-z]+(?:-[0-9A-Za-z]+)*)+$";
        //正则表达式
        Pattern p = Pattern.compile(RULE_EMAIL);
        Matcher m = p.matcher(email);
        //进行正则匹配
        return m.matches();
    }


    @Override
    public int layoutID() {
        return R.layout.setting_pinfo_email_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.common_toolbar);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        finishBtn = findViewById(R.id.common_toolbar_finish);
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.setText("完成");

        cancel = findViewById(R.id.toolbar_right_btn_cancel);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancel.setTextColor(getResources().getColor(R.color.color_488df9));
        cancel.setVisibility(View.VISIBLE);

        finishBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        finishBtn.setTextColor(getResources().getColor(R.color.color_488df9));
        findViewById(R.id.common_single_line).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("邮箱");
        emailEditText = findViewById(R.id.activity_setting_email_et);
        String email = getIntent().getStringExtra("email");
        // isEmpty is null-safe, so a missing extra simply leaves the field empty.
        if (!StringUtils.isEmpty(email)) {
            emailEditText.setText(email);
        }

        setListener();
    }

    private void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();

                // Emptiness is checked before the format, so blank input gets its own prompt
                // rather than the format error.
                if (StringUtils.isEmpty(email)) {
                    ToastUtil.showCenterToast("请输入邮箱");
                    return;
                }
                if (!matchEmail(email)) {
                    ToastUtil.showCenterToast(R.string.email_error);
                    return;
                }
                // Only the raw string is passed on; the presenter builds the EmailBody and the
                // request itself.
                emailPresenter.profile(email);
            }
        });
    }

    /**
     * Attaches this activity to the presenter so its callbacks can call updateProfile and
     * onAutoLogin; unRegister detaches it.
     */
    @Override
    public void register() {
        emailPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        emailPresenter.detachView();
    }

    @Override
    public void updateProfile(UserInfoData data) {
        Intent intent = new Intent();
        // The returned UserInfoData is not used for the result; the caller gets the address
        // exactly as typed.
        intent.putExtra("data", emailEditText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAutoLogin() {
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        // Clearing the task means back from the login screen cannot reach this screen or the
        // profile pages behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }
}

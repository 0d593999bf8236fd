/*
 * Pre-fills the last user name, checks that both fields are filled, then passes the credentials to
 * UserLoginPresenter. The presenter answers through loginSuccess or loginFail. register and
 * unRegister attach and detach this screen as the presenter's view, so answers only arrive between
 * those two calls.
 */
package com.jaldevo.zqt.gov.baseapp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.callback.CallBackActivity;
import com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity;

/**
 * Login screen: user name and password signed in through UserLoginPresenter; success opens the
 * main screen, a refusal shows the server's message. "忘记密码" opens CallBackActivity.
 */
public class UserLoginActivity extends BaseActivity implements UserLoginContract.View {

    private ClearEditText usernameEt;
    private ClearEditText passwordEt;

    /**
     * The presenter is created along with the activity, but it can only reach this screen after
     * register attaches it.
     */
    UserLoginPresenter userLoginPresenter = new UserLoginPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usernameEt = findViewById(R.id.login_username);
        passwordEt = findViewById(R.id.login_password);
        Button loginBtn = findViewById(R.id.login_btn);
        TextView forgetTv = findViewById(R.id.login_forget);
        // A null name leaves the field empty.
        String lastUser = CurrentUser.getCurrentUser().getLastLoginUsername();
        if (lastUser != null) {
            usernameEt.setText(lastUser);
        }
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed: " alice " becomes "alice", while spaces in the
                // password are sent as typed.
                String username = usernameEt.getText().toString().trim();
                String password = passwordEt.getText().toString();
                // isEmpty is true only for null or zero length, so a password made only of spaces
                // still passes.
                if (StringUtils.isEmpty(username)) {
                    ToastUtil.showCenterToast("请输入账号");
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    ToastUtil.showCenterToast("请输入密码");
                    return;
                }
                userLoginPresenter.login(username, password);
            }
        });
        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, CallBackActivity.class));
            }
        });
    }

    @Override
    public void loginSuccess() {
        // Finishing the login screen removes it from the back stack, so Back from the main screen
        // does not return here.
        startActivity(new Intent(this, UserMainActivity.class));
        finish();
    }

    @Override
    public void loginFail(String message) {
        ToastUtil.showCenterToast(message);
    }

    @Override
    public void register() {
        // Attaching here is what lets the presenter's callbacks reach loginSuccess and loginFail.
        userLoginPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        userLoginPresenter.detachView();
    }

    @Override
    public int layoutID() {
        return R.layout.userlogin_act;
    }
}

/*
 * Lets a user reset a password with a phone verification code. A text watcher on the phone field
 * enables the get-code link once the number passes CommonUtils.matchPhone. Tapping the link asks
 * CallBackPresenter to send a code and starts a 60-second countdown; the watcher and the countdown
 * share the canGet and isClicked flags. The finish button validates every field and passes phone,
 * code and new password to the presenter, which calls changeSuccess to close the screen. register
 * and unRegister attach this view to the presenter and detach it.
 */
package com.jaldevo.zqt.gov.baseapp.ui.login.callback;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.zqt.gov.baseapp.R;

public class CallBackActivity extends BaseActivity implements CallBackContract.View {
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private ClearEditText telEt;
    private ClearEditText codeEt;
    private TextView getCodeTv;
    private ClearEditText pwdEt;
    private ClearEditText confirmPwdEt;
    private Button finishBtn;

    /**
     * canGet decides whether the code link's click does anything. isClicked is true from a
     * successful click until the countdown ends, and while it is true the phone watcher leaves
     * canGet and the link color alone.
     */
    private boolean canGet = false;
    private boolean isClicked = false;

    CallBackPresenter callBackPresenter = new CallBackPresenter();


    /**
     * Runs 60 seconds with one tick per second; each tick shows whole seconds left by integer
     * division, e.g. 45300 ms left shows as (45S).
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeTv.setTextColor(getResources().getColor(R.color.colorBlueText));
            getCodeTv.setText("(" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            getCodeTv.setTextColor(getResources().getColor(R.color.colorGreyText));
            getCodeTv.setText("重新获取");
            canGet = true;
            isClicked = false;
        }

    };

    private void initListener() {
        telEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks the whole field text, not just the changed chunk, so the result always
                // reflects the current number; a countdown in progress freezes the link state.
                if (CommonUtils.matchPhone(telEt.getText().toString()) && !isClicked) {
                    canGet = true;
                    getCodeTv.setTextColor(getResources().getColor(R.color.colorBlueText));
                }else if(!isClicked){
                    canGet = false;
                    getCodeTv.setTextColor(getResources().getColor(R.color.colorGreyText));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing canGet before starting the timer makes repeat taps during the countdown
                // do nothing, since the watcher will not set it back while isClicked is true.
                if (canGet) {
                    String phone = telEt.getText().toString();
                    callBackPresenter.createCheckCode(phone);
                    isClicked = true;
                    canGet = false;
                    countDownTimer.start();
                }

            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and the first failure toasts and returns, so one tap
                // shows at most one message and the request goes out only when all checks pass.
                String tel = telEt.getText().toString();
                if (!CommonUtils.matchPhone(tel)) {
                    ToastUtil.showCenterToast("请输入手机号");
                    return;
                }
                String code = codeEt.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    ToastUtil.showCenterToast("请输入验证码");
                    return;
                }
                String pwd = pwdEt.getText().toString();
                String confirmPwd = confirmPwdEt.getText().toString();
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtil.showCenterToast("请输入新密码");
                    return;
                }
                if (StringUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showCenterToast("请输入确认密码");
                    return;
                }
                // Bounds are inclusive: a 6-character password passes, 5 fails; the input filters
                // already stop typing past 20.
                if (pwd.length() < 6 || pwd.length() > 20) {
                    ToastUtil.showCenterToast("密码为6-20位");
                    return;
                }
                if (!StringUtils.equals(pwd, confirmPwd)) {
                    ToastUtil.showCenterToast(R.string.call_back_two_error);
                    return;
                }
                callBackPresenter.changepassword(tel, code, pwd);


            }
        });
    }

    /**
     * Called by the presenter after a successful reset; finishing returns to the screen that
     * launched this one.
     */
    @Override
    public void changeSuccess() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before initListener runs, because it registers listeners on them
        // directly.
        toolbar = findViewById(R.id.common_toolbar);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("找回密码");
        telEt = findViewById(R.id.call_back_tel);
        codeEt = findViewById(R.id.call_back_code);
        getCodeTv = findViewById(R.id.call_back_get_code);
        pwdEt = findViewById(R.id.call_back_pdw);
        confirmPwdEt = findViewById(R.id.call_back_sure_pdw);
        finishBtn = findViewById(R.id.call_back_btn);
        // Each password field gets its own filter instance capped at 20 characters.
        pwdEt.setFilters(new InputFilter[]{new MaxTextLengthFilter(20)});
        confirmPwdEt.setFilters(new InputFilter[]{new MaxTextLengthFilter(20)});
        initListener();
    }

    @Override
    public void register() {
        callBackPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        callBackPresenter.detachView();
    }

    @Override
    public int layoutID() {
        return R.layout.userlogin_forget_act;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the link view after the screen is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Caps total text length at mMaxLength and toasts whenever input is cut. Example: max 20,
     * field holds 18, pasting 5 characters with nothing selected gives keep = 20 - 18 = 2, so the
     * toast shows and only the first 2 pasted characters stay; if 3 of the 18 were selected for
     * replacement, keep = 20 - 15 = 5 and the whole paste fits.
     */
    public class MaxTextLengthFilter implements InputFilter {
        private int mMaxLength;
        public MaxTextLengthFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            int keep = mMaxLength - (dest.length() - (dend - dstart));
            int charCount = end - start;
            if (keep < charCount) {
                ToastUtil.showCenterToast("最多只能输入" + mMaxLength + "个字");
            }

            // Returning an empty string rejects the insert, null accepts the source unchanged, and
            // a subsequence keeps just the part that fits.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }
}

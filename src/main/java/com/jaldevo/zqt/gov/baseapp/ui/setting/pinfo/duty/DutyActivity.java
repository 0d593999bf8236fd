/*
 * Edits one free-text profile field picked by the "type" extra (0 unit, 1 job title, 2 ID card
 * number), prefilled from the "value" extra. On Finish, empty input is rejected with a toast. For
 * types 0 and 1 the text is wrapped in a DutyBody and handed to DutyPresenter along with the
 * success toast text. The presenter then calls back updateProfile, which returns the typed text to
 * the caller and closes, or onAutoLogin, which clears the user and opens the login screen.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty;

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
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DutyActivity extends BaseActivity implements DutyContract.View {
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView finishBtn;
    private TextView cancel;
    /**
     * Selects the edited field: 0 unit, 1 job, 2 ID card number. It drives the title, the hint,
     * the empty-input toast and the request built on Finish.
     */
    private int type = 0;
    /**
     * Prefill text taken from the "value" extra; null when that extra is absent.
     */
    private String value = "";
    DutyPresenter dutyPresenter = new DutyPresenter();
    private ClearEditText dutyEditText;

    /**
     * 验证邮箱
     */
    private boolean matchduty(String duty) {
        String RULE_EMAIL = "^[0-9A-Za-z][\\.-_0-9A-Za-z]*@[0-9A-Za-z]+(?:\\.[0-9A-Za-z]+)+$";
        //正则表达式
        Pattern p = Pattern.compile(RULE_EMAIL);
        Matcher m = p.matcher(duty);
        //进行正则匹配
        return m.matches();
    }


    @Override
    public int layoutID() {
        return R.layout.setting_pinfo_duty_act;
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
        dutyEditText = findViewById(R.id.activity_setting_pinfo_et);

        // A missing "type" falls back to 0, so by default the screen edits the unit; values
        // outside 0 to 2 leave the title and hint untouched.
        type = getIntent().getIntExtra("type", 0);
        value = getIntent().getStringExtra("value");

        if (type == 0) {
            toolbarTitleTextView.setText("单位");
            dutyEditText.setHint("请输入单位");
        } else if (type == 1) {
            toolbarTitleTextView.setText("职务");
            dutyEditText.setHint("请输入职务");
        } else if (type == 2) {
            toolbarTitleTextView.setText("身份证号");
            dutyEditText.setHint("请输入身份证号");
        }
        // StringUtils.isEmpty treats null as empty, so a missing "value" extra leaves the field
        // blank instead of failing on setText.
        if (!StringUtils.isEmpty(value)) {
            dutyEditText.setText(value);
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
                String duty = dutyEditText.getText().toString();

                // Empty input stops here with a field-specific prompt; no request is sent and the
                // screen stays open.
                if (StringUtils.isEmpty(duty)) {
                    if (type == 0) {
                        ToastUtil.showCenterToast("请输入单位");
                    } else if (type == 1) {
                        ToastUtil.showCenterToast("请输入职务");
                    } else if (type == 2) {
                        ToastUtil.showCenterToast("请输入身份证号");
                    }
                    return;
                }
                // Only the matching DutyBody field is set. For example, type 1 with text
                // "Engineer" sends job set to "Engineer" and leaves unit null. The second argument
                // is the toast the presenter shows once the server accepts the change.
                if (type == 0) {
                    DutyBody dutyBody = new DutyBody();
                    dutyBody.setUnit(duty);
                    dutyPresenter.profile(dutyBody, "修改单位成功");
                } else if (type == 1) {
                    DutyBody dutyBody = new DutyBody();
                    dutyBody.setJob(duty);
                    dutyPresenter.profile(dutyBody, "修改职务成功");
                } else if (type == 2) {
                    //身份证号不给接口
                }
            }
        });
    }

    /**
     * Attaches this activity as the presenter's view so the request callbacks can reach
     * updateProfile and onAutoLogin; unRegister detaches it again.
     */
    @Override
    public void register() {
        dutyPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        dutyPresenter.detachView();
    }

    @Override
    public void updateProfile(UserInfoData data) {
        Intent intent = new Intent();
        // The result carries the text still in the field, not the returned UserInfoData, so the
        // caller receives exactly what was typed, under the "data" key with RESULT_OK.
        intent.putExtra("data", dutyEditText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAutoLogin() {
        // The stored user is removed before navigating, so the login screen opens with no
        // logged-in user.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back on the
        // login screen cannot return to this or earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }
}

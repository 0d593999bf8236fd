package com.jaldevo.zqt.gov.baseapp.ui.login.callback;

import com.jaldevo.lib.base.BaseBean;

/**
 * Body of the forgotten-password reset: the phone number, the SMS code sent to it and the new
 * password.
 */
public class ChangePwdBody extends BaseBean {

    private String phone;
    private String code;
    private String password;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

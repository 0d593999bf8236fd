package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email;

import com.jaldevo.lib.base.BaseBean;

/**
 * Request body for updating the user's e-mail address.
 */
public class EmailBody extends BaseBean {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}

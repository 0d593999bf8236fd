package com.jaldevo.zqt.gov.baseapp.ui.setting;

import com.jaldevo.lib.base.BaseBean;

/**
 * The user's profile as the profile requests return it.
 */
public class UserInfoData extends BaseBean {

    private String nickName;

    public UserInfoData() {
    }

    public String getNickName() {
        return nickName;
    }
}

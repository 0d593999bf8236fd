/*
 * Holds six profile strings that are only read through getters; no setter or constructor argument
 * assigns them in this class, so any field left unassigned reads as null.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting;

import com.jaldevo.lib.base.BaseBean;

/**
 * The user's profile as the profile requests return it.
 */
public class UserInfoData extends BaseBean {

    private String nickName;
    private String phone;
    private String unit;
    private String job;
    private String idCard;
    private String email;

    public UserInfoData() {
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUnit() {
        return unit;
    }

    public String getJob() {
        return job;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getEmail() {
        return email;
    }
}

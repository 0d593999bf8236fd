package com.jaldevo.common.gov.db.contacter.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One org member: ids, name, phone, post and IM id (empty when the member can't chat).
 */
public class MembersData extends BaseBean {
    private String userId;
    private String baseId;
    private String imId;
    private String userName;
    private String phone;
    private String position;
    private String deptName;

    public String getUserId() {
        return userId;
    }

    public String getBaseId() {
        return baseId;
    }

    public String getImId() {
        return imId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public String getDeptName() {
        return deptName;
    }
}

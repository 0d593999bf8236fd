package com.jaldevo.common.gov.db.contacter.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One outer contact (outside the org): name, unit, post and phones. Passed whole as the "outer"
 * extra of the details screen.
 */
public class OuterMemberData extends BaseBean {
    private String userName;
    private String comName;
    private String position;
    private String phone;
    private String landlinePhone;

    public String getUserName() {
        return userName;
    }

    public String getComName() {
        return comName;
    }

    public String getPosition() {
        return position;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandlinePhone() {
        return landlinePhone;
    }
}

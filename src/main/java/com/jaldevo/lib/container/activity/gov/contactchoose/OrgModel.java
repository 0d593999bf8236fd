/*
 * One level of the gov organisation; loadDeptSuccess treats a null list as empty and puts
 * departments before people.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import java.util.List;

/**
 * 一级组织：下级部门 dept 与本部门人员 user
 */
public class OrgModel {

    private List<DeptData> dept;
    private List<MemberData> user;

    public List<DeptData> getDept() {
        return dept;
    }

    public List<MemberData> getUser() {
        return user;
    }
}

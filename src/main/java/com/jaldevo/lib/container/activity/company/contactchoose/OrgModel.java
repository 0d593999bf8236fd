/*
 * One level of the company organisation as getOrgDept or getDeptByIds answers it; loadDeptSuccess
 * treats a null list as empty.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.jaldevo.lib.container.activity.gov.contactchoose.DeptData;

import java.util.List;

/**
 * 企业一级组织：下级部门 dept，及（要求时）本部门人员 user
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

package com.jaldevo.contact.gov.orgstructure.data;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.data.DepartmentsData;
import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One level of the org tree: its sub-departments and its own members.
 */
public class OrgListData extends BaseBean {
    private List<DepartmentsData> dept;
    private List<MembersData> user;

    public List<DepartmentsData> getDept() {
        return dept;
    }

    public List<MembersData> getUser() {
        return user;
    }
}

/*
 * Wraps one page of org members as a MembersData list; getItemList returns the stored field, which
 * is null when never set.
 */
package com.jaldevo.contact.gov.data;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of org members.
 */
public class MemberListData extends BaseBean {
    private List<MembersData> itemList;

    public List<MembersData> getItemList() {
        return itemList;
    }
}

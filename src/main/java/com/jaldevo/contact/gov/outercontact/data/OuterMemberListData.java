/*
 * Wraps one page of outer contacts as an OuterMemberData list; getItemList returns the stored
 * field, which is null when never set.
 */
package com.jaldevo.contact.gov.outercontact.data;

import com.jaldevo.common.gov.db.contacter.data.OuterMemberData;
import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of outer contacts.
 */
public class OuterMemberListData extends BaseBean {
    private List<OuterMemberData> itemList;

    public List<OuterMemberData> getItemList() {
        return itemList;
    }
}

/*
 * Wraps the itemList of one page from the gov member and search endpoints.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import java.util.List;

/**
 * 分页的人员列表
 */
public class MemListData {

    private List<MemberData> itemList;

    public List<MemberData> getItemList() {
        return itemList;
    }
}

package com.jaldevo.chat.gov.push.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of the notice list returned by the message centre (pushList).
 */
public class PushListData extends BaseBean {

    private List<PushData> itemList;

    public List<PushData> getItemList() {
        return itemList;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of the user's follows (followList): the items, the page number, the page count and
 * the total number of records.
 */
public class FocusListData extends BaseBean {

    private int recordCount;
    private int curPage;
    private int pageCount;
    private List<FocusData> itemList;

    public int getRecordCount() {
        return recordCount;
    }

    public int getCurPage() {
        return curPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<FocusData> getItemList() {
        return itemList;
    }
}

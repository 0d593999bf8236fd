package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of apps, as the app list requests and the catalogue groups carry it.
 */
public class SinglePageData extends BaseBean {

    private List<AppData> itemList;

    public List<AppData> getItemList() {
        return itemList;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * A sub-group of a catalogue menu: its name and key, and its page of apps in appList.
 */
public class DividAppData extends BaseBean {

    private SinglePageData appList;
    private String key;
    private String name;

    public DividAppData() {
    }

    public SinglePageData getAppList() {
        return appList;
    }

    public String getName() {
        return name;
    }

    public void setAppList(SinglePageData appList) {
        this.appList = appList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }
}

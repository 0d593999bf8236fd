/*
 * Plain data bean for one menu node, holding a name and key, a parent flag, an optional list of
 * child groups as DividAppData, and a SinglePageData with this node's app list. It has only
 * getters and setters, so any field left unset stays null or false.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

public class AppMenuData extends BaseBean {

    private List<DividAppData> appTypeChildren;
    private SinglePageData appList;
    private String key;
    private String name;
    private boolean parent;

    public SinglePageData getAppList() {
        return appList;
    }

    public List<DividAppData> getAppTypeChildren() {
        return appTypeChildren;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isParent() {
        return parent;
    }

    public void setAppList(SinglePageData appList) {
        this.appList = appList;
    }

    public void setAppTypeChildren(List<DividAppData> appTypeChildren) {
        this.appTypeChildren = appTypeChildren;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

}

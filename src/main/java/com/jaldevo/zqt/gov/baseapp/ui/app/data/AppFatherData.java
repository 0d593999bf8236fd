package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * The whole app catalogue (allAppList): its top-level menus in appTypeChildren.
 */
public class AppFatherData extends BaseBean {

    private List<AppMenuData> appTypeChildren;

    public List<AppMenuData> getAppTypeChildren() {
        return appTypeChildren;
    }

    public void setAppTypeChildren(List<AppMenuData> appTypeChildren) {
        this.appTypeChildren = appTypeChildren;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One followed item: the record id (used to delete it), the followed content's baseId, its name
 * and its icon as a Base64 data URI.
 */
public class FocusData extends BaseBean {

    private String id;
    private String baseId;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getBaseId() {
        return baseId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}

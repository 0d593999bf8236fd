package com.jaldevo.contact.gov.company.addlink.selectlink;

import com.jaldevo.lib.base.BaseBean;

/**
 * One linkman category: its key (categoryId) and its label.
 */
public class LinkTypeData extends BaseBean {
    private String key;
    private String title;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite;

import com.jaldevo.lib.base.BaseBean;

/**
 * One favourite or follow category: its code (category) and its display name (categoryAlias).
 */
public class CategoryData extends BaseBean {

    private String category;
    private String categoryAlias;

    public String getCategory() {
        return category;
    }

    public String getCategoryAlias() {
        return categoryAlias;
    }
}

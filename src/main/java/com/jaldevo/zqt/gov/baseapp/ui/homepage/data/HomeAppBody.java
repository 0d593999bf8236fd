package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * Query body of the app list requests (my apps, app search). limit and offset are carried as
 * strings; the flag fields keep the names CompanyAppBody sends (isRecommend, isMoblie).
 */
public class HomeAppBody extends BaseBean {

    private String title;
    private String userId;
    private String limit;
    private String offset;
    private boolean isRecommend;
    private String labelId;
    private boolean isMoblie;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    /**
     * The name follows the isMoblie field spelling.
     */
    public void setMoblie(boolean moblie) {
        isMoblie = moblie;
    }
}

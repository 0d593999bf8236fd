/*
 * Plain data bean carrying a user id, a label id, an industry, limit and offset values, and
 * recommend and mobile flags, plus a public pcApp string that the constructor presets.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import com.jaldevo.lib.base.BaseBean;

public class CompanyAppBody extends BaseBean {

    private String userId;
    /**
     * Limit and offset are kept as strings with no numeric check, so any value set is stored
     * unchanged.
     */
    private String limit;
    private String offset;
    private boolean isRecommend;
    private String labelId;
    private boolean isMoblie;
    private String industry;
    public String pcApp;

    /**
     * Each new instance starts with pcApp set to "app", and because the field is public, callers
     * can change it afterwards.
     */
    public CompanyAppBody() {
        pcApp = "app";
    }

    public String getIndustry() {
        return industry;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLimit() {
        return limit;
    }

    public String getOffset() {
        return offset;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMoblie() {
        return isMoblie;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setMoblie(boolean moblie) {
        isMoblie = moblie;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Request body that postApp fills and sends to save the user's app selection. appIds holds the
 * ordered relIds from the editor grid, while userId and labelId come from the current user's
 * details and stay null when those are missing.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.editor;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

public class EditBody extends BaseBean {
   private List<String> appIds;
   private String userId;
   private String labelId;

    public List<String> getAppIds() {
        return appIds;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * Request body naming a followed item by its baseId.
 */
public class DeleteFocusBody extends BaseBean {

    private String baseId;

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }
}

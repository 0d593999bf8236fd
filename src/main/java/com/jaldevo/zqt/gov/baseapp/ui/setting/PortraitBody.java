package com.jaldevo.zqt.gov.baseapp.ui.setting;

import com.jaldevo.lib.base.BaseBean;

/**
 * Request body for updating the user's portrait (profile).
 */
public class PortraitBody extends BaseBean {
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.nickname;

import com.jaldevo.lib.base.BaseBean;

/**
 * Request body for updating the user's nickname.
 */
public class NickNameBody extends BaseBean {
}

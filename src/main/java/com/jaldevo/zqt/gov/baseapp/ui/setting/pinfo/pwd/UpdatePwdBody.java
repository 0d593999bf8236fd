package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.pwd;

import com.jaldevo.lib.base.BaseBean;

/**
 * Request body for changing the password of the signed-in user (changepasswordHasLogin).
 */
public class UpdatePwdBody extends BaseBean {
}

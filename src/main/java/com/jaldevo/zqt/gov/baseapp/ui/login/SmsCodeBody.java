package com.jaldevo.zqt.gov.baseapp.ui.login;

import com.jaldevo.lib.base.BaseBean;

/**
 * Body of the sign-in SMS code request (getLoginCode).
 */
public class SmsCodeBody extends BaseBean {
}

package com.jaldevo.zqt.gov.baseapp.ui.splash;

import com.jaldevo.lib.base.BaseBean;

/**
 * Reply of the token check (oauth/check_token), taken unwrapped.
 */
public class AutoLoginData extends BaseBean {
}

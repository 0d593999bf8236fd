package com.jaldevo.zqt.gov.baseapp.ui.main;

import com.jaldevo.lib.base.BaseBean;

/**
 * One item of a dictionary list (findChildByCodeAndTypeId).
 */
public class CallEnumData extends BaseBean {
}

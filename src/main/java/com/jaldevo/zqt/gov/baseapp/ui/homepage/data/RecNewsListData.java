package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One page of a news tab list (getTabList).
 */
public class RecNewsListData extends BaseBean {
}

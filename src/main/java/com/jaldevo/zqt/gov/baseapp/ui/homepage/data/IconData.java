package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * Reply of the task service's todoCount request, taken unwrapped.
 */
public class IconData extends BaseBean {
}

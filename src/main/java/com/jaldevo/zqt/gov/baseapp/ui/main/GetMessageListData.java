package com.jaldevo.zqt.gov.baseapp.ui.main;

import com.jaldevo.lib.base.BaseBean;

/**
 * Reply of the inbox message query (getMessageId).
 */
public class GetMessageListData extends BaseBean {
}

package com.jaldevo.contact.gov.company.addlink.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * The linkman the server saved.
 */
public class LinkManData extends BaseBean {
}

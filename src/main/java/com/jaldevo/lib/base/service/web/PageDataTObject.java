package com.jaldevo.lib.base.service.web;

import com.jaldevo.lib.base.BaseBean;

/**
 * Common parent of the entries carried in a page of list data.
 */
public class PageDataTObject extends BaseBean {
}

package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import com.jaldevo.lib.base.BaseBean;

/**
 * One banner entry: pic is the image path under the download base, title the caption.
 */
public class BannerBean extends BaseBean {
    public String pic;
    public String title;
}

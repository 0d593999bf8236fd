/*
 * Holds one page of banner records; Lombok generates its getter and setter.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BannerBeanList extends BaseBean {
    private List<BannerBean> records;
}

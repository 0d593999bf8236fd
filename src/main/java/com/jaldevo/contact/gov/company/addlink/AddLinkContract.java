/*
 * One Presenter request, getLinkType, and one View callback, getLinkSuccess, which receives the
 * linkman categories as a list.
 */
package com.jaldevo.contact.gov.company.addlink;

import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypeData;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

/**
 * Contract for AddLinkActivity: the linkman categories to pick from.
 */
public interface AddLinkContract {

    interface View extends BaseView {
        void getLinkSuccess(List<LinkTypeData> data);
    }

    interface Presenter extends IBasePresenter<View> {
        void getLinkType();
    }
}

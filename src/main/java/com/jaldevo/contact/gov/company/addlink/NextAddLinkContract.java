/*
 * Presenter requests create a linkman from an AddLinkBody under a user base id, base id and
 * category id, or change one from an UpdateLinkBody by user id; the View has one success callback
 * for each.
 */
package com.jaldevo.contact.gov.company.addlink;

import com.jaldevo.contact.gov.company.addlink.data.AddLinkBody;
import com.jaldevo.contact.gov.company.addlink.data.UpdateLinkBody;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

/**
 * Contract for NextAddLinkActivity: saving a new or changed linkman.
 */
public interface NextAddLinkContract {

    interface View extends BaseView {
        void addSuccess();

        void updateSuccess();
    }

    interface Presenter extends IBasePresenter<View> {
        void addLink(String userBaseId, String baseId, String categoryId, AddLinkBody addLinkBody);

        void updateLink(String userId, UpdateLinkBody updateLinkBody);
    }
}

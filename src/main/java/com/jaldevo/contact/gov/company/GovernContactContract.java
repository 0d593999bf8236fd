/*
 * Pairs a View of result callbacks with a Presenter of requests for a paged company list, a
 * company's linkmen and deleting a linkman. The position in the linkmen request and the father and
 * child indexes in the delete request appear again as parameters of the View callbacks.
 */
package com.jaldevo.contact.gov.company;

import android.content.Context;

import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.company.data.CompanyList;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

/**
 * Contract for the government-contact list: companies, their linkmen, and deleting one.
 */
public interface GovernContactContract {

    interface View extends BaseView {
        void getGovAll(CompanyList companyList);

        void getGovAllError();

        void getLinkMainAll(List<GovContactData> linkMen, int position);

        void deleteSuccess(int father, int child);
    }

    interface Presenter extends IBasePresenter<View> {
        void govAll(Context context, String linkId, int page);

        void getLinkManAll(Context context, String linkId, int position);

        void deleteLink(String orgId, String linkId, int father, int child);
    }
}

package com.jaldevo.contact.gov.main;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.common.gov.db.contacter.data.OuterMemberData;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

/**
 * Contract for SearchGlobalActivity: one keyword searched among the org members and the outer
 * contacts.
 */
public interface SearchGlobalContract {

    interface View extends BaseView {
        void searchError();

        void searchOuterSuccess(List<OuterMemberData> list);

        void searchResult(List<MembersData> list);
    }

    interface Presenter extends IBasePresenter<View> {
        void searchUser(String keyword);

        void searchOuterUser(String keyword);
    }
}

/*
 * The Presenter loads one department's members by id or searches members by keyword. The View gets
 * the load's list or an error callback, and the search's list through searchResult.
 */
package com.jaldevo.contact.gov.orgstructure;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

/**
 * Contract for OrgChildActivity: one department's members.
 */
public interface OrgChildContract {

    interface View extends BaseView {
        void getUserSuccess(List<MembersData> membersDataList);

        void getUserError();

        void searchResult(List<MembersData> membersDataList);
    }

    interface Presenter extends IBasePresenter<View> {
        void getUsers(String departId);

        void searchUser(String keywords);
    }
}

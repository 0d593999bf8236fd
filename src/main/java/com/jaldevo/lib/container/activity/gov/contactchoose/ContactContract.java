/*
 * Declares the gov chooser's presenter requests and the view callbacks that the activity
 * implements to take back rows, the department tree, restored picks and search hits.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

/**
 * 政务端选人
 */
public interface ContactContract {

    interface View extends BaseView {

        /**
         * Receives the institution's shown department ids, which are used when chooseRange is 1.
         */
        void getShowIdsSuccess(InsData data);

        /** 整棵部门树（YXGovWebApi） */
        void loadDeptTreeSuccess(List<DeptData> depts);

        void loadDeptSuccess(RspModel<OrgModel> model);

        void getUserSuccess(List<MemberData> users);

        void getUserByIdsSuccess(List<MemberData> users);

        void searchResult(List<MemberData> users);
    }

    interface Presenter extends IBasePresenter<View> {

        void getShowIds();

        /**
         * deptId "0" is the root; the gov activity passes true for isPersonal in every call.
         */
        void loadDept(String deptId, boolean isPersonal);

        void loadDeptByIds(List<String> deptIds);

        void loadUsers(String deptId);

        void loadUsersByIds(List<String> userIds);

        void searchUser(String content);
    }
}

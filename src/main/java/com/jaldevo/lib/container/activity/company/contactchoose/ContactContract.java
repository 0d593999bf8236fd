/*
 * Declares the company chooser's presenter requests and the view callbacks that UserChooseActivity
 * implements to take back department levels, people, search hits and restored picks.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

/**
 * 企业端选人
 */
public interface ContactContract {

    interface View extends BaseView {

        /** 部门人员（yxqyd） */
        void getDeptUserSuccess(List<MemberData> users);

        void searchResult(List<MemberData> users);

        void loadDeptSuccess(RspModel<OrgModel> model);

        void getUserSuccess(List<MemberData> users);

        void getUserByIdsSuccess(List<MemberData> users);
    }

    interface Presenter extends IBasePresenter<View> {

        void forwordMsg(String msgId, MsgBody[] msgs);

        void getDeptUser(String deptId, String groupId);

        void searchUser(String groupId, String name);

        /**
         * The company activity passes true for isPersonal in every call, and "0" as deptId with
         * dataToShow as targetName for the root.
         */
        void loadDept(String groupId, String targetName, String deptId, boolean isPersonal);

        void loadUsers(String deptId);

        void loadUsersByIds(List<String> userIds);

        void loadDeptByIds(List<String> deptIds);
    }
}

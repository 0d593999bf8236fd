/*
 * Defines the callbacks and requests between the organization screen and its presenter. The
 * presenter loads one department level or searches members, and reports back through View methods,
 * which OrgMainActivity implements.
 */
package com.jaldevo.contact.gov.orgstructure;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.orgstructure.data.OrgListData;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

public interface OrgMainContract {

    interface View extends BaseView {

        // 加载根节点中的部门与相关人员成功时回调
        void getOrgDeptSuccess(OrgListData orgListData);

        // 根节点中的部门与相关人员加载异常时回调
        void getOrgDeptError();

        // 查找结果
        void searchResult(List<MembersData> membersDataList);
    }

    interface Presenter extends IBasePresenter<View> {

        /**
         * OrgMainActivity passes its current department id here, "0" when no id was given.
         */
        void getOrgDept(String departId);

        // 搜索人员
        void searchUser(String keywords);

    }
}

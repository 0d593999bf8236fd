/*
 * Pairs a presenter that submits a DutyBody together with its success toast text, and a view that
 * receives the saved profile or a forced re-login.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;

public interface DutyContract {
    interface Presenter extends IBasePresenter<View> {
        void profile(DutyBody dutyBody,String toas);
    }

    interface View extends BaseView {
        void updateProfile(UserInfoData data);
        void onAutoLogin();
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;

/**
 * The e-mail edit screen and the presenter saving the address.
 */
public interface EmailContract {
    interface View extends BaseView {
        void updateProfile(UserInfoData data);

        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void profile(String email);
    }
}

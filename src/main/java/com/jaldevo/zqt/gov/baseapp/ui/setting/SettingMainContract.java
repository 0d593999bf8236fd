/*
 * Pairs a view, which receives user profile results, profile checks tagged with a command id, and
 * an auto-login signal, with a presenter that requests those profiles for that view.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting;

import android.content.Context;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

public interface SettingMainContract {
    interface View extends BaseView {
        void getUserProfile(UserInfoData userProfile);

        void checkUserProfile(UserInfoData userProfile, String cmdId);

        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void userProfile(String userId);

        void checkProfile(Context context, String cmdId);
    }
}

package com.jaldevo.zqt.gov.baseapp.ui.login.callback;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

/**
 * The forgot-password screen and its presenter: the SMS code and the password change.
 */
public class CallBackContract {
    public interface View extends BaseView {
        void changeSuccess();
    }

    public interface Presenter extends IBasePresenter<View> {
        void changepassword(String phone, String code, String password);

        void createCheckCode(String phone);
    }
}

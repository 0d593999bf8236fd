package com.jaldevo.zqt.gov.baseapp.ui.login;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

/**
 * The login screen and its presenter: signing in with user name and password.
 */
public class UserLoginContract {
    public interface View extends BaseView {
        void loginSuccess();

        void loginFail(String message);
    }

    public interface Presenter extends IBasePresenter<View> {
        void login(String username, String password);
    }
}

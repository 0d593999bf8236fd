/*
 * Defines the contract between the splash screen and its presenter. The presenter checks for an H5
 * package update and reports back through checkSuccess or checkFail, and the view also exposes
 * login result callbacks.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.content.Context;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

/**
 * 启动页协议
 */

public interface SplashContract {
    interface View extends BaseView {

        /**
         * 检查成功
         */
        void checkSuccess();

        /**
         * 检查H5包失败（没有用H5包）
         */

        void checkFail();

        void loginSuccess();

        void loginFail();
    }

    interface Presenter extends IBasePresenter<View> {

        /**
         * 检查更新H5包
         * @param context
         * @param appCode
         */
        void checkUpdateDist(Context context, String appCode);


        /**
         * 检查已经登陆了的用户详情
         *
         * @param context
         */
        void checkAlreadyLoginUserDetail(Context context);
    }
}

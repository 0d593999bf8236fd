/*
 * Declares the app screen's view callbacks and presenter requests. getAllApp and getCustomApp each
 * answer through a success or a failure method on the view, while postApp answers only through
 * postSuccess.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;

import java.util.List;

/**
 * The app screen: my apps, the whole catalogue, and saving my apps after an edit.
 */
public class AppMainContract {
    interface View extends BaseView {
        void getAllAppSuccess(AppFatherData appFatherData);
        void getAllAppError();
        void getCustomAppSuccess(List<HomeAppData> customAppDataList);
        void getCustomAppFailed();
        void postSuccess();
        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void getAllApp();
        void getCustomApp();
        /**
         * Takes the apps as string ids, not as app objects.
         */
        void postApp(List<String> appIds);
    }
}

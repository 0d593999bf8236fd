/*
 * Defines the contract for the app center screen: the presenter loads the app list and banner
 * images, and reports loaded apps, loaded banners, failures or a forced re-login back through the
 * view callbacks.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;

import java.util.List;

public class AppCenterContract {
    interface View extends BaseView {
        void getAllAppSuccess(List<AppData> appData);
        void getAllAppFailed();
        void onAutoLogin();
        void getBannerImagesSuc(BannerBeanList bannerBeanList);

    }

    interface Presenter extends IBasePresenter<View> {
        void getAllApp();
        void getBannerImages(final int type, final String terminal, final int pageNo,final int pageSize);
    }
}

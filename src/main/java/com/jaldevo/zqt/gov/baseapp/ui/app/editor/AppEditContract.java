package com.jaldevo.zqt.gov.baseapp.ui.app.editor;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;

import java.util.List;

/**
 * The app editor screen: my apps in a grid, the catalogue in a list, and saving the grid.
 */
public class AppEditContract {
    interface View extends BaseView {
        void getAllAppError();
        void getAllAppSuccess(AppFatherData data);
        void getCustomAppSuccess(List<HomeAppData> datas);
        void postSuccess();
        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void getAllApp();
        void getCustomApp();
        void postApp(List<String> datalist);
    }
}

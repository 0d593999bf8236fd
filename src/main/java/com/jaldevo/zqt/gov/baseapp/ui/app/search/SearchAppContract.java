package com.jaldevo.zqt.gov.baseapp.ui.app.search;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.SinglePageData;

/**
 * The app search screen: one search by title and its result or error.
 */
public class SearchAppContract {
    interface View extends BaseView {
        void getResult(SinglePageData singlePageData);
        void getError();
        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void searchApp(String title);
    }
}

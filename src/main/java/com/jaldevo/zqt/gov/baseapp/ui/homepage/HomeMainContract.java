package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;

import java.util.List;

/**
 * The native home page: my apps, the notices and the user's profile (which builds the task tabs).
 */
public class HomeMainContract {
    interface View extends BaseView {
        void getError();
        void getCustomAppSuccess(List<HomeAppData> data);
        void loadCustomAppNull();
        void loadNoticeSuccess(PushListData data);
        void getUserProfileSuccess();
        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void getCustomApp();
        void loadList();
        void userProfile(String userId);
    }
}

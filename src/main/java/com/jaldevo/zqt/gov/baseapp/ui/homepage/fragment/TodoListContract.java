/*
 * Contract between the to-do task list screen and its presenter. loadList asks for a page by
 * number and size, both strings. The answer comes back through loadSuccess, loadError,
 * completeLoading or onAutoLogin.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage.fragment;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskListData;

/**
 * The paged list of the user's to-do tasks.
 */
public class TodoListContract {
    interface View extends BaseView {
        void completeLoading();
        void loadError();
        void loadSuccess(TaskListData data);
        void onAutoLogin();
    }

    interface Presenter extends IBasePresenter<View> {
        void loadList(String pageNo, String pageSize);
    }
}

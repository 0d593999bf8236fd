/*
 * Pairs one category's follows list with its presenter: the presenter loads pages and deletes rows
 * by record id, and the view gets a page, a finished or error signal, or the deleted id.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusListData;

/**
 * One category's list of follows: paged loading and deleting a row.
 */
public interface FocusListContract {
    interface View extends BaseView {
        void completeLoading();

        void loadError();

        void loadSuccess(FocusListData focusListData);

        void onAutoLogin();

        void removeSuccess(String id);
    }

    interface Presenter extends IBasePresenter<View> {
        /**
         * The page number and page size are passed as strings.
         */
        void loadList(String category, String pageNo, String pageSize);

        void remove(String id);
    }
}

/*
 * Couples the follows screen with a presenter whose getTab call ends either in getTabSuccess with
 * the category list or in getError.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.CategoryData;

import java.util.List;

/**
 * The follows screen and the presenter loading its categories.
 */
public interface FocusTabContract {
    interface View extends BaseView {
        void getError();

        void getTabSuccess(List<CategoryData> tabs);
    }

    interface Presenter extends IBasePresenter<View> {
        void getTab();
    }
}

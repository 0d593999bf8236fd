package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;

import java.util.List;

/**
 * The favourites screen and the presenter loading its categories.
 */
public interface FavouriteTabContract {
    interface View extends BaseView {
        void getTabSuccess(List<CategoryData> data);

        void getError();
    }

    interface Presenter extends IBasePresenter<View> {
        void getTab();
    }
}

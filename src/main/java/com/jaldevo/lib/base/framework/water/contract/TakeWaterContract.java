/*
 * Pairs a presenter that loads one WaterList by id with a view that receives it, together with the
 * caller's compare flag, or an error.
 */
package com.jaldevo.lib.base.framework.water.contract;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.lib.base.framework.water.data.WaterList;

public interface TakeWaterContract {
    interface Presenter extends IBasePresenter<View> {

        void getWaterDetail(String id, boolean compare);
    }

    interface View extends BaseView {

        void getDetail(WaterList data, boolean compare);

        void getDetailError();
    }
}

/*
 * Pairs the presenter and view for adding, updating, deleting and loading one WaterList: the
 * presenter takes a WaterList or an id and answers through the View callbacks.
 */
package com.jaldevo.lib.base.framework.water.contract;

import com.jaldevo.lib.base.BaseView;
import com.jaldevo.lib.base.IBasePresenter;
import com.jaldevo.lib.base.framework.water.data.WaterList;

public interface AddWaterContract {
    interface Presenter extends IBasePresenter<View> {

        void addWaterPlate(WaterList w);

        void del(String id);

        void getWaterDetail(String id);

        void updateWaterPlate(WaterList w);
    }

    interface View extends BaseView {

        void addError();

        void addSuccess(String message);

        void getDetail(WaterList data);

        void delSuc();

    }
}

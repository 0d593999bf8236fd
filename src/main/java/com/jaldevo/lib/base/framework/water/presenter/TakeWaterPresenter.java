/*
 * Loads a water plate's detail for a TakeWaterContract.View and falls back to a stored id from
 * StorageHelper when none is passed. Unlike AddWaterPresenter it shows no progress indicator, and
 * the compare flag is handed back with the data unchanged.
 */
package com.jaldevo.lib.base.framework.water.presenter;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.framework.water.ApiService;
import com.jaldevo.lib.base.framework.water.RetrofitUtils;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.framework.water.contract.TakeWaterContract;
import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;

import retrofit2.Response;
import retrofit2.Retrofit;

public class TakeWaterPresenter extends BasePresenter<TakeWaterContract.View>
        implements TakeWaterContract.Presenter {
    private Retrofit retrofit =
            new RetrofitUtils().getRetrofitsIBM();

    @Override
    public void getWaterDetail(String id, boolean compare) {
        checkView();
        //未传入id时使用已保存的水印id
        if (StringUtils.isEmpty(id))
            id = StorageHelper.getWaterId();
        // If both the argument and the stored id are empty, returns without calling the view at
        // all.
        if (StringUtils.isEmpty(id)) return;
        retrofit.create(ApiService.class).waterDetail(id).enqueue(new RetrofitCallBack<RspModel<WaterList>>() {
            @Override
            public void onSuc(Response<RspModel<WaterList>> response) {
                if (mRootView == null) {
                    return;
                }
                // A success with no body or no data calls neither getDetail nor getDetailError, so
                // the view hears nothing.
                if(response.body() != null && response.body().getData() != null){
                    mRootView.getDetail(response.body().getData(), compare);
                }
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                mRootView.getDetailError();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.getDetailError();
            }
        });
    }

}

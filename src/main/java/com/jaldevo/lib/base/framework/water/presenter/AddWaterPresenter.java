/*
 * Sends add, update, delete and detail requests for a water plate through Retrofit and reports the
 * outcome to an AddWaterContract.View. Each public method calls checkView, shows progress, then
 * enqueues an asynchronous call whose RetrofitCallBack reaches the view later. Every callback
 * first returns if mRootView has become null, so a view detached mid-request is not touched;
 * otherwise it reports the result and dismisses progress. Add, update and delete failures share
 * the view's addError callback.
 */
package com.jaldevo.lib.base.framework.water.presenter;

import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.framework.water.ApiService;
import com.jaldevo.lib.base.framework.water.RetrofitUtils;
import com.jaldevo.lib.base.framework.water.contract.AddWaterContract;
import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.ToastUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

public class AddWaterPresenter extends BasePresenter<AddWaterContract.View> implements AddWaterContract.Presenter {
    /**
     * Built once per presenter instance and reused for each ApiService created in the methods
     * below.
     */
    private Retrofit retrofit =
            new RetrofitUtils().getRetrofitsIBM();


    @Override
    public void addWaterPlate(WaterList w) {
        // checkView runs before showProgress dereferences mRootView.
        checkView();
        mRootView.showProgress();
        retrofit.create(ApiService.class).addWaterPlate(w).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onSuc(Response<RspModel> response) {
                if (mRootView == null) {
                    return;
                }
                // dismissProgress comes after the view callback, so progress stays visible while
                // addSuccess handles the result.
                mRootView.addSuccess("新增成功");
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                mRootView.addError();
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }
        });
    }


    @Override
    public void del(String id) {
        checkView();
        mRootView.showProgress();
        retrofit.create(ApiService.class).delWaterPlate(id).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onSuc(Response<RspModel> response) {
                if (mRootView == null) {
                    return;
                }
                mRootView.delSuc();
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                // A delete failure reuses addError, since the contract has no error callback
                // specific to delete.
                mRootView.addError();
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void getWaterDetail(String id) {
        checkView();
        mRootView.showProgress();
        retrofit.create(ApiService.class).waterDetail(id).enqueue(new RetrofitCallBack<RspModel<WaterList>>() {
            @Override
            public void onSuc(Response<RspModel<WaterList>> response) {
                if (mRootView == null) {
                    return;
                }
                // A successful response with no body or no data counts as a failure: a toast is
                // shown and getDetail is not called, but progress is still dismissed.
                if(response.body() != null && response.body().getData() != null){
                    mRootView.getDetail(response.body().getData());
                }else{
                    ToastUtil.showCenterToast("获取水印详情失败");
                }
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }
        });
    }

    @Override
    public void updateWaterPlate(WaterList w) {
        checkView();
        mRootView.showProgress();
        retrofit.create(ApiService.class).updateWaterPlate(w).enqueue(new RetrofitCallBack<RspModel>() {
            @Override
            public void onSuc(Response<RspModel> response) {
                if (mRootView == null) {
                    return;
                }
                // Update reports through addSuccess with a different message from add, so the view
                // handles both the same way.
                mRootView.addSuccess("保存成功");
                mRootView.dismissProgress();
            }

            @Override
            public void onFail(String msg) {
                if (mRootView == null) {
                    return;
                }
                mRootView.addError();
                ToastUtil.showCenterToast(msg);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                if (mRootView == null) {
                    return;
                }
                mRootView.dismissProgress();
            }
        });
    }


}

/*
 * Sends the password-reset and verification-code requests for the reset screen through a Retrofit
 * service and reports outcomes to the attached view. Each call shows progress on the view,
 * enqueues the request asynchronously, and in its callbacks toasts a message and dismisses
 * progress, or for a completed reset tells the view to close.
 */
package com.jaldevo.zqt.gov.baseapp.ui.login.callback;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class CallBackPresenter extends BasePresenter<CallBackContract.View> implements CallBackContract.Presenter{
    private static long SERVICE_CONNECT_TIMEOUT = 10;
    private static long SERVICE_READ_TIMEOUT = 20;
    /**
     * One Retrofit instance from RetrofitUtils serves both calls, while a service proxy is created
     * for each request.
     */
    private Retrofit retrofit = RetrofitUtils.getRetrofit4();
    @Override
    public void changepassword(String phone,String code,final String password) {
        checkView();
        mRootView.showProgress();
        // The JSON content-type header is passed with each call, alongside the body object
        // carrying phone, code and new password.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        ChangePwdBody changePwdBody = new ChangePwdBody();
        changePwdBody.setPhone(phone);
        changePwdBody.setCode(code);
        changePwdBody.setPassword(password);
        retrofit.create(ApiService.class).changepassword(headers, changePwdBody).enqueue(new RetrofitCallBack<RspModel>() {

            @Override
            public void onFail(String errorMessage) {
                ToastUtil.showCenterToast(errorMessage);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                // The auto-login callback toasts a re-login prompt and clears progress without
                // closing the screen.
                ToastUtil.showCenterToast("重新登录，notfound");
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel> response) {
                ToastUtil.showCenterToast("找回密码成功，请重新登录");
                mRootView.changeSuccess();
            }

        });
    }

    @Override
    public void createCheckCode(String phone) {
        checkView();
        mRootView.showProgress();
        retrofit.create(ApiService.class).createCheckCode(phone, "").enqueue(new RetrofitCallBack<RspModel>() {

            @Override
            public void onFail(String errorMessage) {
                ToastUtil.showCenterToast(errorMessage);
                mRootView.dismissProgress();
            }

            @Override
            public void onAutoLogin() {
                mRootView.dismissProgress();
            }

            @Override
            public void onSuc(Response<RspModel> response) {
                // On success the toast shows the message the server put in the response body.
                ToastUtil.showCenterToast(response.body().getMsg().toString());
                mRootView.dismissProgress();
            }

        });
    }
}

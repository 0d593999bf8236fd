/*
 * Turns Retrofit callbacks for RspModel bodies into three outcomes that subclasses implement:
 * success, failure with a message, or a re-login when the error body reports an invalid token.
 * Transport failures go straight to onFail. HTTP 200 replies are judged by the business status
 * inside the body.
 */
package com.jaldevo.lib.base.service.web;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.util.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 对Retrofit请求回调进行集中处理的回调类
 */

public abstract class RetrofitCallBack<T extends RspModel> implements Callback<T> {

    public abstract void onSuc(Response<T> response);

    public abstract void onFail(String msg);

    public abstract void onAutoLogin();

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {

        } else if (t instanceof ConnectException) {

        } else if (t instanceof RuntimeException) {

        }
        // Every throwable type ends here, so onFail receives the exception message, which may be
        // null.
        LogUtils.d(t.getMessage());
        onFail(t.getMessage());

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        if (response != null) {
            // 接口返回200
            if (response.raw().code() == 200) {
                // A status of 200 with neither data nor results set counts as success only when a
                // non-empty msg came with it.
                if (response.body().getStatus() == 200) {
                    if(response.body().getData() == null && response.body().results == null){
                        if(response.body().getMsg() != null && !StringUtils.isEmpty(response.body().getMsg())){
                            onSuc(response);
                        } else {
                            onFail("请求失败");
                        }
                    }else {
                        onSuc(response);
                    }
                } else if (response.body().status == 700 && call.request().url().url().getPath().contains("v2/com/new_audit/com_add/search/focus")) {
                    onSuc(response);
                } else {
                    if (response.body().getMsg() != null) {
                        LogUtils.d(response.body().getMsg());
                        onFail(response.body().getMsg());
                    } else {
                        onFail("请求失败");
                    }
                }
            } else {// 接口返回非200
                // The error body is read once with string(), which consumes it. A non-200 reply
                // whose body contains "invalid_token" calls onAutoLogin instead of onFail.
                if (response.errorBody() != null) {
                    try {
                        String errorMsg = response.errorBody().string();
                        LogUtils.d(errorMsg);
                        if (errorMsg.contains("invalid_token")) {
                            onAutoLogin();
                        } else {
                            onFail(errorMsg);
                        }
                    } catch (IOException e) {
                        onFail(e.getMessage());
                    }
                } else {
                    onFail("请求失败");
                }
            }
        }
    }

}

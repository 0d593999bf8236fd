/*
 * Adds headers to every outgoing request before passing it down the OkHttp chain. A projectId read
 * from app preferences is set in both branches, and the stored token is added as well when
 * StorageHelper holds a non-empty one.
 */
package com.jaldevo.lib.base.service.web;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.util.AppSPManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为请求添加token和projectId请求头的拦截器
 */

public class IbmIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!StringUtils.isEmpty(StorageHelper.token())) {
            // header() replaces any existing value under the same name rather than adding a second
            // copy.
            Request authorised = request.newBuilder().header("x-custom-token", StorageHelper.token())
                    .header("projectId", AppSPManager.getValue(String.class, "projectId"))
                    .build();
            return chain.proceed(authorised);
        } else {
            Request authorised = request.newBuilder()
                    .header("projectId", AppSPManager.getValue(String.class, "projectId"))
                    .build();
            return chain.proceed(authorised);
        }

    }
}

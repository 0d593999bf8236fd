package com.jaldevo.lib.base.service.web;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.CurrentUserDist;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为请求添加当前登录用户 token 请求头（X-Access-Token）的拦截器。
 */
public class TokenIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 请求已自带 token 时保持不变
        if (request.header("X-Access-Token") != null) {
            return chain.proceed(request);
        }
        String token = CurrentUser.getCurrentUser().getUserDetails().getToken();
        if (StringUtils.isEmpty(token)) {
            token = CurrentUserDist.getCurrentUser().getUserDetails().getToken();
        }
        if (StringUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        Request authorised = request.newBuilder().header("X-Access-Token", token).build();
        return chain.proceed(authorised);
    }
}

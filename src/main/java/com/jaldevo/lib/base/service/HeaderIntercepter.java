/*
 * Adds a gatewayFilter header with the value app to every outgoing request while a user is logged
 * in, and otherwise passes the request through unchanged.
 */
package com.jaldevo.lib.base.service;

import com.jaldevo.lib.base.user.CurrentUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderIntercepter implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CurrentUser currentUser = CurrentUser.getCurrentUser();
        // The null check covers the case where no current user object exists yet.
        if (null != currentUser && currentUser.hasLogin()) {
            Request new_request = request.newBuilder().header("gatewayFilter", "app").build();
            return chain.proceed(new_request);
        } else {
            return chain.proceed(request);
        }
    }
}

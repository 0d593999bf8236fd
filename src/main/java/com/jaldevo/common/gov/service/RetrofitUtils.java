package com.jaldevo.common.gov.service;

import com.jaldevo.lib.base.service.RetrofitUtil;
import com.jaldevo.lib.base.service.web.TokenIntercepter;

import retrofit2.Retrofit;

/**
 * Retrofit factories of the gov app, both sending the current user's token (TokenIntercepter).
 * getRetrofit() is based on CommonConstants.BASE_URL, the gateway context that serves the
 * "v3/...", "v3_1/..." and "biz/..." paths; getRetrofit4() is based on
 * CommonConstants.BASE_URL_OTHER, the gateway root that serves the "tng-boot/..." paths.
 */
public class RetrofitUtils extends RetrofitUtil<TokenIntercepter> {

    /**
     * Builds a new Retrofit on every call, so nothing is shared between callers.
     */
    public static Retrofit getRetrofit() {
        return new RetrofitUtils().getRetrofits();
    }

    public static Retrofit getRetrofit4() {
        return new RetrofitUtils().getRetrofitsV4();
    }

    @Override
    public TokenIntercepter getIntercept() {
        return new TokenIntercepter();
    }
}

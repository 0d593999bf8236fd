package com.jaldevo.lib.base.common;

import com.jaldevo.lib.base.service.RetrofitUtil;
import com.jaldevo.lib.base.service.web.TokenIntercepter;

import retrofit2.Retrofit;

/**
 * Retrofit for the shared modules: every request carries the signed-in user's token.
 */
public class CommonRetrofiUtils extends RetrofitUtil<TokenIntercepter> {

    /**
     * 默认网关 CommonConstants.BASE_URL
     */
    public static Retrofit getRetrofit() {
        return new CommonRetrofiUtils().getRetrofits();
    }

    /**
     * 其他网关 CommonConstants.BASE_URL_OTHER
     */
    public static Retrofit getRetrofitV4() {
        return new CommonRetrofiUtils().getRetrofitsV4();
    }

    @Override
    public TokenIntercepter getIntercept() {
        return new TokenIntercepter();
    }
}

/*
 * Supplies Retrofit clients from the RetrofitUtil base, giving each one a new TokenIntercepter.
 */
package com.jaldevo.lib.base.framework.water;

import com.jaldevo.lib.base.service.RetrofitUtil;
import com.jaldevo.lib.base.service.web.TokenIntercepter;

import retrofit2.Retrofit;

public class RetrofitUtils extends RetrofitUtil<TokenIntercepter> {

    /**
     * Builds a new helper and returns its getRetrofitsIBM client.
     */
    public static Retrofit getRetrofit(){
        return new RetrofitUtils().getRetrofitsIBM();
    }

    @Override
    public TokenIntercepter getIntercept() {
        return new TokenIntercepter();
    }
}

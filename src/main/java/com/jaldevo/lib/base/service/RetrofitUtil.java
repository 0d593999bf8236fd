/*
 * Builds Retrofit instances for the gateway and auth hosts. Each one runs on an OkHttp client that
 * takes its TLS setup from SSLCertificatesInit and uses a chain of header, subclass and
 * response-check interceptors. Subclasses supply only the middle interceptor, through
 * getIntercept. Every getRetrofits call builds a new OkHttpClient and Retrofit and reads its base
 * URL from CommonConstants at that moment. Nothing is cached, so later changes to those fields
 * take effect on the next call.
 */
package com.jaldevo.lib.base.service;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.service.web.IbmIntercepter;
import com.jaldevo.lib.base.service.web.RspCheckInterceptor;
import com.jaldevo.lib.base.service.web.SSLCertificatesInit;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit
 */

public abstract class RetrofitUtil<T extends Interceptor> {


    /**
     * 获取Gson解析器
     *
     * @return GsonConverterFactory
     */
    private GsonConverterFactory getGsonConverterFactory() {
        return GsonConverterFactory.create();
    }

    /**
     * 提供给子类去重写 Intercept
     *
     * @return
     */
    public abstract T getIntercept();

    /**
     * 添加拦截器
     *
     * @return
     */
    private OkHttpClient getOkHttpClient() {
        // One-slot arrays act as out-parameters: init receives them, and element 0 of each is then
        // read as the socket factory and the trust manager.
        final SSLSocketFactory[] SSLFactory = new SSLSocketFactory[1];
        final X509TrustManager[] trustManager = new X509TrustManager[1];
        SSLCertificatesInit.init(SSLFactory, trustManager);

        // Application interceptors run in the order they are added. The login header goes on
        // first, then the subclass interceptor, and RspCheckInterceptor sees each response first
        // on the way back. Connecting fails after 20 seconds, while reads and writes may each idle
        // for up to 3000 seconds, which is 50 minutes.
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(SSLFactory[0], trustManager[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderIntercepter())
                .addInterceptor(getIntercept())
                .addInterceptor(new RspCheckInterceptor())
                .build();


    }




    /**
     * Same settings as getOkHttpClient, except that IbmIntercepter takes the first slot instead of
     * HeaderIntercepter.
     */
    private OkHttpClient getIbmOkHttpClient() {
        final SSLSocketFactory[] SSLFactory = new SSLSocketFactory[1];
        final X509TrustManager[] trustManager = new X509TrustManager[1];
        SSLCertificatesInit.init(SSLFactory, trustManager);

        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(SSLFactory[0], trustManager[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new IbmIntercepter())
                .addInterceptor(getIntercept())
                .addInterceptor(new RspCheckInterceptor())
                .build();

    }

    /**
     * 获取 retrofit
     *
     * @return
     */
    public Retrofit getRetrofits() {
        // getIntercept is called again for every client built here, so a subclass decides whether
        // each Retrofit gets a fresh or a shared interceptor.
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }

    public Retrofit getRetrofitsAuth() {
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL_GOV_AUTH)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }

    public Retrofit getRetrofitsComAuth() {
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL_COM_AUTH)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }

    public Retrofit getRetrofitsComAuthThird() {
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL_COM_AUTH_THIRD)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }


    public Retrofit getRetrofitsIBM() {
        // StringUtils.isEmpty is true for both null and "", so an unset or blank ibmsUrl falls
        // back to BASE_URL with the same IBM client.
        if (!StringUtils.isEmpty(CommonConstants.ibmsUrl)) {

            return new Retrofit.Builder()
                    .baseUrl(CommonConstants.ibmsUrl)
                    .addConverterFactory(getGsonConverterFactory())
                    .client(getIbmOkHttpClient())
                    .build();
        } else {
            return new Retrofit.Builder()
                    .baseUrl(CommonConstants.BASE_URL)
                    .addConverterFactory(getGsonConverterFactory())
                    .client(getIbmOkHttpClient())
                    .build();
        }
    }


    public Retrofit getRetrofitsV2() {
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL_V2)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }


    public Retrofit getRetrofitsV4() {
        return new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL_OTHER)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }

    /**
     * 获取 retrofit
     * @param baseUrl
     * @return
     */
    public Retrofit getRetrofits(String baseUrl) {
        // The caller's baseUrl must be a valid http or https URL whose path ends in '/', or
        // Retrofit's builder throws IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(getGsonConverterFactory())
                .client(getOkHttpClient())
                .build();
    }

}

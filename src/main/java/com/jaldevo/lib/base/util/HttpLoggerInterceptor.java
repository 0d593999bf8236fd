/*
 * Builds an OkHttp interceptor that observes each call without changing it. The request line is
 * logged before the call goes on down the chain, and the outcome is logged afterwards.
 */
package com.jaldevo.lib.base.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that logs each request line and its response status through LogUtils.
 */
public class HttpLoggerInterceptor {

    /**
     * Each call returns a new interceptor; add it to a client builder to turn on the logging.
     */
    public static Interceptor getHttpLoggerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                LogUtils.d("--> " + request.method() + " " + request.url());
                // nanoTime measures elapsed time without depending on the wall clock; for example,
                // 250,000,000 ns converts to 250 ms.
                long start = System.nanoTime();
                Response response;
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    LogUtils.e("<-- HTTP FAILED: " + request.url() + " " + e);
                    // Rethrowing leaves the caller's failure handling unchanged.
                    throw e;
                }
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                // After redirects, response.request().url() can differ from the first URL, because
                // it is the request that produced this response.
                LogUtils.d("<-- " + response.code() + " " + response.message() + " "
                        + response.request().url() + " (" + tookMs + "ms)");
                return response;
            }
        };
    }
}

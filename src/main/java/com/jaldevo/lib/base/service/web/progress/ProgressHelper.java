package com.jaldevo.lib.base.service.web.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 为 OkHttpClient 增加进度监听：读取返回内容时把进度报给 setProgressHandler 设置的回调。
 */
public class ProgressHelper {

    private static DownloadProgressHandler mProgressHandler;

    /**
     * 在 client（为 null 时新建）的基础上返回一个加了进度拦截器的 Builder。
     */
    public static OkHttpClient.Builder addProgress(OkHttpClient client) {
        OkHttpClient.Builder builder = client == null ? new OkHttpClient.Builder() : client.newBuilder();
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                DownloadProgressHandler handler = mProgressHandler;
                if (handler == null || response.body() == null) {
                    return response;
                }
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), handler))
                        .build();
            }
        });
        return builder;
    }

    public static void setProgressHandler(DownloadProgressHandler progressHandler) {
        mProgressHandler = progressHandler;
    }

    /**
     * 读取时统计字节数的 ResponseBody。
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final DownloadProgressHandler progressHandler;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, DownloadProgressHandler progressHandler) {
            this.responseBody = responseBody;
            this.progressHandler = progressHandler;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressHandler.sendProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}

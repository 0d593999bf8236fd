package com.jaldevo.lib.base.service.web;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 拦截器工具：读取返回内容而不消耗它，后续仍可正常读取 body。
 */
public class InterceptorUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 把整个 body 读入缓冲区，返回缓冲区副本的文本。
     */
    public static String getRspData(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        return buffer.clone().readString(charset);
    }
}

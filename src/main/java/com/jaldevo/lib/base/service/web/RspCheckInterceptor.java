/*
 * Checks each response after it returns from the network and may turn business-level errors into
 * IOException, so they reach the caller as call failures. For HTTP 200 the JSON status field is
 * compared with 200. Otherwise the error field is read, and an invalid token only shows a toast
 * while the response passes on.
 */
package com.jaldevo.lib.base.service.web;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.util.ToastUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RspCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        try {

            //获取返回状态码
            if (response.code() == 200) {
                ResponseBody body = response.body();
                // The body text comes from InterceptorUtils.getRspData. A body that is not a JSON
                // object, or that lacks status, raises JSONException, which is rethrown below as
                // IOException.
                JSONObject jsonObject = new JSONObject(InterceptorUtils.getRspData(body));
                //获取业务状态码
                int status = jsonObject.getInt("status");
                if (status != 200) {
                    HttpUrl path = response.request().url();
                    // Status 700 on the search/focus path passes through unchanged, matching
                    // RetrofitCallBack.
                    if (status == 700 && path.url().getPath().contains("v2/com/new_audit/com_add/search/focus")) {

                    } else {
                        // A non-200 status with no "msg" text anywhere in the JSON lets the
                        // response through unchanged.
                        if (jsonObject.toString().contains("msg")) {
                            throw new IOException(jsonObject.getString("msg"));
                        }
                        if (jsonObject.toString().contains("msg")) {
                            throw new IOException(jsonObject.getString("msg"));
                        }
                    }
                }
            } else {
                ResponseBody body = response.body();
                JSONObject jsonObject = new JSONObject(InterceptorUtils.getRspData(body));
                //获取errerbody内容
                String error = jsonObject.getString("error");
                if (error.contains("invalid_token")) {
                    //被踢，提示登录异常
                    ToastUtil.showCenterToast(R.string.login_error);
                } else {
                    throw new IOException(jsonObject.getString("error"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //解析json出错，数据无法使用
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            // Only IOException escapes; any other exception is dropped and the response is
            // returned.
            if (e instanceof IOException) throw (IOException) e;
        }

        return response;
    }
}

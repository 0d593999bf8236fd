/*
 * Uploads one file as a multipart form POST and reports the outcome to a CompletionHandler as
 * JSON. Each upload overload posts its setup to the UI thread and shows a non-cancelable spinner
 * dialog. It then builds an OkHttp client through ProgressHelper.addProgress, with socket and
 * hostname settings from SSLSocketClient, and enqueues the request. The first overload posts to a
 * caller-supplied URL with an api key and extra form fields, and passes a JsonObject. The second
 * posts to a fixed EFS upload path with the user's access token, and passes the JSON as a string.
 */
package com.jaldevo.lib.container.file;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RspCheckInterceptor;
import com.jaldevo.lib.base.service.web.TokenIntercepter;
import com.jaldevo.lib.base.service.web.progress.DownloadProgressHandler;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {
    /**
     * Assigned on every call of the first upload overload and shared across calls. Its null check
     * gates reporting there, while results go to that call's own completionHandler. The second
     * overload never reads it.
     */
    private static  CompletionHandler mHandler;
    /**
     * The later connectTimeout(20) in each builder chain replaces this 60-second connect value, so
     * uploads connect within 20 seconds.
     */
    private static long SERVICE_CONNECT_TIMEOUT = 60L;
    private static long SERVICE_READ_TIMEOUT = 60L;

    /**
     * Form fields are apiKey, filename, file (as application/octet-stream) and each params entry.
     * apikey must be non-null, since it is both a form part and tested with isEmpty. On 2xx the
     * handler gets code, msg, destUrl and data. On another status or a network error it gets the
     * FAIL code and a localized upload error.
     */
    public static void upload(final Activity activity, final String destUrl, final String apikey, final File file, final Map<String,String> params, final CompletionHandler completionHandler) {
        // The whole setup runs on the UI thread so the dialog can be created there. The network
        // call itself still leaves through enqueue and answers on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        mHandler = completionHandler;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.progress_uploading_title);
        progressDialog.setMessage(activity.getResources().getString(R.string.progress_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {

            @Override
            protected void onProgress(long bytesWritten, long contentLength, boolean done) {
                // A zero or negative length yields 0 instead of dividing, e.g. -1 for an unknown
                // length. With a known length, 50 of 200 bytes gives 25.
                final int progress = contentLength > 0 ? (int) (bytesWritten * 100 / contentLength) : 0;
                progressDialog.setProgress(progress);
                if (done) {
                    progressDialog.dismiss();
                }
            }
        });

        OkHttpClient client = null;

        // OkHttp keeps the last value set for each timeout, so connect ends at 20 seconds. Read
        // and write are each 20000 ms.
        client = ProgressHelper.addProgress(client).connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                //read和write都是20秒的超时
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("apiKey", apikey);
        builder.addFormDataPart("filename", file.getName());
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));

        // Each params entry becomes an extra form field after the file part. A null or empty map
        // adds nothing.
        if(params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            if (!keys.isEmpty()) {
                for (String key : keys) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
        }


        Request.Builder requestBuilder = new Request.Builder();


        //添加请求头
        requestBuilder.addHeader("X-Custom-Token", StorageHelper.token());

        requestBuilder.addHeader("Accept", "application/json");

        if (!apikey.isEmpty()) {
            requestBuilder.addHeader("apikey", apikey);
        }

        requestBuilder.url(destUrl);

        requestBuilder.post(builder.build());

        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When mHandler is null, nothing is reported here and this path does not dismiss
                // the dialog.
                if (mHandler != null) {
                    progressDialog.dismiss();
                    JsonObject returnResult = new JsonObject();
                    returnResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                    returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                    completionHandler.complete(returnResult);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler != null) {
                    progressDialog.dismiss();
                    // Only 200 to 299 counts as success. Every other code reaches the FAIL branch.
                    if (response.code() < 300 && response.code() >= 200){
                        JsonObject returnResult = new JsonObject();
                        returnResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        returnResult.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        returnResult.addProperty("destUrl",destUrl);
                        try {
                            // The body is read once as a string. If data is an object, each value
                            // is copied as a string: {"data":{"id":5,"ok":true}} gives data
                            // {"id":"5","ok":"true"}. A non-object data is copied with optString.
                            // Without data, the whole top-level object is flattened the same way.
                            // A body that is not a JSON object omits data but still reports
                            // SUCCESS.
                            JSONObject object = new JSONObject(response.body().string());
                            if(object.has("data")){
                                JSONObject jsonObject = object.optJSONObject("data");
                                if(jsonObject==null){
                                    returnResult.addProperty("data", object.optString("data"));
                                }else{
                                    JsonObject jsonObject1 = new JsonObject();
                                    Iterator<String> iterator = jsonObject.keys();
                                    while (iterator.hasNext()){
                                        String key = iterator.next();
                                        jsonObject1.addProperty(key,jsonObject.opt(key).toString());
                                    }
                                    returnResult.add("data", jsonObject1);
                                }
                            }else {
                                JsonObject jsonObject1 = new JsonObject();
                                Iterator<String> iterator = object.keys();
                                while (iterator.hasNext()){
                                    String key = iterator.next();
                                    jsonObject1.addProperty(key,object.opt(key).toString());
                                }
                                returnResult.add("data", jsonObject1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        completionHandler.complete(returnResult);
                    }else {
                        // This branch closes the response explicitly. The success branch consumes
                        // the body through string() instead.
                        response.close();
                        JsonObject returnResult = new JsonObject();
                        returnResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                        returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                        completionHandler.complete(returnResult);
                    }
                }
            }
        });
            }
        });
    }

    /**
     * Posts to BASE_URL_OTHER + WEB_URL_CONTEXTPATH + the EFS upload path, sending path as
     * appPath. Unlike the first overload it checks completionHandler itself and adds no apikey or
     * extra fields. It registers no progress handler of its own, and dismisses the dialog after
     * reporting in both callbacks.
     */
    public static void upload(final Activity activity, final String path, final File file, final CompletionHandler completionHandler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(R.string.progress_uploading_title);
                progressDialog.setMessage(activity.getResources().getString(R.string.progress_uploading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();

                OkHttpClient client = null;

                // addInterceptor installs application interceptors. Every request from this client
                // passes through TokenIntercepter and then RspCheckInterceptor before onResponse
                // or onFailure sees the outcome.
                client = ProgressHelper.addProgress(client).connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20000, TimeUnit.MILLISECONDS)
                        //read和write都是20秒的超时
                        .readTimeout(20000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                        .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                        .addInterceptor(new TokenIntercepter())
                        .addInterceptor(new RspCheckInterceptor())
                        .build();

                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                builder.addFormDataPart("appPath", path);
                builder.addFormDataPart("filename", file.getName());
                builder.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));

                RequestBody body = builder.build();

                Request.Builder requestBuilder = new Request.Builder();


                //添加请求头
                requestBuilder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());
                requestBuilder.url(CommonConstants.BASE_URL_OTHER + CommonConstants.WEB_URL_CONTEXTPATH + "md/efs/v3/common/efs/upload");

                requestBuilder.addHeader("Accept", "application/json");

                requestBuilder.post(body);

                Request request = requestBuilder.build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The result is passed as a JSON string here, not as a JsonObject as in
                        // the first overload.
                        if (completionHandler != null) {
                            JsonObject returnResult = new JsonObject();
                            returnResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                            completionHandler.complete(returnResult.toString());
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (completionHandler != null) {
                            // The body's top-level keys are copied into returnResult itself, so a
                            // body key named code or msg replaces the values set just before.
                            // Example: {"code":"0","url":"x"} leaves code "0" and adds url "x". A
                            // non-JSON body keeps only code and msg.
                            if (response.code() < 300 && response.code() >= 200) {
                                JsonObject returnResult = new JsonObject();
                                returnResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_suc));
                                try {
                                    JSONObject object = new JSONObject(response.body().string());
                                    Iterator<String> iterator = object.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        returnResult.addProperty(key, object.opt(key).toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                completionHandler.complete(returnResult.toString());
                            } else if (response.message().equalsIgnoreCase("API rate limit exceeded")) {
                                JsonObject returnResult = new JsonObject();
                                returnResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_limit));
                                completionHandler.complete(returnResult.toString());
                            } else {
                                JsonObject returnResult = new JsonObject();
                                returnResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                returnResult.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                                completionHandler.complete(returnResult.toString());
                            }
                        }
                        // Dismissed from the callback thread after reporting, whether or not a
                        // handler was given, unless reading the body threw first.
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }
}

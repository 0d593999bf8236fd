/*
 * Uploads one file as a multipart form POST through OkHttp while a non-cancelable progress dialog
 * is shown, then reports the outcome to a CompletionHandler as JSON carrying a "code" and a "msg".
 * The first overload posts to a caller-given URL with an api key and extra form fields, and hands
 * over a JsonObject. The second posts to a fixed endpoint built from CommonConstants with the
 * current user's access token, and hands over a JSON string. Each call creates and shows the
 * dialog on the calling thread and registers a progress handler with ProgressHelper. It then
 * builds the client and request on a new thread and enqueues the call, and the callback builds the
 * result and dismisses the dialog.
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
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.PermissionUtils;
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

public class UploadHelperDist {
    /**
     * Connect timeout in seconds, applied first in each client chain; the later connectTimeout(20,
     * SECONDS) call in the same chain replaces it, so the effective connect timeout is 20 seconds.
     */
    private static long SERVICE_CONNECT_TIMEOUT = 60;
    private static long SERVICE_READ_TIMEOUT = 60;

    /**
     * Nests the given object under a single "success" key, e.g. {"code":"x"} becomes
     * {"success":{"code":"x"}}; the upload callback uses it when PermissionUtils.judgeIsOnline()
     * returns false.
     */
    public static JsonObject createTaroSuccessJsonObject(JsonObject data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("success", data);
        return jsonObject;
    }

    /**
     * Posts the file to destUrl with an "apiKey" part, a "filename" part, the file bytes and every
     * entry of params. It returns at once; the handler receives a JsonObject later from OkHttp's
     * callback thread.
     */
    static public void upload(final Activity activity, final String destUrl, final String apikey, final File file, final Map<String, String> params,
                              final CompletionHandler completionHandler) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.progress_uploading_title);
        dialog.setMessage((activity.getResources().getString(R.string.progress_uploading)));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        // The handler turns byte counts into a percentage, e.g. 512 of 2048 bytes gives
        // 512*100/2048 = 25; it also closes the dialog once the transfer reports done.
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                dialog.setProgress((int) (bytesRead * 100 / contentLength));
                if (done) {
                    dialog.dismiss();
                }
            }
        });
        // Client setup and the enqueue run off the calling thread; enqueue itself returns
        // immediately, so this thread ends right after scheduling the call.
        new Thread() {
            public void run() {
                OkHttpClient okHttpClient = ProgressHelper.addProgress(null).connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20000, TimeUnit.MILLISECONDS)
                        .readTimeout(20000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                        .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                        .build();
                // The file part is sent as application/octet-stream under its own file name,
                // regardless of its real type.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("apiKey", apikey)
                        .addFormDataPart("filename", file.getName())
                        .addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));

                // Extra fields are appended after the fixed parts; a key equal to a fixed part
                // name adds a second part rather than replacing the first.
                if (params != null && !params.isEmpty()) {
                    Set<String> keys = params.keySet();
                    if (!keys.isEmpty()) {
                        for (String key : keys) {
                            bodyBuilder.addFormDataPart(key, params.get(key));
                        }
                    }
                }

                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.addHeader("X-Custom-Token", StorageHelper.token());
                requestBuilder.addHeader("Accept", "application/json");
                // An empty key still goes out as the "apiKey" form part, but the "apikey" header
                // is then left off.
                if (!apikey.isEmpty()) {
                    requestBuilder.addHeader("apikey", apikey);
                }
                requestBuilder.url(destUrl);
                requestBuilder.post(bodyBuilder.build());
                Request request = requestBuilder.build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The dialog is dismissed before the handler runs, and any transport error
                        // is reported with the FAIL code and the localized upload-error message.
                        dialog.dismiss();
                        if (completionHandler != null) {
                            JsonObject errorObject = new JsonObject();
                            errorObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            errorObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                            completionHandler.complete(errorObject);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            // Only 2xx statuses count as success: 204 goes to the success branch,
                            // while 301 or 500 produce the FAIL object.
                            if (response.code() >= 300 || response.code() < 200) {
                                JsonObject errorObject = new JsonObject();
                                errorObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                errorObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                                completionHandler.complete(errorObject);
                            } else {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                jsonObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                // The success result echoes the target URL so the caller can tell
                                // which endpoint accepted the file.
                                jsonObject.addProperty("destUrl", destUrl);
                                JsonObject data;
                                try {
                                    // The body is read fully and parsed as a JSON object. If
                                    // parsing throws, the exception is only printed and the result
                                    // is still delivered as a success without a "data" field.
                                    JSONObject responseObject = new JSONObject(response.body().string());
                                    if (responseObject.has("data")) {
                                        JSONObject dataObject = responseObject.optJSONObject("data");
                                        // optJSONObject gives null when "data" is not an object,
                                        // so a string, number or array is stored as its text, e.g.
                                        // {"data":"abc"} yields "data":"abc".
                                        if (dataObject == null) {
                                            jsonObject.addProperty("data", responseObject.optString("data"));
                                        } else {
                                            data = new JsonObject();
                                            Iterator<String> iterator = dataObject.keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                // Each value is flattened to its string form: 5
                                                // becomes "5", and a nested object becomes its JSON
                                                // text.
                                                data.addProperty(key, dataObject.opt(key).toString());
                                            }
                                            jsonObject.add("data", data);
                                        }
                                    } else {
                                        // Without a top-level "data" key, the whole response
                                        // object is copied field by field into "data", with values
                                        // turned into strings the same way.
                                        data = new JsonObject();
                                        Iterator<String> iterator = responseObject.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            data.addProperty(key, responseObject.opt(key).toString());
                                        }
                                        jsonObject.add("data", data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // When judgeIsOnline returns true the object goes out unchanged;
                                // otherwise it is first wrapped under "success" by
                                // createTaroSuccessJsonObject.
                                if (PermissionUtils.judgeIsOnline()) {
                                    completionHandler.complete(jsonObject);
                                } else {
                                    completionHandler.complete(UploadHelperDist.createTaroSuccessJsonObject(jsonObject));
                                }
                            }
                        }
                        // Closing the response releases the connection once the body has been
                        // consumed or skipped.
                        response.close();
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the file to the fixed EFS upload endpoint with an "appPath" part set to path, and
     * hands the handler a JSON string rather than a JsonObject.
     */
    static public void upload(final Activity activity, final String path, final File file,
                              final CompletionHandler completionHandler) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.progress_uploading_title);
        dialog.setMessage((activity.getResources().getString(R.string.progress_uploading)));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                dialog.setProgress((int) (bytesRead * 100 / contentLength));
                if (done) {
                    dialog.dismiss();
                }
            }
        });
        new Thread() {
            public void run() {
                // Unlike the other overload, this client adds TokenIntercepter and
                // RspCheckInterceptor, so every request and response also passes through those
                // interceptors.
                OkHttpClient okHttpClient = ProgressHelper.addProgress(null).connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20000, TimeUnit.MILLISECONDS)
                        .readTimeout(20000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                        .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                        .addInterceptor(new TokenIntercepter())//添加请求头
                        .addInterceptor(new RspCheckInterceptor())
                        .build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("appPath", path)
                        .addFormDataPart("filename", file.getName())
                        .addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build();
                Request.Builder requestBuilder = new Request.Builder();
                // The token is read through getCurrentUser().getUserDetails() when the worker
                // thread runs, so a user with details must already be set at that point.
                requestBuilder.addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken());
                // The URL is plain string concatenation, so BASE_URL_OTHER and WEB_URL_CONTEXTPATH
                // must supply the separators in front of "md/efs/...".
                requestBuilder.url(CommonConstants.BASE_URL_OTHER +
                        CommonConstants.WEB_URL_CONTEXTPATH + "md/efs/v3/common/efs/upload");
                requestBuilder.addHeader("Accept", "application/json");
                requestBuilder.post(requestBody);
                Request request = requestBuilder.build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (completionHandler != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            jsonObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                            // Results here are serialized with toString(), so callers of this
                            // overload receive a string, and the dialog is closed only after the
                            // handler returns.
                            completionHandler.complete(jsonObject.toString());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (completionHandler != null) {
                            // A 2xx status yields SUCCESS with the upload-success message; any
                            // other status goes to one of the two FAIL branches below.
                            if (response.code() < 300 && response.code() >= 200) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                jsonObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_suc));
                                try {
                                    JSONObject object = new JSONObject(response.body().string());
                                    Iterator<String> iterator = object.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        // Server fields are merged at the top level as strings,
                                        // and addProperty replaces existing keys, so a server
                                        // "code" or "msg" overwrites the one set above.
                                        jsonObject.addProperty(key, object.opt(key).toString());
                                    }
                                } catch (JSONException e) {
                                    // On a body that is not a JSON object, the error is only
                                    // printed and the bare success code and message are still
                                    // delivered.
                                    e.printStackTrace();
                                }
                                completionHandler.complete(jsonObject.toString());
                            } else if (response.message().equalsIgnoreCase("API rate limit exceeded")) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                jsonObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_limit));
                                completionHandler.complete(jsonObject.toString());
                            } else {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                jsonObject.addProperty("msg", activity.getResources().getString(R.string.progress_uploading_error));
                                completionHandler.complete(jsonObject.toString());
                            }
                        }
                        // The response is closed before the dialog is dismissed, and both steps
                        // run whether or not a handler was given.
                        response.close();
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

}

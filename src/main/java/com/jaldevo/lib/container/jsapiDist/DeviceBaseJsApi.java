/*
 * Serves device and user queries from web pages hosted in a ContainerActivity, each exposed
 * through @JavascriptInterface. Most methods take a JSON argument and answer through a
 * CompletionHandler, while devicetype and version return a JSON string directly. code, encode and
 * jsUrl make asynchronous OkHttp GET calls authorised with the current user's token, post toasts
 * back to the UI thread through activity.runOnUiThread, and complete the handler from the network
 * callbacks; code chains two requests, feeding the first response's data into the second. The
 * other methods build their answers locally from CurrentUserDist, stored preferences, Build fields
 * and screen metrics.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBaseJsApi extends JsApi {
    /**
     * The activity field and the createJsonObject and createErrorJsonObject helpers come from
     * JsApi; the network callbacks below use activity to reach the UI thread, so it is set here
     * before any page call arrives.
     */
    public DeviceBaseJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Resolves a user id for the given clientId in two round trips: a GET to v3/user/code/enc
     * returns a value in its data field, which is sent as the code parameter to v3/user/code/dec,
     * whose data comes back to the page as userId. A missing clientId is answered at once with an
     * error, and a JSON parse failure in either success response completes the handler with an
     * error message.
     */
    @JavascriptInterface
    public void code(Object data, final CompletionHandler completionHandler) throws JSONException {
        // The bridge is expected to pass an org.json JSONObject; any other argument type makes
        // this cast throw ClassCastException.
        JSONObject jsonObject = (JSONObject) data;
        if (jsonObject.has("clientId")) {
            String clientId = jsonObject.getString("clientId");
            // Declared final so the nested second request reuses the same client. connectTimeout
            // is set twice and the builder keeps the last value, so connects wait up to 20
            // seconds; reads also time out after 20 seconds.
            final OkHttpClient client = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request.Builder builder = new Request.Builder();
            String requeseturl = "";
            // The auth host is picked by substring: if the app's package name or the stored
            // currentSelectAPP value contains "gov", the GOV base is used, otherwise "company"
            // selects the COM base, and the "gov" test wins when both match. If neither matches,
            // requeseturl stays empty and the request URL is only the query string.
            if (activity.getPackageName().contains("gov") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("gov")) {
                requeseturl = CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/enc";
            } else if (activity.getPackageName().contains("company") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("company")) {
                requeseturl = CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/enc";
            }
            // Example: clientId "abc" on a gov build gives BASE_URL_GOV_AUTH +
            // "v3/user/code/enc?clientId=abc"; clientId is appended exactly as received.
            String url = requeseturl + "?clientId=" + clientId;
            builder.url(url);
            builder.addHeader("Content-Type", "application/json");
            // The bearer token is the current user's token, read at the moment the request is
            // built.
            builder.addHeader("Authorization", "Bearer " + CurrentUserDist.getCurrentUser().getUserDetails().getToken());
            builder.get();
            // enqueue returns immediately; both callbacks run on an OkHttp background thread, so
            // UI work is posted with runOnUiThread and the handler is completed from that thread.
            client.newCall(builder.build()).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToastDist(R.string.device_basejsapi5);
                                }
                            });
                            // On a transport failure the page receives the same message the toast
                            // shows, read from resources through the default context.
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));


                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only 2xx codes count as success: 200 or 204 go to the else branch,
                            // while 302 or 404 land here and the server's msg field is shown as a
                            // toast; if the body is not JSON or lacks msg, the JSONException is
                            // only printed.
                            if (response.code() >= 300 || response.code() < 200) {
                                // The body is read on the callback thread before posting, so the
                                // UI runnable handles only a plain String; an OkHttp body can be
                                // consumed once.
                                final String responseMsg = response.body().string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject jo = null;
                                        try {
                                            jo = new JSONObject(responseMsg);
                                            String msg = jo.getString("msg");
                                            ToastUtil.showCenterToastDist(msg);
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                try {
                                    JSONObject jo = null;
                                    // The first response must be a JSON object with a data field;
                                    // otherwise the catch below completes with the
                                    // device_basejsapi5 message.
                                    jo = new JSONObject(response.body().string());
                                    String data = jo.getString("data");
                                    Request.Builder builder2 = new Request.Builder();
                                    String requeseturl2 = "";
                                    if (activity.getPackageName().contains("gov") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("gov")) {
                                        requeseturl2 = CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/dec";
                                    } else if (activity.getPackageName().contains("company") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("company")) {
                                        requeseturl2 = CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/dec";
                                    }
                                    // Example: first-step data "x1" with clientId "abc" gives the
                                    // query "?clientId=abc&code=x1" on the dec path of the same
                                    // host chosen above.
                                    String url2 = requeseturl2 + "?clientId=" + clientId + "&code=" + data;
                                    builder2.url(url2);
                                    builder2.addHeader("Content-Type", "application/json");
                                    builder2.addHeader("Authorization", "Bearer " + CurrentUserDist.getCurrentUser().getUserDetails().getToken());
                                    builder2.get();
                                    Request request2 = builder2.build();
                                    // Second request on the same client; its callback completes
                                    // the page handler on success or when the body is not the
                                    // expected JSON.
                                    client.newCall(request2).enqueue(
                                            new Callback() {
                                                @Override
                                                public void onFailure(Call call, final IOException e) {
                                                    // A transport failure on the second step shows
                                                    // device_basejsapi7 as a toast.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showCenterToastDist(R.string.device_basejsapi7);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    // Same 2xx test as the first step; an error body
                                                    // carrying msg becomes a toast.
                                                    if (response.code() >= 300 || response.code() < 200) {
                                                        final String responseMsg = response.body().string();
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                JSONObject jo = null;
                                                                try {
                                                                    jo = new JSONObject(responseMsg);
                                                                    String msg = jo.getString("msg");
                                                                    ToastUtil.showCenterToastDist(msg);
                                                                } catch (JSONException ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        try {
                                                            JSONObject jo = null;
                                                            // The dec response's data is what the page receives
                                                            // as userId, e.g. a body {"data":"u42"} yields
                                                            // userId "u42" on the object from createJsonObject.
                                                            jo = new JSONObject(response.body().string());
                                                            String data = jo.getString("data");
                                                            JsonObject jsonObject1 = createJsonObject();
                                                            jsonObject1.addProperty("userId", data);
                                                            completionHandler.complete(jsonObject1);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi7)));
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Reached when the first 2xx body does not parse as a JSON
                                    // object with data; the second request is then never sent.
                                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                                }
                            }
                        }
                    }
            );
        } else {
            // Without clientId no request is made and the error completes synchronously.
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi4)));
        }
    }

    /**
     * Runs only the first step of code: the enc endpoint's data field is returned to the page as
     * encode. Host choice, headers, timeouts and the 2xx test match code.
     */
    @JavascriptInterface
    public void encode(Object data, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) data;
        if (jsonObject.has("clientId")) {
            String clientId = jsonObject.getString("clientId");
            OkHttpClient client = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request.Builder builder = new Request.Builder();
            String requeseturl = "";
            if (activity.getPackageName().contains("gov") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("gov")) {
                requeseturl = CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/enc";
            } else if (activity.getPackageName().contains("company") || AppDistSPManager.getValue(String.class, "currentSelectAPP").contains("company")) {
                requeseturl = CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/enc";
            }
            String url = requeseturl + "?clientId=" + clientId;
            builder.url(url);
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("Authorization", "Bearer " + CurrentUserDist.getCurrentUser().getUserDetails().getToken());
            builder.get();
            client.newCall(builder.build()).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // On a transport failure the user sees device_basejsapi5 as a toast.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToastDist(R.string.device_basejsapi5);
                                }
                            });


                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.code() >= 300 || response.code() < 200) {
                                final String responseMsg = response.body().string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject jo = null;
                                        try {
                                            jo = new JSONObject(responseMsg);
                                            String msg = jo.getString("msg");
                                            ToastUtil.showCenterToastDist(msg);
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                try {
                                    JSONObject jo = null;
                                    // A 2xx body that is not a JSON object with data completes
                                    // with the device_basejsapi5 error instead.
                                    jo = new JSONObject(response.body().string());
                                    String data = jo.getString("data");
                                    JsonObject jsonObject1 = createJsonObject();
                                    jsonObject1.addProperty("encode", data);
                                    completionHandler.complete(jsonObject1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                                }
                            }
                        }
                    }
            );
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi4)));
        }
    }

    /**
     * Completes with the current user's baseId, or with the device_basejsapi3 error when
     * CurrentUserDist has no current user; the data argument is not read.
     */
    @JavascriptInterface
    public void baseId(Object data, CompletionHandler completionHandler) {
        JsonObject jsonObject = createJsonObject();
        CurrentUserDist currentUser = CurrentUserDist.getCurrentUser();
        if (currentUser == null) {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi3)));
            return;
        }
        jsonObject.addProperty("baseId", currentUser.getUserDetails().getBaseId());
        completionHandler.complete(jsonObject);
    }

    /**
     * Synchronous: the JSON string goes straight back to the calling script, with type set to
     * "android" on every call.
     */
    @JavascriptInterface
    public String devicetype(Object data) {
        JsonObject device = createJsonObject();
        device.addProperty("type", "android");
        return device.toString();
    }

    /**
     * Reports whether someone is logged in. With no user details or an empty userId it answers
     * code "0", opens the login screen and completes; otherwise it answers code "1". Both codes
     * are strings, not numbers.
     */
    @JavascriptInterface
    public void loginAccount(Object data, CompletionHandler completionHandler) {
        //登录
        if (CurrentUserDist.getCurrentUser().getUserDetails() == null || TextUtils.isEmpty(CurrentUserDist.getCurrentUser().getUserDetails().getUserId())) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "0");
            jsonObject.addProperty("msg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi1));
            Intent i = new Intent();
            // The login screen is named by class string within the activity's package, so
            // startActivity throws ActivityNotFoundException if the host app does not declare that
            // class.
            i.setClassName(activity, "com.jaldevo.zqtcompany.ui.login.UserLoginActivity");
            activity.startActivity(i);
            // The handler completes right after the screen is launched, not when login finishes.
            completionHandler.complete(jsonObject);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", "1");
        result.addProperty("msg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi2));
        completionHandler.complete(result);
    }

    /**
     * Gathers brand, model, screen size and bar heights from Build and CommonUtils into one
     * object, logs it under device.base.systeminfo and completes; the data argument is not read.
     */
    @JavascriptInterface
    public void getSystemInfo(Object data, CompletionHandler completionHandler) {
        JsonObject obj = createJsonObject();
        obj.addProperty("brand", Build.BRAND);//手机品牌
        obj.addProperty("model", Build.MODEL);//手机型号
        // getScreenRealSize is called once per axis, so width and height come from two separate
        // calls.
        obj.addProperty("screenWidth", CommonUtils.getScreenRealSize(activity).x);//屏幕宽度
        obj.addProperty("screenHeight", CommonUtils.getScreenRealSize(activity).y);//屏幕高度
        obj.addProperty("statusBarHeight", CommonUtils.getStatusBarHeight());//状态栏高度
        obj.addProperty("navigationBarHeight", CommonUtils.getNavigationBarHeight(activity));//底部导航栏高度
        obj.addProperty("platform", "Android");
        Log.i("device.base.systeminfo", obj.toString());
        completionHandler.complete(obj);
    }

    /**
     * Completes with a nested object {"user": {...}} holding ids, token, audit values, phone,
     * company and gov details and admin flags, or with the device_basejsapi3 error when there is
     * no current user.
     */
    @JavascriptInterface
    public void user(Object data, CompletionHandler completionHandler) {
        JsonObject jsonObject = createJsonObject();
        CurrentUserDist currentUser = CurrentUserDist.getCurrentUser();
        if (currentUser == null) {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi3)));
            return;
        }

        // auditId and auditStatus come from stored preferences rather than from the user object.
        String auditId = AppDistSPManager.getValue(String.class, "auditId");
        String auditStatus = AppDistSPManager.getValue(String.class, "auditStatus");

        JsonObject userJO = new JsonObject();
        userJO.addProperty("userId", currentUser.getUserDetails().getUserId());
        userJO.addProperty("baseId", currentUser.getUserDetails().getBaseId());
        // govId is the constant LABEL_ID, while labelid below comes from the current user's gov
        // record, so the two can hold different values.
        userJO.addProperty("govId", CommonConstants.LABEL_ID);
        userJO.addProperty("token", currentUser.getUserDetails().getToken());
        userJO.addProperty("auditId", auditId);
        userJO.addProperty("auditStatus", auditStatus);
        userJO.addProperty("phone", currentUser.getUserDetails().getPhone());
        userJO.addProperty("companyId", currentUser.getUserDetails().getCompanyId());
        userJO.addProperty("companyName", currentUser.getUserDetails().getCompanyName());
        userJO.addProperty("labelid", currentUser.getGov().getLabelId());
        userJO.addProperty("govName", currentUser.getGov().getName());
        userJO.addProperty("isAdmin", currentUser.getUserDetails().getIsAdmin());
        userJO.addProperty("isMasterAdmin", currentUser.getUserDetails().getIsMasterAdmin());
        // A null insId is sent as an empty string so the insId key is present in every reply.
        if (currentUser.getUserDetails().getInsId() != null) {
            userJO.addProperty("insId", currentUser.getUserDetails().getInsId());
        } else {
            userJO.addProperty("insId", "");
        }
        // unitType is "1" or "2": packages containing "bridgeapp" decide by whether APP_CODE
        // contains "zfd", others by whether the package name contains "gov". Example: a package
        // with "gov" but not "bridgeapp" gets "1".
        if (activity.getPackageName().contains("bridgeapp")) {
            userJO.addProperty("unitType", CommonConstants.APP_CODE.contains("zfd") ? "1" : "2");
        } else {
            userJO.addProperty("unitType", activity.getPackageName().contains("gov") ? "1" : "2");
        }
        jsonObject.add("user", userJO);
        completionHandler.complete(jsonObject);
    }


    /**
     * Fetches SPZF_JSBRIDGE_URL with the user's token in X-Access-Token and hands the page a
     * flattened copy of the JSON reply. On 2xx the answer is code SUCCESS with data built from the
     * body; on other codes whose body has msg it is code FAIL with that msg and empty data. The
     * data argument is not read.
     */
    @JavascriptInterface
    public void jsUrl(Object data, final CompletionHandler completionHandler) throws JSONException {

        // A plain client, where code and encode start from ProgressHelper.addProgress; timeouts
        // are the same, with the later 20-second connect value in effect.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken());
        builder.url(CommonConstants.SPZF_JSBRIDGE_URL);
        builder.addHeader("Content-Type", "application/json");
        builder.get();
        client.newCall(builder.build()).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showCenterToastDist(R.string.device_basejsapi6);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() >= 300 || response.code() < 200) {
                            // Error body read before posting; on the UI thread it is parsed, and a
                            // body without msg only produces a toast.
                            final String responseStr = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject json = new JSONObject(responseStr);
                                        if (json.has("msg")) {
                                            String msg = json.getString("msg");
                                            JsonObject jsonObject = new JsonObject();
                                            // code and msg are strings taken from JsonCode, the
                                            // same format the success path uses.
                                            jsonObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                            jsonObject.addProperty("msg", msg);
                                            jsonObject.addProperty("data", "");
                                            completionHandler.complete(jsonObject);
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showCenterToastDist(R.string.device_basejsapi6);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // An error body that is not JSON completes with the
                                        // device_basejsapi6 error.
                                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi6)));
                                    }

                                }
                            });
                        } else {
                            // Read before posting, since the body can be consumed only once; the
                            // UI runnable builds the reply from this string.
                            final String responseBody = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JsonObject obj = new JsonObject();
                                    obj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                    obj.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        JsonObject jsonData = new JsonObject();
                                        // Each top-level key is copied as a string:
                                        // {"a":1,"b":{"c":2}} becomes data
                                        // {"a":"1","b":"{\"c\":2}"}, so nested objects and arrays
                                        // reach the page as JSON text.
                                        Iterator<String> keys = jsonObject.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            jsonData.addProperty(key, jsonObject.opt(key).toString());
                                        }
                                        obj.add("data", jsonData);
                                    } catch (JSONException e) {
                                        // If the body does not parse as a JSON object, a second
                                        // parse is attempted; should that fail too, the reply
                                        // still completes below with code and msg but no data.
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().toString());
                                            JsonObject jsonData = new JsonObject();
                                            Iterator<String> keys = jsonObject.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                jsonData.addProperty(key, jsonObject.opt(key).toString());
                                            }
                                            obj.add("data", jsonData);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // Completes on the success path whether or not data was added.
                                    completionHandler.complete(obj);
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Synchronous like devicetype: returns the app's version name and app name as a JSON string
     * and logs it under device.base.version.
     */
    @JavascriptInterface
    public String version(Object data) {
        JsonObject result = createJsonObject();
        result.addProperty("version", AppDistUtils.getAppVersionName());
        result.addProperty("name", AppDistUtils.getAppName());
        Log.i("device.base.version", result.toString());
        return result.toString();
    }
}

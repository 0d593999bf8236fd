/*
 * Gives web pages in a ContainerActivity access to the signed-in user, the device and two
 * authenticated server lookups through @JavascriptInterface methods. Most methods answer through a
 * CompletionHandler, while devicetype and version return a JSON string directly. Answers are built
 * from createJsonObject or createErrorJsonObject, inherited from JsApi, and user data is read from
 * the CurrentUser singleton. encode, code and jsUrl send asynchronous OkHttp GET requests, whose
 * callbacks run on OkHttp worker threads, so toasts are posted through activity.runOnUiThread.
 * code chains two requests: the value returned by the first goes into the query string of the
 * second, so they must run in that order.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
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
     * Stores the container in the inherited activity field; every bridge method uses it to start
     * intents, post work to the UI thread or read the package name, so it must be non-null before
     * the page calls in.
     */
    public DeviceBaseJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Tells the page whether someone is signed in, ignoring obj. A present user id gives code "1";
     * otherwise the login screen is opened and code "0" is returned, each with a message string
     * taken from resources.
     */
    @JavascriptInterface
    public void loginAccount(Object obj, final CompletionHandler completionHandler) {

        // A missing details object and a null or empty user id both count as signed out, because
        // TextUtils.isEmpty treats null and "" alike.
        if (CurrentUser.getCurrentUser().getUserDetails() == null ||
                TextUtils.isEmpty(CurrentUser.getCurrentUser().getUserDetails().getUserId())) {
            // 回调到H5
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "0");
            jsonObject.addProperty("msg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi1));

            Intent intent = new Intent();
            // setClassName with a Context takes the package name from that context, so the named
            // login class must be declared in this app's own manifest.
            intent.setClassName(activity, "com.jaldevo.zqtcompany.ui.login.UserLoginActivity");
            activity.startActivity(intent);
            // The page is answered as soon as the login screen starts, not after the user finishes
            // logging in, so it still receives code "0" for this call.
            completionHandler.complete(jsonObject);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", "1");
        jsonObject.addProperty("msg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi2));
        completionHandler.complete(jsonObject);
    }

    /**
     * Answers with the user's baseId, or with an error object when there is no user or the user
     * has no details.
     */
    @JavascriptInterface
    public void baseId(Object obj, final CompletionHandler handler) {
        JsonObject result = createJsonObject();
        CurrentUser user = CurrentUser.getCurrentUser();
        if (user == null || user.getUserDetails() == null) {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi3));
            handler.complete(error);
            return;
        }
        result.addProperty("baseId", user.getUserDetails().getBaseId());
        handler.complete(result);
    }

    /**
     * Packs the signed-in profile into a nested "user" object. auditId and auditStatus come from
     * shared preferences, while the other fields come from CurrentUser.
     */
    @JavascriptInterface
    public void user(Object obj, CompletionHandler handler) {
        JsonObject result = createJsonObject();
        final CurrentUser user = CurrentUser.getCurrentUser();
        // If a key was never stored and getValue returns null, Gson's addProperty writes JSON null
        // for auditId or auditStatus instead of dropping the key.
        String auditId = AppSPManager.getValue(String.class, "auditId");
        String auditStatus = AppSPManager.getValue(String.class, "auditStatus");
        // Only the user itself is checked here, so the reads below expect getUserDetails() and
        // getGov() to be non-null whenever a user exists.
        if (user == null) {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi3));
            handler.complete(error);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.getUserDetails().getUserId());
        data.addProperty("baseId", user.getUserDetails().getBaseId());
        // govId is the build-wide LABEL_ID constant, while labelid further down comes from the
        // user's gov record, so the two values can differ.
        data.addProperty("govId", CommonConstants.LABEL_ID);
        data.addProperty("token", user.getUserDetails().getToken());
        data.addProperty("auditId", auditId);
        data.addProperty("auditStatus", auditStatus);
        data.addProperty("phone", user.getUserDetails().getPhone());
        data.addProperty("companyId", user.getUserDetails().getCompanyId());
        data.addProperty("companyName", user.getUserDetails().getCompanyName());
        data.addProperty("labelid", user.getGov().getLabelId());
        data.addProperty("govName", user.getGov().getName());
        data.addProperty("isAdmin", user.getUserDetails().getIsAdmin());
        data.addProperty("isMasterAdmin", user.getUserDetails().getIsMasterAdmin());
        // A missing insId is sent as an empty string, so the page always finds the key with a
        // string value.
        if (user.getUserDetails().getInsId() != null) {
            data.addProperty("insId", user.getUserDetails().getInsId());
        } else {
            data.addProperty("insId", "");
        }
        // unitType is either "1" or "2". In a package whose name contains "bridgeapp", it depends
        // on whether APP_CODE contains "zfd"; in any other package, it depends on whether the
        // package name contains "gov". For example, a package containing "gov" but not "bridgeapp"
        // gives "1", and one containing neither word gives "2".
        if (activity.getPackageName().contains("bridgeapp")) {
            if (CommonConstants.APP_CODE.contains("zfd")) {
                data.addProperty("unitType", "1");
            } else {
                data.addProperty("unitType", "2");
            }
        } else {
            if (activity.getPackageName().contains("gov")) {
                data.addProperty("unitType", "1");
            } else {
                data.addProperty("unitType", "2");
            }
        }
        result.add("user", data);
        handler.complete(result);
    }

    /**
     * Asks the auth service for the encoded form of obj's clientId and answers with it under
     * "encode". Without a clientId, the page gets an error at once. The cast expects the bridge to
     * pass a JSONObject.
     */
    @JavascriptInterface
    public void encode(Object o, final CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) o;
        if (jsonObject.has("clientId")) {
            // data数据加密
            String clientId = jsonObject.getString("clientId");
            //创建okHttpClient对象
            OkHttpClient mOkHttpClient = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            //创建一个Request
            Request.Builder requestBuilder = new Request.Builder();
            // The endpoint is chosen by checking "gov" first and then "company", each against the
            // package name or the stored currentSelectAPP value. For example, a package containing
            // "company" with currentSelectAPP lacking "gov" selects the company auth base. When
            // neither word matches, baseUrl is left empty.
            String baseUrl = activity.getPackageName().contains("gov") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("gov") ? CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/enc" :
                    activity.getPackageName().contains("company") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("company") ? CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/enc" : "";
            // clientId is placed into the query string as given; in code(), only the returned code
            // value is URL-encoded.
            requestBuilder.url(baseUrl + "?clientId=" + clientId);
            requestBuilder.addHeader("Content-Type", "application/json");
            // Both auth endpoints receive the user token as a Bearer header, which requires a user
            // with details at this point.
            requestBuilder.addHeader("Authorization","Bearer "+CurrentUser.getCurrentUser().getUserDetails().getToken());
            requestBuilder.get();
            //new call
            Call call = mOkHttpClient.newCall(requestBuilder.build());
            //请求加入调度
            call.enqueue(new Callback() {
                // OkHttp calls this on a worker thread, so the toast is posted to the UI thread.
                // The page is answered with an error carrying the same resource message.
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(R.string.device_basejsapi5);

                        }
                    });
                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // Any status outside 200–299 is treated as failure. The body is read once here
                    // on the worker thread, and only the resulting string is handed to the UI
                    // runnable.
                    if (response.code() >= 300 || response.code() < 200) {
                        final String responseStr = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The server's msg field becomes the toast text. A body that
                                    // is not JSON or has no msg only logs the exception, and the
                                    // page still gets the generic error below.
                                    JSONObject jsStr = new JSONObject(responseStr);
                                    String message = jsStr.getString("msg");
                                    ToastUtil.showCenterToast(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                    } else {
                        try {
                            // On success, the encoded value is the data field of the JSON body. If
                            // parsing fails, the page gets the generic error instead, so it
                            // receives exactly one answer.
                            JSONObject encodeJson = new JSONObject(response.body().string());
                            String encode = encodeJson.getString("data");
                            JsonObject result = createJsonObject();
                            result.addProperty("encode", encode);
                            completionHandler.complete(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                        }
                    }
                }
            });
            // Returning here means the page gets only the asynchronous answer, never the
            // missing-clientId error below.
            return;
        }

        JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi4));
        completionHandler.complete(error);
    }

    /**
     * Turns a clientId into a userId in two steps: it requests the encoded value exactly as
     * encode() does, then sends that value to the dec endpoint and returns that response's data
     * under "userId".
     */
    @JavascriptInterface
    public void code(Object o, final CompletionHandler completionHandler) throws JSONException {
        final JSONObject jsonObject = (JSONObject) o;
        if (jsonObject.has("clientId")) {
            final String clientIdFinal = jsonObject.getString("clientId");
            // data数据加密
            //创建okHttpClient对象
            final OkHttpClient mOkHttpClient = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            //创建一个Request
            Request.Builder requestBuilder = new Request.Builder();
            String baseUrl = activity.getPackageName().contains("gov") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("gov") ? CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/enc" :
                    activity.getPackageName().contains("company") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("company") ? CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/enc" : "";
            requestBuilder.url(baseUrl + "?clientId=" + clientIdFinal);
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("Authorization","Bearer "+CurrentUser.getCurrentUser().getUserDetails().getToken());
            requestBuilder.get();
            //new call
            Call call = mOkHttpClient.newCall(requestBuilder.build());
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(R.string.device_basejsapi5);
                        }
                    });
                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (response.code() >= 300 || response.code() < 200) {
                        final String responseStr = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsStr = new JSONObject(responseStr);
                                    String message = jsStr.getString("msg");
                                    ToastUtil.showCenterToast(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi5)));
                    } else {
                        try {
                            JSONObject encodeJson = new JSONObject(response.body().string());
                            String encode = encodeJson.getString("data");
                            Request.Builder requestBuilder = new Request.Builder();
                            // The second request chooses gov or company by the same rule as the
                            // first, but uses the dec path.
                            String baseUrl = activity.getPackageName().contains("gov") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("gov") ? CommonConstants.BASE_URL_GOV_AUTH + "v3/user/code/dec" :
                                    activity.getPackageName().contains("company") || AppSPManager.getValue(String.class, "currentSelectAPP").contains("company") ? CommonConstants.BASE_URL_COM_AUTH + "v3/user/code/dec" : "";
                            // The encoded value is URL-encoded as UTF-8 so that any reserved
                            // characters in it are escaped inside the query; clientIdFinal is
                            // appended as is.
                            requestBuilder.url(baseUrl + "?clientId=" + clientIdFinal
                                    + "&code=" + URLEncoder.encode(encode, "UTF-8"));
                            requestBuilder.addHeader("Content-Type", "application/json");
                            requestBuilder.addHeader("Authorization","Bearer "+CurrentUser.getCurrentUser().getUserDetails().getToken());
                            requestBuilder.get();
                            Request request = requestBuilder.build();
                            //new call
                            Call call1 = mOkHttpClient.newCall(request);
                            //请求加入调度
                            call1.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Failures of the second step use the
                                            // device_basejsapi7 message instead of
                                            // device_basejsapi5, which keeps the two steps' errors
                                            // apart.
                                            ToastUtil.showCenterToast(R.string.device_basejsapi7);
                                        }
                                    });
                                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi7)));
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    if (response.code() >= 300 || response.code() < 200) {
                                        final String responseStr = response.body().string();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject jsStr = new JSONObject(responseStr);
                                                    String message = jsStr.getString("msg");
                                                    ToastUtil.showCenterToast(message);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi7)));
                                    } else {
                                        try {
                                            JSONObject encodeJson = new JSONObject(response.body().string());
                                            // The data field of the dec response is returned to
                                            // the page under the name "userId".
                                            String code = encodeJson.getString("data");
                                            JsonObject result = createJsonObject();
                                            result.addProperty("userId", code);
                                            completionHandler.complete(result);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }
            });
            return;
        }
        JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi4));
        completionHandler.complete(error);
    }

    /**
     * Fetches a JSON object from SPZF_JSBRIDGE_URL, sending the user token in X-Access-Token, and
     * passes its top-level fields to the page as strings under "data". Unlike encode and code, it
     * answers the page from the UI thread.
     */
    @JavascriptInterface
    public void jsUrl(Object obj, final CompletionHandler completionHandler) throws JSONException {
        //创建okHttpClient对象
        final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        //创建一个Request
        Request.Builder requestBuilder = new Request.Builder();
        String baseUrl = CommonConstants.SPZF_JSBRIDGE_URL;
        requestBuilder.url(baseUrl);
        // This check runs after the URL is set but before the token is read. When it fails, the
        // page gets an error and no request is sent.
        if (CurrentUser.getCurrentUser() == null || CurrentUser.getCurrentUser().getUserDetails() == null) {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi3)));
            return;
        }
        requestBuilder.addHeader("X-Access-Token", CurrentUser.getCurrentUser().getUserDetails().getToken());
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.get();
        //new call
        Call call = mOkHttpClient.newCall(requestBuilder.build());
        //请求加入调度
        call.enqueue(new Callback() {
            // On a network failure, only a toast is shown, and this callback sends nothing to the
            // page.
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCenterToast(R.string.device_basejsapi6);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.code() >= 300 || response.code() < 200) {
                    final String responseStr = response.body().string();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsStr = new JSONObject(responseStr);
                                // A non-2xx body that has msg becomes a FAIL answer with that
                                // message and an empty data string. Without msg, only a toast is
                                // shown.
                                if (jsStr.has("msg")) {
                                    String message = jsStr.getString("msg");
                                    JsonObject result = new JsonObject();
                                    result.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                    result.addProperty("msg", message);
                                    result.addProperty("data", "");
                                    completionHandler.complete(result);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showCenterToast(R.string.device_basejsapi6);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // The body is read before switching threads. If reading throws an IOException,
                    // the string stays empty, and JSON parsing below then fails.
                    String bodyRead = "";
                    try {
                        bodyRead = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final String bodyStr = bodyRead;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject result = new JsonObject();
                            result.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            result.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));

                            try {
                                JSONObject jsStr = new JSONObject(bodyStr);
                                JsonObject data = new JsonObject();
                                // Each top-level value is flattened with toString, so numbers
                                // arrive as text and nested objects or arrays arrive as JSON text.
                                // For example, {"a":1,"b":{"c":2}} becomes data
                                // {"a":"1","b":"{\"c\":2}"}.
                                Iterator<String> iterator = jsStr.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    data.addProperty(key, jsStr.opt(key).toString());
                                }
                                result.add("data", data);
                            } catch (JSONException e) {
                                try {
                                    JSONObject jsStr = new JSONObject(response.body().toString());
                                    JsonObject data = new JsonObject();
                                    Iterator<String> iterator = jsStr.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        data.addProperty(key, jsStr.opt(key).toString());
                                    }
                                    result.add("data", data);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // The page is answered even when neither parse succeeds; the answer
                            // then carries SUCCESS with no data key.
                            completionHandler.complete(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous: returns the JSON string directly instead of using a handler, with type always
     * "android".
     */
    @JavascriptInterface
    public String devicetype(Object obj) {
        JsonObject result = createJsonObject();
        result.addProperty("type", "android");
        return result.toString();
    }

    /**
     * Returns the app's version name and app name, both read through AppUtils, and logs them under
     * the tag device.base.version.
     */
    @JavascriptInterface
    public String version(Object obj) {

        JsonObject result = createJsonObject();
        result.addProperty("version", AppUtils.getAppVersionName());
        result.addProperty("name", AppUtils.getAppName());
        Log.i("device.base.version", result.toString());

        return result.toString();
    }

    /**
     * Reports the brand, model, real screen size, status bar height and navigation bar height.
     * getScreenRealSize is called once for each axis.
     */
    @JavascriptInterface
    public void getSystemInfo(Object obj, CompletionHandler handler) {
        JsonObject result = createJsonObject();
        result.addProperty("brand", android.os.Build.BRAND);
        result.addProperty("model", android.os.Build.MODEL);
        result.addProperty("screenWidth", CommonUtils.getScreenRealSize(activity).x);
        result.addProperty("screenHeight", CommonUtils.getScreenRealSize(activity).y);
        result.addProperty("statusBarHeight", CommonUtils.getStatusBarHeight());
        result.addProperty("navigationBarHeight", CommonUtils.getNavigationBarHeight(activity));
        result.addProperty("platform", "Android");
        Log.i("device.base.systeminfo", result.toString());
        handler.complete(result);
    }
}

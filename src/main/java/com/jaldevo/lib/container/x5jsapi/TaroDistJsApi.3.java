package com.jaldevo.lib.container.x5jsapi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import androidx.core.content.FileProvider;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.MIMETypeUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.EyesDist;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.DownloadTaroDistHelper;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与原生业务分装相关方法
 * **/
public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    /**
     * 下载文件
     * @Obj  taroParams
     * {mineType:"",// 文件类型[pdf,image/gif,mp4,....]
     *  title:"", //文件名称 有后缀
     *  api-key:""   下载时作为header参数apikey传递
     *   url:"",// 下载链接
     *   autoOpen:false或者true //下载完成后自动打开文件  默认值：true
     * }
     * @param completionHandler JS回调
     */
    @JavascriptInterface
    public void downloadFile(Object taroParams, CompletionHandler completionHandler) throws JSONException {
        JsonObject object = createJsonObject();
        JSONObject jsonObject = (JSONObject) taroParams;
        String mimeType = "";
        String title = "";
        if (jsonObject.has("mineType")) {
            mimeType = jsonObject.getString("mineType");
        }
        if (jsonObject.has("title")) {
            title = jsonObject.getString("title");
        }
        if (jsonObject.has("url")) {
            String url = jsonObject.getString("url");
            Boolean autoOpen = true;
            if (jsonObject.has("autoOpen")) {
                autoOpen = jsonObject.getBoolean("autoOpen");
            }

            String apikey = "";
            if (jsonObject.has("api-key")) {
                apikey = jsonObject.getString("api-key");
            }

            //处理文件后缀名,//1、没有传后缀  2、判断是否有后缀名默认值  3、http网址解析判断后缀
            if (StringUtils.isEmpty(title)) {
                title = getFileName(url, apikey);
            }
            if (StringUtils.isEmpty(mimeType)) {
                if (!StringUtils.isEmpty(url)) {
                    try {
                        mimeType = MimeTypeMap.
                                getFileExtensionFromUrl(url);
                        if (StringUtils.isEmpty(mimeType) && !StringUtils.isEmpty(title) && title.contains(".") && title.split(".").length > 1) {
                            mimeType = title.split(".")[1];
                        }
                    } catch (Exception e) {
                        if (!StringUtils.isEmpty(title) && title.contains(".") && title.split(".").length > 1) {
                            mimeType = title.split(".")[1];
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(title) && title.contains(".") && title.split(".").length > 1) {
                        mimeType = title.split(".")[1];
                    }
                }
            }
            String suffix = "";//文件后缀名
            if (!StringUtils.isEmpty(mimeType)) {
                if (mimeType.contains("/")) {
                    suffix = mimeType.substring(mimeType.lastIndexOf("/")).toLowerCase();
                } else {
                    suffix = mimeType;
                }
            }
            //手动匹配后缀名
            if (!StringUtils.isEmpty(title) && title.contains(".") && title.split(".").length > 1) {
                title = title.split(".")[0] + "." + suffix;
            } else if (!StringUtils.isEmpty(url) && title.contains("/") && title.split("/").length > 1) {
                String[] urlTitle = url.split("/");
                title = urlTitle[urlTitle.length - 1] + "." + suffix;
            }

            String localFilePath = Environment.getExternalStorageDirectory() + "/" + AppDistUtils.getAppName() + "/" + title;
            File downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + AppDistUtils.getAppName());
            if (!isInsideFolder(downloadDir, new File(localFilePath))) {
                JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                        String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                return;
            }
            if (isFileExist(localFilePath)) {
                File file = new File(localFilePath);//相应文件路径
                object.addProperty("filePath", localFilePath);
                completionHandler.complete(object);
                //获取系统版本
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= 24) {//Android7.0
                    try {
                        Uri uri = FileProvider.getUriForFile(activity, CommonConstants.APPLICATION_ID + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标文件临时授权
                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                        e.getMessage();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, MIMETypeUtil.getMIMEType(file));
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showCenterToastDist(R.string.progress_loading_result);
                        e.getMessage();
                    }

                }
            } else {
                String fileName = title;
                String efsApiKey = apikey;
                String urlFinal = url;
                Boolean autoOpenFinal = autoOpen;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        DownloadTaroDistHelper.download(activity, urlFinal, fileName, localFilePath, efsApiKey, autoOpenFinal, completionHandler);
                    }
                });
            }
        } else {

            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror24),
                    String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
        }

    }


    /**
     * 横屏竖屏切换
     */
    @JavascriptInterface
    public void fullScreenToggle(final Object params, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject taroParamsJson = (JSONObject) params;
            //hander为no时不处理
            if (!taroParamsJson.has("hander") || !taroParamsJson.optString("hander").equalsIgnoreCase("no")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            layoutParams.setMargins(0, 0, 0, 0);
                            activity.flWebview.setLayoutParams(layoutParams);
                            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        JsonObject jo = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        completionHandler.complete(createTaroSuccessJsonObject(jo));
                    }
                });
            }
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    /**
     * 获取当前设备的deviceToken
     */
    @JavascriptInterface
    public void getDeviceToken(Object taroParams, final CompletionHandler completionHandler) throws JSONException {
        try {
            JsonObject data = createJsonObject();
            data.addProperty("deviceToken", (String) AppDistSPManager.getValue(String.class, "deviceToken"));
            data.addProperty("deviceType", "android");
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror13));
            data.addProperty("code", 0);
            Log.i("taro.getDeviceToken", data.toString());
            completionHandler.complete(createTaroSuccessJsonObject(data));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror14),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    //获取本地配置的地址
    @JavascriptInterface
    public void getDomain(Object taroParams, final CompletionHandler completionHandler) throws JSONException {
        try {
            JsonObject data = createJsonObject();
            data.addProperty("code", 0);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc));
            for (String key : CommonConstants.DIST_URL_MAP.keySet()) {
                data.addProperty(key, CommonConstants.DIST_URL_MAP.get(key));
            }


            Log.i("taro.getDomain", data.toString());
            completionHandler.complete(createTaroSuccessJsonObject(data));
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror12),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }


    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideFolder(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据url获取文件名称
     */
    public String getFileName(String url, String key) {
        String filename = null;
        if (!TextUtils.isEmpty(url)) {

            OkHttpClient client = new OkHttpClient();
            try {

                Request.Builder headerBuilder = new Request.Builder();
                headerBuilder.addHeader("X-Access-Token",
                        CurrentUserDist.getCurrentUser().getUserDetails().getToken());

                Request.Builder builder = headerBuilder.url(url);
                builder.addHeader("Accept", "application/json");

                builder.get();
                if (!key.isEmpty()) {
                    builder.addHeader("apikey", key);
                }

                Request request = builder.build();
                Call call = client.newCall(request);
                Response r = call.execute();
                HttpUrl httpUrl = r.request().url();
                if (httpUrl != null) {
                    String absUrl = r.request().url().toString();
                    filename = absUrl.substring(absUrl.lastIndexOf("/") + 1);
                }

            } catch (IOException e) {
            }
        }
        return filename;
    }





    /**
     * 获取H5的版本号
     */
    @JavascriptInterface
    public String getH5version(Object taroParams) throws JSONException {
        try {
            JSONObject taroParamsJson = (JSONObject) taroParams;
            JsonObject data = createJsonObject();
            data.addProperty("code", 0);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc));
            data.addProperty("version", (String) AppDistSPManager.getValue(String.class, "dist_lastVersion"));
            return createTaroSuccessJsonObject(data).toString();
        } catch (Exception e) {
            JsonObject data = createJsonObject();
            data.addProperty("code", 1);
            data.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror11));
            data.addProperty("version", (String) AppDistSPManager.getValue(String.class, "dist_lastVersion"));

            return createTaroFailJsonObject(data).toString();
        }
    }

    /**
     * 获取位置
     */
    @JavascriptInterface
    public void getLocation(Object params, CompletionHandler completionHandler) throws JSONException {
        //位置加入到APP activity中
        activity.locationCompletionHandler = completionHandler;
        //先在本地获取是否已经同意隐私政策
        String isAgreeYSStr = (String) AppDistSPManager.getValue(String.class, "isAgreeYS");
        if (!StringUtils.equals(isAgreeYSStr, "1") ) {//未同意隐私协议
            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35),
                    String.valueOf(JsonCode.FAIL.getCode()));
            errObject.addProperty("type","1");
            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
            return;
        }

        if (!StringUtils.isEmpty((String) AppDistSPManager.getValue(String.class, "login_suc"))) {//已经登录

            //根据OpenLocation判断获取方式
            JSONObject jsonObject = (JSONObject) params;
            if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("1")) {//一直获取   后台获取
                boolean showAlert = true;
                if (jsonObject.has("hideAlert") && jsonObject.getString("hideAlert").equals("1")) {
                    showAlert = false;
                }
                JSONArray permissiones;
                if (!PermissionUtils.judgeIsOnline()) {//非在线实时APP  一直获取
                    if (!jsonObject.has("permissions")) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    permissiones = jsonObject.getJSONArray("permissions");
                    if (null == permissiones) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            requestLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, permissiones);
                } else {//在线实时APP 一直获取
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            requestLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, "1");
                }
            } else if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("2")) {//仅在前台获取位置
                boolean showAlert = true;
                if (jsonObject.has("hideAlert") && jsonObject.getString("hideAlert").equals("1")) {
                    showAlert = false;
                }
                JSONArray permissiones;
                if (!PermissionUtils.judgeIsOnline()) {//非在线实时APP
                    if (!jsonObject.has("permissions")) {
                        JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        errObject.addProperty("type","1");
                        activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        return;
                    }
                    permissiones = jsonObject.getJSONArray("permissions");
                    //获取权限
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(activity, LocationForcegroundService.class);
                            requestRealTimeLocation();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String status, String permission, String showTip) {
                            JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                            activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                        }
                    }, showAlert, permissiones);
                } else {//在线实时APP  在前台获取地位信息
                    //获取权限
                    boolean finalShowAlert = showAlert;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(activity, LocationForcegroundService.class);
                                    requestRealTimeLocation();
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String status, String permission, String showTip) {
                                    JsonObject errObject = JsApi.createTaroErrMsgJsonObject(
                                            String.valueOf(JsonCode.FAIL.getCode()), status, permission, showTip);
                                    activity.locationCompletionHandler.complete(JsApi.createTaroFailJsonObject(errObject));
                                }
                            }, finalShowAlert, "1");
                        }
                    });
                }

            } else {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror80)));
                return;
            }
        }

    }


    /**
     * H5获取原生登录用户的信息
     */
    @JavascriptInterface
    public String getLoginInfo(Object taroParams) throws JSONException {
        try {
            JSONObject jsonObject = (JSONObject) taroParams;
            JsonObject object = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc),String.valueOf(JsonCode.SUCCESS.getCode()));
            //获取其他信息头
            try {
                object.add("info",new JsonParser().parse( (String) AppDistSPManager.getValue(String.class,"pushAppinfo")).getAsJsonObject());
            }catch (Exception e){
                e.toString();
            }
            return createTaroSuccessJsonObject(object).toString();
        } catch (Exception e) {

            return createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif),
                    String.valueOf(JsonCode.FAIL.getCode()))).toString();
        }
    }


    /**
     * 检测移动流量的开关
     */
    public boolean getMobileDataState(Context context) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");

            if (null != getMobileDataEnabledMethod) {
                boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
                return mobileDataEnabled;
            }
        } catch (Exception ex) {

        }

        return false;
    }
}

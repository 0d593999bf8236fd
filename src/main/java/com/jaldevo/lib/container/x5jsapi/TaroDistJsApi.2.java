package com.jaldevo.lib.container.x5jsapi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.NumberUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.ForegroundService;
import com.jaldevo.lib.container.x5jsapi.util.MediaUtil;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.google.gson.JsonObject;
import org.json.JSONException;
import org.json.JSONObject;

public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    /**
     * Preferences file emptied by clearStorage and clearStorageSync. Mode 0 is MODE_PRIVATE.
     */
    private static String SPName = "sp_zqtong";


    /**
     * 判断canIUse某个API
     *
     * @param object
     * @return
     * @throws JSONException
     */
    @JavascriptInterface
    public String canIUse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        // The key is matched literally as "api:", with the colon, so a request keyed "api" always
        // gets the fail result. Only a status of 1 from APICanIUse counts as usable.
        if (json.has("api:")) {
            if (1 == APICanIUse.getApiStatus(json.optString("api:"))) {
                JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                        .getDefaultCxt().getResources().getString(R
                                .string.device_storagejsapi_keyerror7));
                return createTaroSuccessJsonObject(errMsgJsonobject).toString();
            } else {
                JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                        .getDefaultCxt().getResources().getString(R
                                .string.device_storagejsapi_keyerror8));
                return createTaroFailJsonObject(errMsgJsonobject).toString();
            }
        } else {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror8));
            return createTaroFailJsonObject(errMsgJsonobject).toString();
        }
    }

    /**
     * Released only by closeSpeech here. It is set back to null after release, so a repeated
     * closeSpeech skips the player.
     */
    private MediaPlayer audioPlayer;

    /**
     * 检查版本更新
     *
     * @param object
     * @throws JSONException
     */
    @JavascriptInterface
    public void checkVersion(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        try {
            final JSONObject jsonObject = (JSONObject) object;
            // The async callbacks below complete through this activity field, read at completion
            // time. If checkVersion is called again before a callback fires, the older callback
            // completes the newer handler.
            activity.commonCompletionHandler = commonCompletionHandler;
            // When the "pgy_is_update" flag is "1", the appKey lookup is the only path taken. The
            // return below keeps the iurl and buildCode branches from also completing the handler.
            if ("1".equalsIgnoreCase(AppDistSPManager.getValue(String.class, "pgy_is_update"))) {
                //获取版本信息
                UpdateHelperDist.doPGYCheckAppInfo(jsonObject.optString("appKey"), activity,
                        new UpdateHelperDist.IUpdateInfoCallback() {
                            @Override
                            public void successInfo(String message) {
                                try {
                                    JSONObject resultObjectEnty = new JSONObject(message);
                                    // If "data" is missing, dataObj is null and the next line
                                    // throws. The catch then reports keyerror9 as a fail.
                                    JSONObject dataObj = resultObjectEnty.optJSONObject("data");
                                    String buildVersionNo = dataObj.optString("buildVersionNo");      //内部版本
                                    String buildVersion = dataObj.optString("buildVersion");         //用户版本
                                    String downloadURL=dataObj.optString("downloadURL");
                                    String content = dataObj.optString("buildUpdateDescription");      //描述
                                    JsonObject dataJson = createJsonObject();
                                    dataJson.addProperty("code", Integer.valueOf(0));
                                    dataJson.addProperty("errMsg", AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.result_dealSuc));
                                    String fromNative = jsonObject.optString("fromNative");
                                    // "update" is "true" only when fromNative is exactly "true"
                                    // and the remote build number is greater than the installed
                                    // versionCode. For example, remote "12" against installed 11
                                    // gives "true", while 11 against 11 gives "false".
                                    if (jsonObject.has("fromNative") && !TextUtils.isEmpty(jsonObject.optString("fromNative")) && jsonObject.optString("fromNative").equals("true")) {
                                        if (NumberUtils.stringToInt(buildVersionNo) > VersionUtil
                                                .getVersionCode(activity)) {
                                            dataJson.addProperty("update","true");
                                        } else {
                                            dataJson.addProperty("update","false");
                                        }
                                    } else {
                                        dataJson.addProperty("update","false");
                                    }
                                    // Drops one leading V or v: "V2.3.1" becomes "2.3.1". An empty
                                    // string passes through unchanged.
                                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                                        buildVersion = buildVersion.substring(1);
                                    }
                                    dataJson.addProperty("remoteVersion", buildVersion);
                                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                                    dataJson.addProperty("downloadURL",downloadURL);
                                    dataJson.addProperty("content", content);
                                    Log.i("taro.checkVersion", dataJson.toString());
                                    // Keeps the download URL under "pgy_update_url" so it can be
                                    // used after this call returns.
                                    AppDistSPManager.saveValue("pgy_update_url",downloadURL);
                                    activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                                } catch (Exception e) {
                                    JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.device_storagejsapi_keyerror9),
                                            String.valueOf(JsonCode.FAIL.getCode()));
                                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                                }

                            }

                            @Override
                            public void failInfo() {
                                JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(
                                        AppDistSPManager.getDefaultCxt().getResources().getString
                                        (R.string.device_storagejsapi_keyerror9),
                                        String.valueOf(JsonCode.FAIL.getCode()));
                                activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                            }
                        });

                return;
            }
            // Taken only for a non-empty iurl ending in "jsp". The callback does not parse the
            // message; the remote code and version are read from the stored "versioncode" and
            // "version" values.
            if (jsonObject.has("iurl") && !TextUtils.isEmpty(jsonObject.optString("iurl")) &&
                    jsonObject.optString("iurl").endsWith("jsp")) {
                //获取版本信息
                UpdateHelperDist.doCheckAppInfo(jsonObject.optString("iurl"),
                        new UpdateHelperDist.IUpdateInfoCallback() {
                            @Override
                            public void successInfo(String message) {
                                try {
                                    JsonObject dataJson = createJsonObject();
                                    dataJson.addProperty("code", Integer.valueOf(0));
                                    dataJson.addProperty("errMsg", AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.result_dealSuc));
                                    String versioncode = AppDistSPManager.getValue(String.class, "versioncode");
                                    String fromNative = jsonObject.optString("fromNative");
                                    if (jsonObject.has("fromNative") && !TextUtils
                                            .isEmpty(jsonObject.optString("fromNative")) && jsonObject
                                            .optString("fromNative").equals("true")) {

                                        if (NumberUtils.stringToInt(versioncode) > VersionUtil
                                                .getVersionCode(activity)) {
                                            dataJson.addProperty("update","true");
                                        } else {
                                            dataJson.addProperty("update","false");
                                        }
                                    } else {
                                        dataJson.addProperty("update","false");
                                    }
                                    String buildVersion = AppDistSPManager.getValue(String.class, "version");
                                    //去掉版本号中的V
                                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                                        buildVersion = buildVersion.substring(1);
                                    }
                                    dataJson.addProperty("remoteVersion", buildVersion);
                                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                                    dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                                    dataJson.addProperty("content", "");
                                    Log.i("taro.checkVersion", dataJson.toString());
                                    activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                                } catch (Exception e) {
                                    JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                            .getDefaultCxt().getResources().getString(R
                                                    .string.device_storagejsapi_keyerror9),
                                            String.valueOf(JsonCode.FAIL.getCode()));
                                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                                }

                            }

                            @Override
                            public void failInfo() {
                                JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(
                                        AppDistSPManager.getDefaultCxt().getResources().getString
                                                (R.string.device_storagejsapi_keyerror9),
                                        String.valueOf(JsonCode.FAIL.getCode()));
                                activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                            }
                        });
            } else {
                /**
                 * 若参数为buildCode和buildVersion，直接根据参数初始化并回调。
                 */
                if (jsonObject.has("buildCode") && !TextUtils.isEmpty(jsonObject.optString("buildCode"))) {
                    try {
                        JsonObject dataJson = createJsonObject();
                        dataJson.addProperty("code", Integer.valueOf(0));
                        dataJson.addProperty("errMsg", AppDistSPManager
                                .getDefaultCxt().getResources().getString(R
                                        .string.result_dealSuc));
                        String fromNative = jsonObject.optString("fromNative");
                        if (jsonObject.has("fromNative") && !TextUtils
                                .isEmpty(jsonObject.optString("fromNative")) && jsonObject
                                .optString("fromNative").equals("true")) {
                            // Only the buildCode path checks connectivity. When offline, "update"
                            // is "false" even if buildCode is higher than the installed
                            // versionCode.
                            if (!NetWorkUtils.isNetworkConnected(activity)) {
                                dataJson.addProperty("update","false");
                            } else {
                                if (NumberUtils.stringToInt(jsonObject.optString("buildCode")) >
                                        VersionUtil.getVersionCode(activity)) {
                                    dataJson.addProperty("update","true");
                                } else {
                                    dataJson.addProperty("update","false");
                                }
                            }
                        } else {
                            dataJson.addProperty("update","false");
                        }
                        // buildVersion is passed through as given; unlike the other paths, no
                        // leading V is removed here.
                        dataJson.addProperty("remoteVersion", jsonObject.optString("buildVersion"));
                        dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                        dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                        dataJson.addProperty("content", "");
                        Log.i("taro.checkVersion", dataJson.toString());
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                    } catch (Exception e) {
                        JsonObject dataJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                                .getDefaultCxt().getResources().getString(R
                                        .string.device_storagejsapi_keyerror9),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        activity.commonCompletionHandler.complete(createTaroFailJsonObject(dataJson));
                    }
                } else {
                    // Fallback when there is neither a jsp iurl nor a buildCode. It completes
                    // synchronously from the stored "versioncode" and "version" values, with an
                    // empty "content".
                    JsonObject dataJson = createJsonObject();
                    dataJson.addProperty("code", Integer.valueOf(0));
                    dataJson.addProperty("errMsg", AppDistSPManager
                            .getDefaultCxt().getResources().getString(R
                                    .string.result_dealSuc));
                    String versioncode = AppDistSPManager.getValue(String.class, "versioncode");
                    String fromNative = jsonObject.optString("fromNative");
                    if (jsonObject.has("fromNative") && !TextUtils.isEmpty(jsonObject.optString("fromNative")) && jsonObject.optString("fromNative").equals("true")) {
                        if (NumberUtils.stringToInt(versioncode) > VersionUtil.getVersionCode(activity)) {
                            dataJson.addProperty("update","true");
                        } else {
                            dataJson.addProperty("update","false");
                        }
                    } else {
                        dataJson.addProperty("update","false");
                    }
                    String buildVersion = AppDistSPManager.getValue(String.class, "version");
                    //去掉版本号中的V
                    if(buildVersion.startsWith("V") || buildVersion.startsWith("v")){
                        buildVersion = buildVersion.substring(1);
                    }
                    dataJson.addProperty("remoteVersion", buildVersion);
                    dataJson.addProperty("version", VersionUtil.getVersionName(activity));
                    dataJson.addProperty("downloadURL",CommonConstants.WEB_UPDATE_APK_URL);
                    dataJson.addProperty("content", "");
                    Log.i("taro.checkVersion", dataJson.toString());
                    // Same handler object as activity.commonCompletionHandler, which was assigned
                    // at the top of the method.
                    commonCompletionHandler.complete(createTaroSuccessJsonObject(dataJson));
                }
            }

        } catch (Exception e) {
            // Covers the cast and any synchronous failure. Failures inside the async callbacks are
            // reported by their own catch blocks instead.
            JsonObject json = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror9),
                    String.valueOf(JsonCode.FAIL.getCode()));
            commonCompletionHandler.complete(createTaroFailJsonObject(json));
        }
    }

    @JavascriptInterface
    public void chooseImage(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        // The handler is kept on the activity as well as passed to MediaUtil.
        activity.commonCompletionHandler = commonCompletionHandler;
        MediaUtil.chooseImg(activity, object, commonCompletionHandler);
    }

    /**
     * 图片选择器
     *
     * @param object
     * @param commonCompletionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void chooseVideo(Object object, final CompletionHandler commonCompletionHandler)
            throws JSONException {
        final JSONObject json = (JSONObject) object;
        activity.commonCompletionHandler = commonCompletionHandler;

        if (json.has("type")) {
            // The page sends a 0-based type, so page type 2 becomes 3 and opens the file picker.
            // Every other value goes to pictureSelector.
            final int typeFinal = json.getInt("type") + 1; //前台传回的类型从0开始，加1
            // maxNum is only capped from above: 8 becomes 5. Zero or negative values are passed on
            // unchanged.
            int maxTemp = 5; //默认最大5张
            if (json.has("maxNum")) {
                // getInt throws JSONException for a non-numeric value. There is no catch here, so
                // the exception leaves the method without completing the handler.
                maxTemp = json.getInt("maxNum");
                if (maxTemp > 5) {
                    maxTemp = 5;
                }
            }

            //文件选择
            if (typeFinal == 3) {
                final int maxNumFinal = maxTemp;
                // Work starts only inside the granted callback. On this path the method itself
                // never completes the handler.
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        Intent intentFile = new Intent(activity,
                                FilePickerActivity.class);
                        // The count is passed as a String extra, so the reading side must parse
                        // it.
                        intentFile.putExtra("CUSTOM_MAX_COUNT", String.valueOf(maxNumFinal));

                        // The activity's result handling must match on this same request code to
                        // pick up the chosen files.
                        activity.startActivityForResult(intentFile, 234);
                    }
                });
            }
            //相机和相册
            else {
                final int maxNumFinal = maxTemp;
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        pictureSelector(typeFinal, maxNumFinal);
                    }
                });
            }
        } else {
            // Reached when "type" is absent. The handler is completed at once with keyerror77.
            JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror77), String.valueOf(JsonCode.FAIL
                    .getCode()));
            commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject));
        }
    }


    @JavascriptInterface
    public void clearLoginInfo(Object object, CompletionHandler completionHandler) throws
            JSONException {
        try {
            JSONObject jsonObject = (JSONObject) object;
            // The key is overwritten with an empty string, not removed. Readers of "pushAppinfo"
            // should therefore treat "" as logged out.
            AppDistSPManager.saveValue("pushAppinfo", "");
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 清除本地数据缓存
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void clearStorage(Object object, CompletionHandler completionHandler) throws
            JSONException {
        try {
            JSONObject jsonObject = (JSONObject) object;
            // Clears every key in this file, not only keys set from the page.
            SharedPreferences preferences = activity.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // commit writes synchronously, so the success reply is sent only after the clear has
            // been written.
            editor.commit();
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror31));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror32));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 清除本地数据缓存
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void clearStorageSync(Object object, CompletionHandler completionHandler) throws
            JSONException {
        // Same clear as clearStorage. The only difference is that success and fail replies here
        // also carry a JsonCode.
        try {
            JSONObject jsonObject = (JSONObject) object;
            SharedPreferences preferences = activity.getSharedPreferences(SPName, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror31), String.valueOf(JsonCode
                    .SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror32), String.valueOf(JsonCode
                    .FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }


    /**
     * 关闭语音：停止前台服务并释放播放器
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void closeSpeech(Object object, CompletionHandler completionHandler) throws
            JSONException {
        try {
            // The flag is stored first, so it reads "0" even if stopping the service or the player
            // throws later on.
            AppDistSPManager.saveValue("isOpenSpeech", "0");
            Intent serviceIntent = new Intent(activity, ForegroundService.class);
            activity.stopService(serviceIntent);
            if (null != audioPlayer) {
                // stop is called only while playing. release always runs, and setting the field to
                // null lets a later call skip the player.
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } catch (Exception e) {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }

    /**
     * 压缩图片接口，得到一个压缩文件
     *
     * @param object
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void compressImage(Object object, CompletionHandler completionHandler) throws
            JSONException {
        JSONObject json = (JSONObject) object;
        // Only the presence of "src" is checked; an empty src is still sent to compression. A
        // missing "quality" reaches compressImage as "". No catch here, so exceptions from the
        // cast or from compression leave the method without completing the handler.
        if (json.has("src")) {
            String compressImagePath = compressImage(json.optString("src"), json.optString
                    ("quality"));
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror74), String.valueOf(JsonCode
                    .SUCCESS.getCode()));
            // The path returned by the two-argument compressImage is sent back unchanged as
            // tempFilePath.
            errMsgJsonobject.addProperty("tempFilePath", compressImagePath);
            completionHandler.complete(createTaroSuccessJsonObject(errMsgJsonobject));
        } else {
            JsonObject errMsgJsonobject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R
                            .string.device_storagejsapi_keyerror75), String.valueOf(JsonCode.FAIL
                    .getCode()));
            completionHandler.complete(createTaroFailJsonObject(errMsgJsonobject));
        }
    }



}

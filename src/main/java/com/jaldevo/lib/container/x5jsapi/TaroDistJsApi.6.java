package com.jaldevo.lib.container.x5jsapi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonDistUtils;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.status.EyesDist;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.SettingIpAddressActivity;
import com.jaldevo.lib.container.activity.gov.contactchoose.SkipNativeWebviewActivity;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.jaldevo.lib.container.x5jsapi.util.ForegroundService;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    private static String SPName = "sp_zqtong";

    private MediaPlayer audioPlayer;

    @JavascriptInterface
    public void openLog(Object args, final CompletionHandler completionHandler) throws JSONException {
        PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                Intent intent = new Intent();
                intent.setClass(activity, SettingIpAddressActivity.class);
                activity.startActivity(intent);
            }
        }, new PermissionMgr.PermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String permission) {
                Log.i("1", "1");
            }
        });
    }

    @JavascriptInterface
    public void openSpeech(Object args, final CompletionHandler completionHandler) throws JSONException {

        try {
            AppDistSPManager.saveValue("isOpenSpeech", "1");
            Intent intent = new Intent(activity, ForegroundService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void openWebView(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("url")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(activity, SkipNativeWebviewActivity.class);
                    intent.putExtra("arg", jsonObject.toString());
                    activity.startActivity(intent);
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void playSpeech(final Object args, final CompletionHandler completionHandler) throws JSONException {

        try {
            JSONObject jsonObject = (JSONObject) args;
            if (Build.VERSION.SDK_INT < 23) {
                AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {// 普通模式
                } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {//震动模式
                    return;
                } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//静音模式
                    return;
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
                // 免打扰过滤不是全部允许时，不播放提示音
                if (currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    return;
                }
            }

            if (jsonObject.has("scene")) {
                String scene = jsonObject.optString("scene");
                Map<String, String> sceneMap = new HashMap<String, String>() {{
                    put("order", "order.aac");
                }};
                if (!sceneMap.containsKey(scene)) {
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror83), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                    return;
                }
                audioPlayer = new MediaPlayer();
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(sceneMap.get(scene));
                    audioPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    audioPlayer.prepare();
                    audioPlayer.start();
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                } catch (Exception e) {
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror85), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                }
            } else {
                com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
            }

        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void previewImage(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("urls")) {
            jsonObject.optJSONArray("urls");
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void pushApp(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject jsonObject = (JSONObject) args;
            AppDistSPManager.saveValue("pushAppinfo", jsonObject.optString("info"));
            AppDistSPManager.saveValue("pushAppName", jsonObject.optString("app"));
            String loadPath = "";
            if (jsonObject.optString("app").equalsIgnoreCase("HOME")) {
                loadPath = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist/dist/index.html";
                AppDistSPManager.saveValue("H5CurrentPage", "0");
            } else if (jsonObject.optString("app").equalsIgnoreCase("LEASE")) {
                loadPath = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/lease/lease/index.html";
                AppDistSPManager.saveValue("H5CurrentPage", "1");
            }
            ContainerUtilDist.hasZip(activity, loadPath);
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void pushMapVC(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("X-Access-Token")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.jaldevo.zqt.gov.baseapp.ui.baidu.BaiduMapActivity");
                    intent.putExtra("token", jsonObject.optString("X-Access-Token"));
                    intent.putExtra("company", jsonObject.optString("company"));
                    intent.putExtra("buidings", jsonObject.optString("buidings"));
                    activity.startActivity(intent);
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void reloadXLayout(final Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("hidden")) {
            final String hidden = jsonObject.optString("hidden");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new LinearLayout.LayoutParams(-1, -1);
                    if ("0".equals(hidden)) {
                        if (jsonObject.optString("page").equalsIgnoreCase("mine")) {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.mine_color));
                        } else if (jsonObject.optString("page").equalsIgnoreCase("green-device-detail")) {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.green_energy_color));
                        } else if (jsonObject.has("color")) {
                            EyesDist.setStatusBarLightMode(activity, Color.parseColor(jsonObject.optString("color")));
                        } else {
                            EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.home_color));
                        }
                    } else {
                        EyesDist.setStatusBarLightMode(activity, activity.getResources().getColor(R.color.colorLight));
                    }
                    com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                }
            });
        } else if (jsonObject.has("full")) {
            final String full = jsonObject.optString("full");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    EyesDist.translucentStatusBar(activity, true);
                    LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(-1, -1);
                    if ("0".equals(full)) {
                        webParam.setMargins(0, CommonDistUtils.getStatusBarHeight(), 0, 0);
                        activity.flWebview.setLayoutParams(webParam);
                    } else {
                        webParam.setMargins(0, 0, 0, 0);
                        activity.flWebview.setLayoutParams(webParam);
                    }
                    com.google.gson.JsonObject errMsg = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                    completionHandler.complete(createTaroSuccessJsonObject(errMsg));
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror81), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void removeStorage(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("key")) {
            String key = jsonObject.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            edit.commit();
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void removeStorageSync(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("key")) {
            String key = jsonObject.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            edit.commit();

            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void request(Object args, final CompletionHandler completionHandlerFinal) {

        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("url")) {

            String url = jsonObject.optString("url");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Request request = new Request.Builder()
                    .addHeader("X-Access-Token", CurrentUserDist.getCurrentUser().getUserDetails().getToken())
                    .url(url)
                    .build();
            OkHttpClient okHttpClient = builder.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror20), String.valueOf(JsonCode.FAIL.getCode()));
                    completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() < 300 && response.code() >= 200) {
                        com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror21), String.valueOf(response.code()));
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                errMsg.addProperty(key, jsonObject.opt(key).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        completionHandlerFinal.complete(createTaroSuccessJsonObject(errMsg));
                    } else {
                        com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror22), String.valueOf(response.code()));
                        completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
                    }
                }
            });
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlerFinal.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    @JavascriptInterface
    public void resetAPPScreenBrightness(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            setBrightness(-1.0F);
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } catch (Exception e) {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }

    /**
     * 将图片保存到系统相册
     * <p>
     * 参数名	    类型	    必填	    说明
     * filePath	string	是	     图片文件路径（本地路径）
     */
    @JavascriptInterface
    public void saveImageToPhotosAlbum(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) args;
        if (jsonObject.has("filePath")) {
            String path = jsonObject.optString("filePath");
            if (TextUtils.isEmpty(path)) {
                com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
                completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                FileUtils.saveImage(activity, file);
            }
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror73), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandler.complete(createTaroSuccessJsonObject(errMsg));
        } else {
            com.google.gson.JsonObject errMsg = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandler.complete(JsApi.createTaroFailJsonObject(errMsg));
        }
    }
}

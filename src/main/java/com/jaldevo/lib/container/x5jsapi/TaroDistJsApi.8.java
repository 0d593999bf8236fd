package com.jaldevo.lib.container.x5jsapi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.update.UpdateHelperDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.UploadHelperDist;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    private CompletionHandler actionSheetHandler;
    private String[] actionSheetItems;
    public LocationReceiver receiver;
    public boolean locationState;
    public String GPS_ACTION;
    private MediaPlayer audioPlayer;
    private ZLoadingDialog progressDialog;
    private Toast toast;

    private static String SPName = "sp_zqtong";
    @JavascriptInterface
    public void setStorageSync(Object arg, CompletionHandler handler) throws JSONException {
        JSONObject json = (JSONObject) arg;
        if (json.has("key") && json.has("data")) {
            String key = json.optString("key");
            String value = json.optString("data");
            SharedPreferences.Editor sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE).edit();
            sp.putString(key, value);
            sp.commit();
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void showActionSheet(Object data, CompletionHandler handler) throws JSONException {
        actionSheetHandler = handler;
        JSONObject jsonObject = (JSONObject) data;
        if (jsonObject.has("items")) {
            JSONArray itemJsonArray = (JSONArray) jsonObject.get("items");
            // "msg" is required even though it is not shown
            jsonObject.getString("msg");
            String title = jsonObject.getString("title");
            if (itemJsonArray.length() <= 0) {
                handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror54)));
                return;
            }
            String[] itemStr = new String[itemJsonArray.length()];
            for (int i = 0; i < itemJsonArray.length(); i++) {
                itemStr[i] = itemJsonArray.getString(i);
            }
            actionSheetItems = itemStr;
            activity.setTheme(R.style.ActionSheetStyleiOS7);
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setTitle(title)
                    .setOtherButtonTitles(itemStr)
                    .setCancelButtonTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror55))));
        }
    }

    @JavascriptInterface
    public void showDebugTool(Object data, final CompletionHandler handler) throws JSONException {
        try {
            PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    EventBusHelper.post(10010012, data.toString());
                }
            }, new PermissionMgr.PermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permission) {
                    Log.i("1", "1");
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void showLoading(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject json = (JSONObject) arg;
        String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror52);
        final String textT = json.has("title")?json.optString("title"):message;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 加载中框
                if (progressDialog == null) {
                    progressDialog = new ZLoadingDialog(activity);
                    progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                            .setCanceledOnTouchOutside(false)
                            .setHintText(textT)
                            .setHintTextColor(Color.WHITE)
                            .setCanceledOnTouchOutside(false)
                            .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                            .show();

                }
            }
        });
        handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror53))));
    }

    @JavascriptInterface
    public void showModal(Object arg, final CompletionHandler completionHandlers) throws JSONException {
        JSONObject json = (JSONObject) arg;
        if (json.has("title") && json.has("msg")) {
            final String titleT = json.optString("title");
            final String msgT = json.optString("msg");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_title, null);
                    final AlertDialog builder = new AlertDialog.Builder(activity)
                            .setView(v)
                            .setCancelable(false)
                            .create();
                    TextView msgTitle = (TextView) v.findViewById(R.id.tv_msgtitle);
                    TextView msg = (TextView) v.findViewById(R.id.tv_msg);
                    TextView btleft = (TextView) v.findViewById(R.id.bt_left);
                    TextView btright = (TextView) v.findViewById(R.id.bt_right);
                    msgTitle.setText(titleT);
                    msg.setText(msgT);
                    btleft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            JsonObject json = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror48));
                            json.addProperty("cancel", true);
                            completionHandlers.complete(createTaroSuccessJsonObject(json));
                        }
                    });
                    btright.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            JsonObject json = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror49));
                            json.addProperty("confirm", true);
                            completionHandlers.complete(createTaroSuccessJsonObject(json));
                        }
                    });
                    builder.show();
                }
            });
            completionHandlers.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror50))));
        } else {
            completionHandlers.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror51))));
        }
    }

    @JavascriptInterface
    public void showNavigationBarLoading(Object arg, final CompletionHandler handler) throws JSONException {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror33))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror34))));
        }
    }

    @JavascriptInterface
    public void showToast(Object arg, final CompletionHandler handler) throws JSONException {
        final JSONObject json = (JSONObject) arg;
        if (json.has("title")) {
            final String title = json.optString("title");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast = ToastUtil.showCenterToastsDist(title, 0);
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror46))));
        } else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror47))));
        }
    }

    @JavascriptInterface
    public String showUpdateModel(Object arg) throws JSONException {
        ((BaseDistActivity)activity).checkNativeVersion(false);
        return createTaroSuccessJsonObject(createJsonObject()).toString();

    }

    @JavascriptInterface
    public void stopSpeech(Object arg, final CompletionHandler handler) throws JSONException {
        try {
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void updataApp(Object arg, CompletionHandler handler) throws JSONException {
        try {
            JSONObject json = (JSONObject) arg;
            if (("1").equalsIgnoreCase(AppDistSPManager.getValue(String.class, "pgy_is_update"))) {
                if (TextUtils.isEmpty(json.optString("iurl")))
                    UpdateHelperDist.doUpdatePGYNodialog(AppDistSPManager.getValue(String.class, "pgy_update_url"), activity, activity);
                else
                    UpdateHelperDist.doUpdatePGYNodialog(json.optString("iurl"), activity, activity);
            } else if (json.has("iurl") && !TextUtils.isEmpty(json.optString("iurl"))
                    && json.optString("iurl").endsWith("jsp")) {
                UpdateHelperDist.doUpdateNodialog(false, json.optString("iurl"), activity, activity);
            } else if (json.has("iurl") && !TextUtils.isEmpty(json.optString("iurl"))
                    && json.optString("iurl").endsWith("apk")) {
                UpdateHelperDist.doUpdateAppNodialog(json.optString("iurl"), activity, activity);
            } else {
                UpdateHelperDist.doUpdateNodialog(false, activity, activity);
            }
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror10),
                    String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    /**
     * 上传文件
     *
     * @param arg
     * @param completionHandlerFinal
     * @throws JSONException
     */
    @JavascriptInterface
    public void uploadFile(Object arg, final CompletionHandler completionHandlerFinal) throws JSONException {
        JSONObject json = (JSONObject) arg;
        if (!json.has("fileUrl") || !json.has("destUrl") || !json.has("mineType")) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror25)));
            return;
        }

        String data = json.getString("fileUrl");
        data = data.replace("\"", "");
        final String destUrlFinal = json.getString("destUrl");
        json.getString("mineType");
        final String efsApiKeyFinal = json.has("api-key")?json.getString("api-key"):"";
        Map<String, Object> otherParams = new HashMap<>();
        // 上传文件添加额外参数
        if(json.has("params")){
            JSONObject jsonParams = json.getJSONObject("params");
            Iterator it = jsonParams.keys();
            String key = null;
            while (it.hasNext()){
                key = (String)it.next();
                otherParams.put(key,jsonParams.optString(key));
            }
        }

        final Map<String, Object> otherParamsFanil = otherParams;
        String[] datas = data.split("/");
        if (datas.length > 0) {
            TextUtils.isEmpty(datas[datas.length - 1]);
        }

        final File fileFinal = new File(data);
        if (!fileFinal.exists()) {
            completionHandlerFinal.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror3)));
            return;
        }

        PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                UploadHelperDist.upload(activity, destUrlFinal, efsApiKeyFinal, fileFinal, otherParamsFanil, completionHandlerFinal);
            }
        });
    }

    @JavascriptInterface
    public void vibrateLong(Object data, CompletionHandler handler) {
        try {
            Vibrator viberator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {0, 400, 0};
            viberator.vibrate(pattern, -1);
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror28), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror29), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void vibrateShort(Object data, CompletionHandler handler) {
        try {
            Vibrator viberator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {0, 15, 0};
            viberator.vibrate(pattern, -1);
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror26), String.valueOf(JsonCode.SUCCESS.getCode()))));
        } catch (Exception e) {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror27), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void webviewDidLoad(Object data, CompletionHandler handler) throws JSONException {
        try {
            String openApp = AppDistSPManager.getValue(String.class, "openAppUri");
            boolean isOpen = AppDistSPManager.getValue(Boolean.class, "openAppUriIsopen");
            if (!TextUtils.isEmpty(openApp) && !isOpen) {
                EventBusHelper.post(100100);
            }
            String openjcApp = AppDistSPManager.getValue(String.class, "openjcAppUri");
            boolean isopenjcApp = AppDistSPManager.getValue(Boolean.class, "openjcAppUriIsopen");
            if(!TextUtils.isEmpty(openjcApp) && !isopenjcApp){
                EventBusHelper.post(100101);
            }
        } catch (Exception e) {
        }
    }

    public String compressImage(String data, String quality) {
        String key = new File(data).getPath();
        int qualityI = 100;
        if (!TextUtils.isEmpty(quality)) {
            try {
                qualityI = Integer.valueOf(Integer.parseInt(quality)) * 10;
            } catch (Exception e) {
            }
        }
        // 原始Bitmap和压缩后的Bitmap之间的ByteArrayOutputStream
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Bitmap btm = getSmallBitmap(data);
        btm.compress(Bitmap.CompressFormat.JPEG, qualityI, outputStream);
        File file = new File(key);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fout = new FileOutputStream(file);
            btm.compress(Bitmap.CompressFormat.JPEG, qualityI, fout);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            key = data;
            return key;
        }
        return file.getPath();
    }



    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(GPS_ACTION)) {
                boolean open = false;
                open = NetWorkUtils.isGPSEnabled(activity);
                if (locationState != open) {
                    if (open) {
                        PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                Intent it = new Intent();
                                it.setClass(activity, LocationForcegroundService.class);
                                TaroDistJsApi.this.requestLocation();
                                if (receiver != null)
                                    activity.unregisterReceiver(receiver);
                            }
                        });
                    }
                    locationState = open;
                }
            }
        }
    }

    public static void askAppSettings(ContainerActivity activity, String title, String message, final String permissionStr){
    }
}

package com.jaldevo.lib.container.x5jsapi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.framework.ScanHMSActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.auth.BaseUIConfig;
import com.jaldevo.lib.container.file.DownloadTaroDistHelper;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.FileUtils;
import com.jaldevo.lib.container.x5jsapi.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Taro发布页面的 JS 接口
 */

public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {
    private static String SPName="sp_zqtong";
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private boolean isAuthShowing;
    private BaseUIConfig mUIConfig;
    @android.webkit.JavascriptInterface
    public void saveVideoToPhotosAlbum(Object args,CompletionHandler handler)throws JSONException{
        JSONObject params = (JSONObject) args;
        if(params.has("filePath")){
            String realPath = params.optString("filePath");
            if(TextUtils.isEmpty(realPath)){
                handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            File file = new File(realPath);
            if(file.exists()){
                com.jaldevo.lib.container.x5jsapi.util.FileUtils.saveVideo(activity, file);
            }

            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror76), String.valueOf(JsonCode.SUCCESS.getCode()))));

        }else{
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror72), String.valueOf(JsonCode.FAIL.getCode()))));
            return;
        }
    }
    @JavascriptInterface
    public void scanQRcode(Object args, final CompletionHandler completionHandler) throws JSONException {
        try {
            final JSONObject params = (JSONObject) args;

            final String permissionTitle = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_tips);
            final String title = (params.has("title") && !StringUtils.isEmpty(params.getString("title"))) ? params.getString("title") : permissionTitle;
            final String content = (params.has("content") && !StringUtils.isEmpty(params.getString("content"))) ? params.getString("content") : "";

            boolean isAlert = true;

            if(params.has("hide_alert") && params.getString("hide_alert").equals("true")){
                isAlert= false;
            }
            if(params.has("hideAlert") && params.getString("hideAlert").equals("1")){
                isAlert = false;
            }
            if(!PermissionUtils.judgeIsOnline()){
                if(!params.has("permissions")){
                    JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), String.valueOf(JsonCode.FAIL.getCode()));
                    jsonObject.addProperty("type","1");
                    completionHandler.complete(createTaroFailJsonObject(jsonObject));
                    return;
                }else{
                    if(params.has("permissions")){
                        JSONArray permissionArray = params.getJSONArray("permissions");
                        if( permissionArray == null){
                            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")));
                            return;
                        }else{
                            PermissionMgr.reqPermission(activity, title, content, new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String msg) {
                                    AppDistSPManager.saveValue("scanqrcode", params.toString());
                                    final Intent intent = new Intent(activity, ScanHMSActivity.class);
                                    intent.putExtra("arg", params.toString());
                                    activity.commonCompletionHandler = completionHandler;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.startActivityForResult(intent, 3333);
                                        }
                                    });
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String msg, String deniedPermission, String hookStr) {
                                    JsonObject jsonObject = createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), msg, deniedPermission, hookStr );
                                    completionHandler.complete(createTaroFailJsonObject(jsonObject));
                                }
                            }, isAlert,permissionArray);

                        }
                    }
                }

            }else {
                PermissionMgr.reqPermission(activity, title, content, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String msg) {
                        AppDistSPManager.saveValue("scanqrcode", params.toString());
                        final Intent intent = new Intent(activity, ScanHMSActivity.class);
                        intent.putExtra("arg", params.toString());
                        activity.commonCompletionHandler = completionHandler;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(intent, 3333);
                            }
                        });
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String msg, String deniedPermission, String hookStr) {
                        JsonObject jsonObject = createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), msg, deniedPermission, hookStr );
                        completionHandler.complete(createTaroFailJsonObject(jsonObject));
                    }
                }, isAlert,"2");
            }
        }catch (Exception E){
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));

        }

    }

    @JavascriptInterface
    public void screenShot (Object args, final CompletionHandler completionHandler) throws JSONException {

        try {
            final JSONObject params = (JSONObject) args;

            if (params.has("img")) {
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String msg) {
                        if (params.has("type") && params.optString("type").equalsIgnoreCase("base64")) {
                            final String data = params.optString("img");
                            final byte[] bytes = android.util.Base64.decode(params.optString("img").split("base64,").length > 1 ? params.optString("img").split("base64,")[1] : data, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            FileUtils.saveBitmapToAlbum(activity, bitmap);
                            JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                            completionHandler.complete(createTaroSuccessJsonObject(jsonObject1));
                        } else {
                            //默认是网络链接
                            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                            String formatTime = dateStr + ".jpg";
                            DownloadTaroDistHelper.download(activity, params.optString("img"), formatTime, new DownloadTaroDistHelper.DownloadListener() {
                                @Override
                                public void onDownloadFailed(String message) {
                                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                                    completionHandler.complete(createTaroFailJsonObject(jsonObject1));
                                }

                                @Override
                                public void onDownloadSuccess(String filePath) {
                                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                                    completionHandler.complete(createTaroSuccessJsonObject(jsonObject1));
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }
                            });

                        }
                    }
                });

            } else {
                completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));

            }
        } catch (Exception e) {
            completionHandler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }
    /**
     * 初始化一键登录 SDK 并调起授权页，结果通过 commonCompletionHandler 回调
     * @param authSdkInfo SDK 密钥信息
     */
    public void sdkOneKeyInit(String authSdkInfo) {
        isAuthShowing = true;
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                TokenRet tokenRet = null;
                try {
                    tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                        jsonObject1.addProperty("token",tokenRet.getToken());
                        jsonObject1.addProperty("authcode",tokenRet.getCode());
                        activity.commonCompletionHandler.complete(createTaroSuccessJsonObject(jsonObject1));

                        mPhoneNumberAuthHelper.hideLoginLoading();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        isAuthShowing = false;
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        mPhoneNumberAuthHelper = null;


                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
                    jsonObject1.addProperty("authcode",tokenRet.getCode());
                    activity.commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject1));
                }

            }

            @Override
            public void onTokenFailed(String s) {
                JsonObject jsonObject1 = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));

                try {
                    jsonObject1.addProperty("authcode",TokenRet.fromJson(s).getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.commonCompletionHandler.complete(createTaroFailJsonObject(jsonObject1));

                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                isAuthShowing = false;
                mPhoneNumberAuthHelper.setAuthListener(null);
                mPhoneNumberAuthHelper = null;
            }
        };

        if (mPhoneNumberAuthHelper == null) {
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
        }

        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        //传入申请下来的秘钥
        mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
        mUIConfig = BaseUIConfig.init(activity, mPhoneNumberAuthHelper);
        mPhoneNumberAuthHelper.checkEnvAvailable();
        //页面的回调监听
        mUIConfig.configAuthPage(new BaseUIConfig.OnAuthPageListener() {
            @Override
            public void onQuitLoginPage(String code) {
                isAuthShowing = false;
            }
        });
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);

        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        //然后调用这个方法，调起一键登录界面
        mPhoneNumberAuthHelper.getLoginToken(activity, 5000);
    }

    @JavascriptInterface
    public void setAPPScreenBrightness(Object args,CompletionHandler handler)throws JSONException{
        try {
            JSONObject params = (JSONObject) args;
            if(params.has("value")){
                try {
                    setBrightness(Float.valueOf(Float.parseFloat(params.optString("value"))));
                }catch (NumberFormatException ex){
                    JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                    handler.complete(createTaroFailJsonObject(jsonObject));
                    return;
                }
                JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()));
                handler.complete(createTaroSuccessJsonObject(jsonObject));
            }else{
                JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror84), String.valueOf(JsonCode.FAIL.getCode()));
                handler.complete(createTaroFailJsonObject(jsonObject));
            }
        } catch (Exception e) {
            JsonObject jsonObject = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif), String.valueOf(JsonCode.FAIL.getCode()));
            handler.complete(createTaroFailJsonObject(jsonObject));
        }

    }

    @android.webkit.JavascriptInterface
    public void setNavigationBarColor (Object args,CompletionHandler handler)throws JSONException{
        JSONObject params = (JSONObject) args;
        if(params.has("backgroundColor")||params.has("backgroundColor")){
            params.optString("backgroundColor");
        }
        handler.complete(params);
    }

    @JavascriptInterface
    public void setNavigationBarTitle(Object args, CompletionHandler handler) throws JSONException {
        JSONObject params = (JSONObject) args;
        if(params.has("title")){
            float fontSize = 0;

            if(((ContainerActivity)activity).toolbarTitleTextView== null) {
                handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror35), String.valueOf(JsonCode.FAIL.getCode()))));
                return;
            }
            final String title = params.optString("title");
            String color = "";
            if(params.has("color")){
                color = params.optString("color");
                if(color.contains("#")){

                }else {
                    handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror36)));
                    return;

                }
            }
            if(params.has("fontSize")){
                try {
                    fontSize = Float.valueOf(params.getString("fontSize"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String finalColor = color;
            final float finalFontSize = fontSize;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContainerActivity)activity).toolbarTitleTextView.setText(title);
                    if(!StringUtils.isEmpty(finalColor)){
                        ((ContainerActivity)activity).toolbarTitleTextView.setTextColor(Color.parseColor(finalColor));
                    }
                    if(finalFontSize>0){
                        ((ContainerActivity)activity).toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalFontSize);
                    }
                }
            });
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));

        }else {
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror37), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }
    @android.webkit.JavascriptInterface
    public void setStorage(Object args,CompletionHandler handler ) throws JSONException {
        JSONObject params = (JSONObject) args;
        if(params.has("key") && params.has("data")){
            String key = params.optString("key");
            String value = params.optString("data");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key,value);
            edit.commit();
            handler.complete(createTaroSuccessJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealSuc), String.valueOf(JsonCode.SUCCESS.getCode()))));
            return;
        }else {
            handler.complete(createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror30), String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }



}

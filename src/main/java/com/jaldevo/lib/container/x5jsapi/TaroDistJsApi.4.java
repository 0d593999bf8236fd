package com.jaldevo.lib.container.x5jsapi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.update.VersionUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonDistUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ScreenUtils;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.jaldevo.lib.container.x5jsapi.util.NotchInScreenUtils;
import com.google.gson.JsonObject;
import com.umeng.socialize.utils.ContextUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TARO JsApi接口类
 */
public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    /**
     * Name of the private SharedPreferences file that getStorage and getStorageSync read from.
     */
    private static String SPName = "sp_zqtong";
    private ZLoadingDialog progressDialog;
    private Toast toast;

    @JavascriptInterface
    public void getNetworkType(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            // 1 maps to wifi and 2 to 4 to the matching generation. Any other value, such as 0 or
            // 5, is reported as "none".
            int nettype = NetWorkUtils.getNetWorkType(activity);
            // The success object is built with only a message, not with the SUCCESS code that the
            // other calls include.
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                    .device_storagejsapi_keyerror66));
            if (4 == nettype) {
                result.addProperty("networkType", "4g");
            } else if (3 == nettype) {
                result.addProperty("networkType", "3g");
            } else if (2 == nettype) {
                result.addProperty("networkType", "2g");
            } else if (1 == nettype) {
                result.addProperty("networkType", "wifi");
            } else {
                result.addProperty("networkType", "none");
            }
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror67))));
        }
    }

    @JavascriptInterface
    public void getRingerMode(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            String audioMode = "1";
            // The mode is derived from the music stream volume, not from the ringer setting.
            // Volume 0 gives "0" and any other level gives "1".
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (v == 0) {
                audioMode = "0";
            }
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("audioMode", audioMode);
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    @JavascriptInterface
    public void getSpeechStatus(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            // If the value was never stored it is null, and Gson writes speechStatus as JSON null.
            String speechStatus = AppDistSPManager.getValue(String.class, "isOpenSpeech");
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("speechStatus", speechStatus);
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }

    @JavascriptInterface
    public void getStorage(Object object, final CompletionHandler completionHandler) throws JSONException {
        // The cast is outside any try. A non-object argument throws out of the method without
        // completing the handler.
        JSONObject params = (JSONObject) object;
        if (params.has("key")) {
            // has() only checks presence, so an empty string is accepted as a key.
            String key = params.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            // A key that was never stored yields "" rather than an error.
            result.addProperty("data", sp.getString(key, ""));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror2),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void getStorageSync(Object object, final CompletionHandler completionHandler) throws JSONException {
        // Same lookup as getStorage, in the same preference file, with the same "" default for a
        // missing key.
        JSONObject params = (JSONObject) object;
        if (params.has("key")) {
            String key = params.optString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            result.addProperty("data", sp.getString(key, ""));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror2),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void getSystemInfo(Object object, final CompletionHandler completionHandler) throws JSONException {
        // System info is only reported once isAgreeYS equals "1". An unset value (null) or any
        // other value takes the failure branch with keyerror16.
        String isAgreeYS = AppDistSPManager.getValue(String.class, "isAgreeYS");
        if (StringUtils.equals(isAgreeYS, "1")) {
            try {
                final JsonObject system = createJsonObject();
                system.addProperty("brand", Build.BRAND);
                system.addProperty("model", Build.MODEL);
                system.addProperty("screenWidth", CommonDistUtils.getScreenRealSize(activity).x);
                system.addProperty("screenHeight", CommonDistUtils.getScreenRealSize(activity).y);
                // Only the status bar height is converted from px to dip. The screen size and
                // navigation bar height are passed on as the helpers return them.
                system.addProperty("statusBarHeight", ScreenUtils.px2dip(activity, CommonDistUtils.getStatusBarHeight()));
                system.addProperty("navigationBarHeight", CommonDistUtils.getNavigationBarHeight(activity));
                system.addProperty("Appcode", CommonConstants.APP_CODE);
                // Defaults to "0". addProperty on the same key replaces the value, so a notched
                // screen ends up reporting "1".
                system.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    system.addProperty("bangSceen", "1");
                }
                // The grant listener is the only place deviceID is added, and the result is
                // completed right after this call returns. So deviceID is present only if the
                // listener has run by then. On denial the key is simply left out.
                PermissionMgr.askAppID(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // deviceID is the ANDROID_ID string with APP_CODE appended directly, with
                        // no separator.
                        system.addProperty("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure
                                .ANDROID_ID) +
                                CommonConstants.APP_CODE);
                    }
                }, new PermissionMgr.PermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission) {

                    }
                });
                system.addProperty("version", VersionUtil.getVersionName(activity));
                system.addProperty("platform", "Android");
                system.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                        .device_storagejsapi_keyerror15));

                // Logs the full result, including deviceID when it is present.
                Log.i("taro.systeminfo", system.toString());
                completionHandler.complete(createTaroSuccessJsonObject(system));
            } catch (Exception e) {
                completionHandler.complete(JsApi.createTaroFailJsonObject
                        (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                        .device_storagejsapi_keyerror16),
                                String.valueOf(JsonCode.FAIL.getCode()))));
            }
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror16),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public String getSystemInfoSync(Object object) throws JSONException {
        // Same consent gate as getSystemInfo: anything other than "1", including an unset value,
        // returns the keyerror16 object.
        String isAgreeYS = AppDistSPManager.getValue(String.class, "isAgreeYS");
        if (StringUtils.equals(isAgreeYS, "1")) {
            try {
                final JsonObject system = createJsonObject();

                system.addProperty("brand", Build.BRAND);
                system.addProperty("model", Build.MODEL);
                system.addProperty("screenWidth", CommonDistUtils.getScreenRealSize(activity).x);
                system.addProperty("screenHeight", CommonDistUtils.getScreenRealSize(activity).y);
                system.addProperty("statusBarHeight", ScreenUtils.px2dip(activity, CommonDistUtils.getStatusBarHeight()));
                system.addProperty("navigationBarHeight", CommonDistUtils.getNavigationBarHeight(activity));
                system.addProperty("Appcode", CommonConstants.APP_CODE);
                system.addProperty("bangSceen", "0");
                if (NotchInScreenUtils.hasNotchInScreen(activity)) {
                    system.addProperty("bangSceen", "1");
                }
                // Same rule as in getSystemInfo: deviceID is in the returned string only if the
                // grant listener ran before toString below. Denial leaves it out.
                PermissionMgr.askAppID(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        system.addProperty("deviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure
                                .ANDROID_ID) +
                                CommonConstants.APP_CODE);
                    }
                }, new PermissionMgr.PermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permission) {

                    }
                });
                system.addProperty("version", VersionUtil.getVersionName(activity));
                system.addProperty("platform", "Android");
                system.addProperty("errMsg", AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                        .device_storagejsapi_keyerror15));

                Log.i("taro.getSystemInfoSync", system.toString());
                // The sync variant returns the raw object as a string, not wrapped by
                // createTaroSuccessJsonObject the way the async one is.
                return system.toString();
            } catch (Exception e) {
                // Failure returns an errMsg object carrying the FAIL code as a plain string, so
                // callers must check the code rather than expect a success wrapper.
                return JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                .device_storagejsapi_keyerror16),
                        String.valueOf(JsonCode.FAIL.getCode())).toString();
            }
        } else {
            return JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror16),
                    String.valueOf(JsonCode.FAIL.getCode())).toString();
        }
    }

    /**
     * Opens the system app details screen for this package, where the user can change its
     * permissions.
     */
    public void goPrivateSettings() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package name comes from ContextUtil rather than from activity.
        localIntent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    @JavascriptInterface
    public void goSetting(Object object, final CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) object;
        // Only type "1" opens the settings page. getString also turns a numeric 1 into "1", so
        // both forms match. Any other type, or no type, fails with keyerror81.
        if (params.has("type") && params.getString("type")
                .equals("1")) {
            // Opening the settings screen is posted to the UI thread. This branch never calls
            // completionHandler.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goPrivateSettings();
                }
            });
        } else {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror81),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void havePermisson(Object object, CompletionHandler commonCompletionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) object;
        // The handler is stored on the activity before the argument is checked, so it is replaced
        // even when "permission" is missing.
        activity.commonCompletionHandler = commonCompletionHandler;
        if (jsonObject.has("permission")) {
            // requestPermission turns the requested name into the string returned to the page as
            // "permission".
            String permission = requestPermission(jsonObject.optString("permission"));
            JsonObject inter = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            inter.addProperty("permission", permission);
            commonCompletionHandler.complete(createTaroSuccessJsonObject(inter));
        } else {
            commonCompletionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .device_storagejsapi_keyerror78),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }
    }

    @JavascriptInterface
    public void hideHomeButton(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject params = (JSONObject) object;
            // The success result is sent right after posting, before the runnable runs. Success
            // therefore does not mean the button is already hidden.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.ivClose.setVisibility(View.GONE);
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror40))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror41))));
        }

    }

    @JavascriptInterface
    public void hideKeyboard(Object object, final CompletionHandler completionHandlers) throws JSONException {
        try {
            // The completion is sent from inside the UI runnable, after the hide. An exception
            // thrown there happens later on the UI thread, so the catch below only covers posting
            // the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = activity.getCurrentFocus();
                    // nothing focused means no keyboard to hide
                    if (focus != null) {
                        inputMethodManager
                                .hideSoftInputFromWindow(focus.getWindowToken(),
                                        0);
                    }
                    JsonObject inter = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources()
                            .getString(R.string
                                    .device_storagejsapi_keyerror44));
                    completionHandlers.complete(createTaroSuccessJsonObject(inter));
                }
            });
        } catch (Exception e) {
            completionHandlers.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror45))));
        }
    }

    @JavascriptInterface
    public void hideLoading(Object object, final CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) object;
        try {
            // Completion is sent before the dialog is dismissed on the UI thread. With no dialog
            // shown yet, the dismiss is a no-op and this still reports success.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt()
                    .getResources().getString(R.string.device_storagejsapi_keyerror59))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror60))));
        }

    }

    @JavascriptInterface
    public void hideNavigationBarLoading(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject params = (JSONObject) object;
            // As with the other hide calls, success is reported as soon as the runnable is posted,
            // not after the bar is gone.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror38))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror39))));
        }

    }

    @JavascriptInterface
    public void hideToast(Object object, final CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) object;
        try {
            // Cancelling is skipped when no toast has been shown, and success is still reported
            // straight away.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            });
            completionHandler.complete(createTaroSuccessJsonObject(JsApi.createTaroErrMsgJsonObject(AppDistSPManager
                    .getDefaultCxt()
                    .getResources().getString(R.string.device_storagejsapi_keyerror57))));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .device_storagejsapi_keyerror58))));
        }
    }

    @JavascriptInterface
    public void isOpenMobileNet(Object object, final CompletionHandler completionHandler) throws JSONException {
        try {
            JSONObject params = (JSONObject) object;
            JsonObject result = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                            .result_dealSuc),
                    String.valueOf(JsonCode.SUCCESS.getCode()));
            // The mobile data state is sent as a string, via String.valueOf, not as a JSON boolean
            // or number.
            result.addProperty("mobileNet", String.valueOf(getMobileDataState(activity)));
            completionHandler.complete(createTaroSuccessJsonObject(result));
        } catch (Exception e) {
            completionHandler.complete(JsApi.createTaroFailJsonObject
                    (JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string
                                    .result_dealDif),
                            String.valueOf(JsonCode.FAIL.getCode()))));
        }

    }
}

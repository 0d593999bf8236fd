/*
 * Bridges JavaScript calls from a WebView page to device actions on the hosting ContainerActivity.
 * These actions are dialing or texting a number behind a permission request, opening or closing H5
 * container pages, and showing date, date-time and time pickers. Each bridged method casts its
 * first argument to a JSONObject and, where a result arrives later, reports it through the
 * CompletionHandler's complete with JSON built by createJsonObject or createErrorJsonObject. The
 * inherited activity field, set once by the constructor, is the shared state every method uses for
 * dialogs, permissions and navigation.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.IntentUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.timepick.DatePickDialog;
import com.jaldevo.lib.base.view.timepick.OnSureLisener;
import com.jaldevo.lib.base.view.timepick.bean.DateType;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtilJsApi extends JsApi {
    /**
     * Stores the host activity in the inherited field; every bridged method dereferences it, so it
     * must not be null.
     */
    public DeviceUtilJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * 拨打电话
     *
     * @param arg0
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void callPhone(final Object arg0, final CompletionHandler completionHandler) throws JSONException {
        //arg0{jsonObject: phone: String, hideAlert: "1" 隐藏提示}
        final JSONObject jsonObject = (JSONObject) arg0;
        // The argument must be a JSONObject or the cast above throws; without a phone key the
        // caller gets the device_basejsapi14 error at once and no permission request is made.
        if (jsonObject.has("phone")) {
            final String phone = jsonObject.getString("phone");
            boolean showAlert = true;
            if (jsonObject.has("hideAlert")) {
                // Only the exact string "1" hides the alert; any other value, or a missing
                // hideAlert key, leaves showAlert true.
                showAlert = !jsonObject.getString("hideAlert").equals("1");
            }
            // Copied into a final local because showAlert is reassigned above and so cannot be
            // captured by the anonymous Runnable directly.
            final boolean finalShowAlert = showAlert;
            // The permission request shows UI, so it is posted to the activity's main thread;
            // JavaScript interface methods are invoked on a WebView thread, not the main one.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    // Runs only once the permission is granted; the call intent is
                                    // built from the phone string captured from the argument.
                                    Intent intent = IntentUtils.getCallIntent(phone);
                                    activity.startActivity(intent);
                                }

                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String permissionName1, String permissionName2, String permissionName3) {
                                    // A denial reports the same device_basejsapi14 message as a
                                    // missing phone key, so the page cannot tell these two cases
                                    // apart from the message.
                                    String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14);
                                    JsonObject errorJsonObject = createErrorJsonObject(message);
                                    completionHandler.complete(errorJsonObject);
                                }
                            }, finalShowAlert, "5"
                    );
                }
            });

        } else {
            String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14);
            JsonObject errorJsonObject = createErrorJsonObject(message);
            completionHandler.complete(errorJsonObject);
            return;
        }

    }

    @JavascriptInterface
    public void closeAndOpenUrl(Object arg0, CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        JSONObject json = (JSONObject) arg0;
        // Both url and title are required, since getString would throw without them; appId is
        // optional and becomes an empty string when absent.
        if (json.has("url") && json.has("title")) {
            final String url = json.getString("url");
            final String title = json.getString("title");
            final String appId = json.has("appId") ? json.getString("appId") : "";

            // The anonymous ContainerApp only hands back the three captured values, giving
            // openPublicH5 the url, id and name it needs without a stored app record.
            ContainerApp containerApp = new ContainerApp() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public String getId() {
                    return appId;
                }

                @Override
                public String getName() {
                    return title;
                }
            };
            // The new page is opened before this activity is finished, so the H5 page takes the
            // place of the current one rather than being launched from a closed activity.
            ContainerUtil.openPublicH5(activity.getApplicationContext(), containerApp);

            activity.finish();
        } else {
            // Missing url or title reports device_basejsapi15, and neither opening nor finishing
            // happens.
            String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi15);
            JsonObject errorJsonObject = createErrorJsonObject(message);
            completionHandler.complete(errorJsonObject);
            return;
        }

    }

    /**
     * 关闭当前窗口
     *
     * @param arg0 参数(null)
     * @return {resultCode:0/1, resultMsg}
     */
    @JavascriptInterface
    public String closeWindow(Object arg0) {
        // The result is built before finish, and finish only schedules the close, so this method
        // still returns the JSON string synchronously to the page.
        JsonElement jsonObject = createJsonObject();
        activity.finish();
        return jsonObject.toString();
    }

    /**
     * 日期选择器
     *
     * @param arg0
     * @param completionHandler
     * @return {resultCode:0/1, resultMsg, datetime}
     */
    @JavascriptInterface
    public void datepicker(Object arg0, final CompletionHandler completionHandler) {
        final JsonObject jsonObject = createJsonObject();
        // The dialog opens preset to the current moment in year-month-day mode, with 30 passed to
        // setYearLimt and the display pattern below.
        DatePickDialog dialog = new DatePickDialog(activity);
        String title = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi16);
        dialog.setTitle(title);
        //设置类型
        dialog.setType(DateType.TYPE_YMD);
        //设置选中的时间
        dialog.setStartDate(new Date());
        //设置合法的年份
        dialog.setYearLimt(30);
        dialog.setMessageFormat("yyyy/MM/dd");
        //设置回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSure(Date date) {
                // The returned text is zero-padded in the default locale and time zone, so month 3
                // and day 9 end in 03/09.
                String patternStr = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
                String datetime = sdf.format(date);

                // The datetime property is added to the JSON created before the dialog opened, so
                // it sits alongside whatever base fields createJsonObject supplied.
                jsonObject.addProperty("datetime", datetime);
                completionHandler.complete(jsonObject);

            }
        });
        dialog.show();
    }

    /**
     * 日期时间选择器
     *
     * @param arg0
     * @param completionHandler
     * @return {resultCode:0/1, resultMsg, datetime}
     */
    @JavascriptInterface
    public void datetimepicker(Object arg0, final CompletionHandler completionHandler) {
        final JsonObject jsonObject = createJsonObject();
        // Same setup as datepicker, but the dialog picks year, month, day, hour and minute and
        // shows a different title resource.
        DatePickDialog dialog = new DatePickDialog(activity);
        String title = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi18);
        dialog.setTitle(title);
        //设置类型
        dialog.setType(DateType.TYPE_YMDHM);
        //设置选中的时间
        dialog.setStartDate(new Date());
        //设置合法的年份
        dialog.setYearLimt(30);
        dialog.setMessageFormat("yyyy/MM/dd HH:mm");
        //设置回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The returned pattern adds a seconds field to the displayed format, in 24-hour HH
                // form, so a pick of 2:05 PM reads 14:05 followed by the seconds of the picked
                // Date.
                String patternStr = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
                String datetime = sdf.format(date);

                jsonObject.addProperty("datetime", datetime);
                completionHandler.complete(jsonObject);

            }
        });
        dialog.show();
    }

    /**
     * 启动H5形态的应用(公共类型应用)
     *
     * @param arg0
     * @param completionHandler
     */
    @JavascriptInterface
    public void openUrl(Object arg0, CompletionHandler completionHandler) throws JSONException {
        //arg0: JSONObject: url,appId,title
        JSONObject jsonObjectArg = (JSONObject) arg0;
        // Validation and ContainerApp building match closeAndOpenUrl; the difference is that the
        // current activity stays open here.
        if (jsonObjectArg.has("url") && jsonObjectArg.has("title")) {
            final String url = jsonObjectArg.getString("url");
            final String title = jsonObjectArg.getString("title");
            final String appId = jsonObjectArg.has("appId") ? jsonObjectArg.getString("appId") : "";

            ContainerApp containerApp = new ContainerApp() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public String getId() {
                    return appId;
                }

                @Override
                public String getName() {
                    return title;
                }
            };
            // The application context is passed, so the launch is not bound to this activity's
            // lifecycle.
            ContainerUtil.openPublicH5(activity.getApplicationContext(), containerApp);
        } else {
            String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi15);
            JsonObject errorJsonObject = createErrorJsonObject(message);
            completionHandler.complete(errorJsonObject);
            return;
        }
    }

    /**
     * @param arg0
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void sendMessage(Object arg0, final CompletionHandler completionHandler) throws JSONException {
        //arg0{jsonObject: phone: String}
        JsonObject jsonObject = createJsonObject();
        final JSONObject inputObject = (JSONObject) arg0;
        // Without a phone key the device_basejsapi14 error is returned immediately and nothing is
        // posted to the UI thread.
        if (inputObject.has("phone")) {
            final String phone = inputObject.getString("phone");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mirrors callPhone's permission flow, but the alert flag is fixed at false
                    // and the tag passed is "7" instead of "5".
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    // The SMS intent is prefilled with the captured number and an
                                    // empty message body.
                                    Intent intent = IntentUtils.getSendSmsIntent(phone,"");
                                    activity.startActivity(intent);
                                }

                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String permissionName1, String permissionName2, String permissionName3) {
                                    String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14);
                                    JsonObject errorJsonObject = createErrorJsonObject(message);
                                    completionHandler.complete(errorJsonObject);
                                }
                            }, false, "7"
                    );
                }
            });

        } else {
            String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14);
            JsonObject errorJsonObject = createErrorJsonObject(message);
            completionHandler.complete(errorJsonObject);
            return;
        }
    }

    /**
     * 时间选择器
     *
     * @param arg0
     * @param completionHandler
     * @return {resultCode:0/1, resultMsg, datetime}
     */
    @JavascriptInterface
    public void timepicker(Object arg0, final CompletionHandler completionHandler) {
        final JsonObject jsonObject = createJsonObject();

        // Same dialog setup as the date pickers, switched to hour-minute mode with its own title
        // resource.
        DatePickDialog dialog = new DatePickDialog(activity);
        String title = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi17);
        dialog.setTitle(title);
        //设置类型
        dialog.setType(DateType.TYPE_HM);
        //设置选中的时间
        dialog.setStartDate(new Date());
        //设置合法的年份
        dialog.setYearLimt(30);
        dialog.setMessageFormat("HH:mm");
        //设置回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSure(Date date) {
                // Only the time of day is returned, in 24-hour form, so 9:07 AM comes back as
                // 09:07 followed by the seconds of the picked Date.
                String patternStr = "HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
                String datetime = sdf.format(date);

                jsonObject.addProperty("datetime", datetime);
                completionHandler.complete(jsonObject);

            }
        });
        dialog.show();
    }

}

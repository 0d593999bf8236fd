/*
 * Exposes device actions to a web page as JavaScript-callable methods that run against the hosting
 * ContainerActivity: placing a call after a confirmation dialog, opening the SMS composer, opening
 * another H5 page (optionally closing the current one), picking a date, time or date-time, and
 * closing the page. Each handler-based method receives the page's arguments as an org.json
 * JSONObject and answers through the CompletionHandler, with createJsonObject for success and
 * createErrorJsonObject when a required key is absent. The call and SMS paths post their
 * permission checks to the UI thread, since WebView invokes JavascriptInterface methods on a
 * background thread. The picker methods complete their handler only from the dialog's confirm
 * listener.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.IntentUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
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
     * Stores the activity in the field inherited from JsApi; every method here uses it to show
     * dialogs, start activities or finish the page.
     */
    public DeviceUtilJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * 打电话
     *
     * @param object
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void callPhone(Object object, CompletionHandler handler) throws JSONException {
        JsonElement jsonObject = createJsonObject();
        final JSONObject json = (JSONObject) object;
        // Only the key's presence is checked, so a present but empty phone string still reaches
        // the dialog; a missing key answers with the device_basejsapi14 error instead.
        if (json.has("phone")) {
            String phone = json.getString("phone");
            // Permission checks and the dialog touch views, so they are posted to the UI thread
            // instead of running on the JavaScript bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The confirmation dialog is built only inside the granted callback, so
                    // nothing is shown unless PermissionMgr reports the call permission as
                    // granted.
                    PermissionMgr.checkCallPhonePermission(activity, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String Permission) {
                            PanterDialog panterDialog = new PanterDialog(activity);
                            panterDialog.setMessage(phone)
                                    .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.cancel))
                                    .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror69), new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog dialog) {
                                            // The call intent is started only from the positive
                                            // button, so the number is dialed only after the user
                                            // confirms.
                                            Intent intent = IntentUtils.getCallIntent(phone);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE)
                                    .isCancelable(false)
                                    .show();
                        }
                    });
                }
            });
            // Completes right after posting the UI work, before the permission result or the
            // user's choice, so success tells the page only that the request was accepted.
            handler.complete(createJsonObject());
        } else {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14)));
        }
    }

    /**
     * 发短信
     *
     * @param object
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void sendMessage(Object object, CompletionHandler handler) throws JSONException {
        JsonElement jsonObject = createJsonObject();
        final JSONObject json = (JSONObject) object;
        if (json.has("phone")) {
            final String phone = json.getString("phone");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.checkSMSPermission(activity, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String Permission) {
                            // The SMS composer opens with the given number and an empty body; the
                            // user writes and sends the message.
                            Intent intent = IntentUtils.getSendSmsIntent(phone, "");
                            activity.startActivity(intent);
                        }
                    });
                }
            });
            // As in callPhone, success is reported immediately and does not depend on the
            // permission outcome.
            handler.complete(createJsonObject());
        } else {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14)));
        }
    }

    /**
     * 关闭并且跳转连接
     *
     * @param object
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void closeAndOpenUrl(Object object, CompletionHandler handler) throws JSONException {
        JsonElement jsonObject = createJsonObject();
        JSONObject json = (JSONObject) object;
        // Both url and title are required; appId is optional and defaults to an empty string.
        if (!json.has("url") || !json.has("title")) {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi15)));
        } else {
            final String url = json.getString("url");
            final String title = json.getString("title");
            final String appId = json.has("appId") ? json.getString("appId") : "";
            // Wraps the captured url, appId and title in an anonymous ContainerApp, which is the
            // form ContainerUtil.openPublicH5 accepts.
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
            // Uses the application context so that the launch does not depend on the activity that
            // is finished on the next line.
            ContainerUtil.openPublicH5(activity.getApplicationContext(), containerApp);
            // Finishing after the launch makes the new page replace the current one rather than
            // stack on top of it.
            activity.finish();
        }
    }

    /**
     * 跳转连接
     *
     * @param object
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void openUrl(Object object, CompletionHandler handler) throws JSONException {
        JSONObject json = (JSONObject) object;
        if (!json.has("url") || !json.has("title")) {
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi15)));
        } else {
            final String url = json.getString("url");
            final String title = json.getString("title");
            final String appId = json.has("appId") ? json.getString("appId") : "";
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
            ContainerUtil.openPublicH5(activity.getApplicationContext(), containerApp);
            // Unlike closeAndOpenUrl, the current page stays open and success is reported after
            // the launch call.
            handler.complete(createJsonObject());
        }
    }

    /**
     * 日期选择
     *
     * @param obj
     * @param completionHandler
     */
    @JavascriptInterface
    public void datepicker(Object obj, final CompletionHandler completionHandler) {
        // The result object is created up front and captured by the confirm listener, which fills
        // in "datetime" only when the user confirms.
        final JsonObject result = createJsonObject();
        DatePickDialog dialog = new DatePickDialog(activity);
        dialog.setTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi16));
        dialog.setType(DateType.TYPE_YMD);
        dialog.setStartDate(new Date());
        dialog.setYearLimt(30);
        // The dialog shows the date as year/month/day, and onSure returns it in the same pattern.
        dialog.setMessageFormat("yyyy/MM/dd");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The yyyy/MM/dd pattern yields a four-digit year plus two-digit month and day,
                // joined by slashes.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                String datetime = simpleDateFormat.format(date);
                result.addProperty("datetime", datetime);
                completionHandler.complete(result);
            }
        });
        dialog.show();
    }

    /**
     * 时间选择
     *
     * @param timepicker
     * @param completionHandler
     */
    @JavascriptInterface
    public void timepicker(Object timepicker, final CompletionHandler completionHandler) {
        // Same flow as datepicker, but with an hour-minute picker type.
        final JsonObject result = createJsonObject();
        DatePickDialog dialog = new DatePickDialog(activity);
        dialog.setTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi17));
        dialog.setType(DateType.TYPE_HM);
        dialog.setStartDate(new Date());
        dialog.setYearLimt(30);
        dialog.setMessageFormat("HH:mm");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The dialog displays HH:mm, but the returned string adds seconds taken from the
                // confirmed Date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                String datetime = simpleDateFormat.format(date);
                result.addProperty("datetime", datetime);
                completionHandler.complete(result);
            }
        });
        dialog.show();
    }

    /**
     * Combined date and time picker; it follows the same confirm-then-complete flow as datepicker
     * and timepicker.
     */
    @JavascriptInterface
    public void datetimepicker(Object object, final CompletionHandler completionHandler) {
        final JsonObject result = createJsonObject();
        DatePickDialog dialog = new DatePickDialog(activity);
        dialog.setTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi18));
        dialog.setType(DateType.TYPE_YMDHM);
        dialog.setStartDate(new Date());
        dialog.setYearLimt(30);
        dialog.setMessageFormat("yyyy/MM/dd HH:mm");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Returns the date and the time with seconds, joined by a space, although the
                // dialog itself shows minutes only.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String datetime = simpleDateFormat.format(date);
                result.addProperty("datetime", datetime);
                completionHandler.complete(result);
            }
        });
        dialog.show();
    }

    /**
     * 关闭web
     *
     * @param object
     * @return
     */
    @JavascriptInterface
    public String closeWindow(Object object) {
        // Synchronous variant: the empty success object is returned to JavaScript as a string
        // instead of passing through a CompletionHandler.
        JsonElement result = createJsonObject();
        activity.finish();
        return result.toString();
    }
}

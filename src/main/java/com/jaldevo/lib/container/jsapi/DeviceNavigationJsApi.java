/*
 * Implements the JavaScript bridge calls that a web page hosted in a ContainerActivity uses to
 * drive its native chrome: title, back and close buttons, right-hand menu and text button, status
 * bar, segmented tabs, page finishing, map routing and jumps to other screens. Each call casts its
 * first argument to a JSONObject, reads optional keys, changes views or flags on the shared
 * activity (usually through runOnUiThread) and replies once through the CompletionHandler with
 * either createJsonObject or createErrorJsonObject. Several calls store state that the activity
 * reads later, such as isBindBackBtn with callbackName, rightCallbackNames with isOneMenu and
 * isCancelSonIcon, and callbackNameRight. Most replies are sent right after the UI work is posted,
 * so a success reply does not mean the view has already changed.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.scheme.SchemeRouter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js API - 导航相关
 * setTitle setBackColor setBgColor closeButton status（设置状态栏） popVC removeMenu setMenu bindBackBtn unbindBackBtn jumpVC
 */

public class DeviceNavigationJsApi extends JsApi {
    /**
     * File URL of the default home app's index.html under the H5 download folder; getUrl in jumpVC
     * appends a hash route to it for apps whose type is "third".
     */
    private String defaultUrl = "file://" + H5UpdateHelper.DOWNLOAD_H5_FILE_PATH
            + "/ZQT_Home/ZQT_Home/index.html";

    /**
     * Every bridge method reads and writes views and flags on this inherited activity field, so it
     * must be set before the page makes any call.
     */
    public DeviceNavigationJsApi(ContainerActivity activity) {
        super.activity = activity;
    }

    /**
     * 绑定返回键
     */
    @JavascriptInterface
    public void bindBackBtn(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        // The bridge passes a JSONObject here; any other type would fail the cast with a
        // ClassCastException before a reply is sent.
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();
        String callback = "";
        Boolean hasCallback = false;
        // Binding needs a non-empty "callback"; a missing key and an empty string both fall
        // through to the error reply below.
        if (params.has("callback")) {
            callback = params.getString("callback");
            if (callback.isEmpty() == false) {
                hasCallback = true;
            }
        }
        // Only this branch changes shared state: isBindBackBtn together with callbackName lets the
        // activity send back presses to that JS function until unbindBackBtn clears the flag.
        if (hasCallback) {
            activity.isBindBackBtn = true;
            activity.callbackName = callback;
            completionHandler.complete(json);
        } else {
            // 未设置 callback 字段
            json = createErrorJsonObject(activity.getResources().getString(R.string.device_basejsapi8));
            completionHandler.complete(json);
        }
    }

    /**
     * getPackageInfo throws when the package is not installed; the exception is caught and logged,
     * so a null result maps to false and any lookup failure reads as "not installed".
     */
    public boolean checkMapAppsIsExist(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * JS API - 自定义关闭按钮 (先仅仅考虑图片按钮)
     * 设置关闭按钮事件
     *
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void closeButton(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();
        // optBoolean gives false and optString gives "" when the key is missing, so a call with no
        // params shows the close button with the default icon.
        boolean hidden = params.optBoolean("hidden");
        String icon = params.optString("icon");
        // Pages without a close button still get a success reply, so callers cannot tell the call
        // was ignored.
        if (activity.ivClose == null) {
            completionHandler.complete(json);
            return;
        }

        // This runnable is posted first, so the icon (or the default close image when icon is
        // empty) is in place before either tint runnable below runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.ivClose.setVisibility(hidden ? View.GONE : View.VISIBLE);
                CommonUtils.setImageByUrl(activity, activity.ivClose, icon, R.mipmap.ic_close_black);
            }
        });

        // Tinting applies only to the default icon; when a custom icon URL is given, no tint is
        // applied and the reply is sent at the end.
        if (TextUtils.isEmpty(icon)) {
            if (!params.has("defaultIconColor")) {
                // Without "defaultIconColor" the icon is tinted with the activity's closeColor;
                // any failure, for example a missing drawable, is caught and logged.
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        try {
                            Drawable drawable = DrawableCompat.wrap(activity.ivClose.getDrawable());
                            drawable.setTint(activity.closeColor);
                            activity.ivClose.setImageDrawable(drawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                String color = params.getString("defaultIconColor");
                // Only the leading "#" is checked here; the visibility and icon runnable posted
                // above still runs even when this error reply is returned.
                if (!color.startsWith("#")) {
                    json = createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36));
                    completionHandler.complete(json);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        try {
                            Drawable drawable = DrawableCompat.wrap(activity.ivClose.getDrawable());
                            // A value such as "#12" passes the prefix check but makes
                            // Color.parseColor throw; the catch keeps the untinted icon and the
                            // caller has already been told it succeeded.
                            drawable.setTint(Color.parseColor(color));
                            activity.ivClose.setImageDrawable(drawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returns here so the shared completion at the end of the method is not called a
                // second time for this branch.
                completionHandler.complete(json);
                return;
            }
        }
        completionHandler.complete(json);
    }

    /**
     * 隐藏HX
     * 隐藏头部 ">" 与 "<" 之间的半角英文的竖线
     * 当不做特殊添加的时候 默认的是显示
     * 只有当添加 property为1的时候才是隐藏
     *
     * @param paramsObject      参数
     * @param completionHandler 回调
     */
    @JavascriptInterface
    public void hiddenHX(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // Without the divider view there is nothing to toggle, so the call replies with success
        // and does nothing.
        if (activity.common_single_line == null) {
            completionHandler.complete(json);
            return;
        }
        JSONObject params = (JSONObject) paramsObject;
        String property = "0";
        if (params.has("hidden")) {
            property = params.getString("hidden");
        }
        // getString turns a numeric 1 into "1", so {"hidden":1} and {"hidden":"1"} both hide the
        // divider, while {"hidden":true} gives "true" and leaves it visible.
        final int visibility = TextUtils.equals(property, "1") ? View.GONE : View.VISIBLE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.common_single_line.setVisibility(visibility);
            }
        });

        completionHandler.complete(json);
    }

    /**
     * 隐藏导航栏
     * 当不做特殊添加的时候 默认的是显示
     * 只有当添加 property为1的时候才是隐藏
     *
     * @param paramsObject      参数
     * @param completionHandler 回调
     */
    @JavascriptInterface
    public void hiddenNAVI(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();

        String property = "0";
        if (params.has("hidden")) {
            property = params.getString("hidden");
        }
        // Uses the same "1"-only rule as hiddenHX, but the target is the parent of the divider, so
        // the whole bar that holds it is shown or hidden.
        final int visibility = TextUtils.equals(property, "1") ? View.GONE : View.VISIBLE;
        // Without the divider there is no parent to reach, so the bar is left as it is while
        // success is still reported.
        if (activity.common_single_line != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((View) activity.common_single_line.getParent()).setVisibility(visibility);
                }
            });
        }
        completionHandler.complete(json);
    }

    /**
     * JSAPI 跳转原生页面
     * {"ISJumpTab":"yes"} 时跳转到首页的底部导航
     *
     * @param paramsObject
     * @param completionHandler
     */
    @JavascriptInterface
    public void jumpVC(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();
        // With ISJumpTab set to "yes" the raw params are posted on the event bus under
        // id_jump_home_tab, and whoever subscribes handles the tab switch; nothing below runs.
        if (params.has("ISJumpTab") && TextUtils.equals(params.getString("ISJumpTab"), "yes")) {
            EventBusHelper.post(R.id.id_jump_home_tab, paramsObject);
            completionHandler.complete(json);
            return;
        }
        Intent intent = new Intent();
        String androidClassName;
        // JumpAndroidName chooses the route: the H5 container, the per-package app screen, the
        // settings screen, the contact screen, or any other class name given as written.
        if (params.has("JumpAndroidName")) {
            androidClassName = params.optString("JumpAndroidName");
            // The reply is sent before any routing, so a class that cannot be found or a bad
            // router URL is shown to the user only as a toast and never reaches the JS caller.
            completionHandler.complete(json);
            // Any name containing "ContainerH5V1Activity" opens a web container through
            // ContainerUtil instead of starting that class directly.
            if (androidClassName.contains("ContainerH5V1Activity")) {
                final Map maps = new HashMap();

                // Only the keys url, title, app, appId and type are copied from ParamsDic; other
                // keys are dropped. ParamsDic that is not valid JSON throws JSONException after
                // the reply has gone out.
                if (params.has("ParamsDic")) {
                    String ParamsDic = params.optString("ParamsDic");
                    JSONObject objectDic = new JSONObject(ParamsDic);
                    Iterator<String> keys = objectDic.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (TextUtils.equals(key, "url")) {
                            maps.put("url", objectDic.optString(key));
                        }
                        if (TextUtils.equals("title", key)) {
                            maps.put("title", objectDic.optString(key));
                        }
                        if (TextUtils.equals("app", key)) {
                            maps.put("app", objectDic.optString(key));
                        }
                        if (TextUtils.equals("appId", key)) {
                            maps.put("appId", objectDic.optString(key));
                        }
                        if (TextUtils.equals("type", key)) {
                            maps.put("type", objectDic.optString(key));
                        }
                    }
                    // Each of the five keys defaults to "" once ParamsDic is present; without
                    // ParamsDic the map stays empty and the getters below get null from maps.get.
                    if (!maps.containsKey("url")) {
                        maps.put("url", "");
                    }
                    if (!maps.containsKey("app")) {
                        maps.put("app", "");
                    }
                    if (!maps.containsKey("title")) {
                        maps.put("title", "");
                    }
                    if (!maps.containsKey("appId")) {
                        maps.put("appId", "");
                    }
                    if (!maps.containsKey("type")) {
                        maps.put("type", "");
                    }
                }

                // This anonymous ContainerApp computes its values on demand from maps, so getUrl
                // runs its rewriting each time the container asks for the URL.
                ContainerApp containerApp = new ContainerApp() {
                    @Override
                    public String getId() {
                        return (String) maps.get("appId");
                    }

                    @Override
                    public String getUrl() {
                        // Absolute http or https URLs skip the local-path rewriting and only go
                        // through the phone substitution further down.
                        String url = maps.containsKey("url") ? (String) maps.get("url") : "";
                        String type = (String) maps.get("type");
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            String app;
                            // The app folder comes from a non-empty "app"; otherwise from url when
                            // url has the app-folder prefix (url is then cleared); otherwise from
                            // the default home app.
                            if (maps.containsKey("app") && !TextUtils.isEmpty((CharSequence) maps.get("app"))) {
                                app = (String) maps.get("app");
                            } else if (!TextUtils.isEmpty(url) && url.startsWith("ZQT_")) {
                                app = url;
                                url = "";
                            } else {
                                app = "ZQT_Home";
                            }
                            String downloadH5LocalAddress;
                            // In the bridge test package, when BRIDGE_TEST_2 is set, pages load
                            // from that address, e.g. url "#/a" becomes BRIDGE_TEST_2 +
                            // "/index.html#/a".
                            if (activity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp") && !TextUtils.isEmpty(H5UpdateHelper.BRIDGE_TEST_2)) {
                                downloadH5LocalAddress = H5UpdateHelper.BRIDGE_TEST_2;
                                url = downloadH5LocalAddress + "/index.html" + url;
                            } else {
                                // A url that still has the app-folder prefix (possible only when
                                // "app" was also given) is left as it is and isClickURL is not
                                // set.
                                if (url.startsWith("ZQT_")) {
                                    //ZQT_RYZX 无效, 实际 ZQT_RYZX/RYZX/index.html
                                } else {
                                    downloadH5LocalAddress = H5UpdateHelper.DOWNLOAD_H5_FILE_PATH;
                                    url = "file://" + downloadH5LocalAddress + "/" + app + "/" + app + "/index.html" + url;
                                    BaseConstants.isClickURL = true;
                                }
                            }
                            //第三方应用的Url出来
                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("third")) {
                                url = defaultUrl + "#/home/three/" + app.substring(app.lastIndexOf("/") + 1);
                            }
                        }
                        // Only in apps whose package has this prefix, a url containing
                        // "user_phone=${phone}" gets the placeholder replaced by the current
                        // user's phone; without a user, details or phone the placeholder stays.
                        if (AppDistSPManager.getDefaultCxt().getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd")) {
                            if (!StringUtils.isEmpty(url)) {
                                if (url.contains("user_phone=${phone}") && CurrentUser.getCurrentUser() != null && CurrentUser.getCurrentUser().getUserDetails() != null) {
                                    UserDetails userDetails = CurrentUser.getCurrentUser().getUserDetails();
                                    if (userDetails.getPhone() != null) {
                                        url = url.replace("${phone}", userDetails.getPhone());
                                    }
                                }
                            }
                        }
                        return url;
                    }

                    @Override
                    public String getName() {
                        // A missing or empty title becomes "" so the container never receives null
                        // as its name.
                        String title = (String) maps.get("title");
                        if (TextUtils.isEmpty(title)) {
                            return "";
                        }
                        return title;
                    }
                };
                // The event is logged under the given app or, when "app" is missing or empty,
                // under the default home app, paired with the raw url from ParamsDic rather than
                // the rewritten one.
                String eventAppId;
                if (maps.containsKey("app") && !TextUtils.isEmpty((CharSequence) maps.get("app"))) {
                    eventAppId = (String) maps.get("app");
                } else {
                    eventAppId = "ZQT_Home";
                }
                // Logging happens before opening, so it is recorded even if the container then
                // fails to open.
                UploadEvent.Companion.uploadEvent((String) maps.get("url"), eventAppId);
                ContainerUtil.openPublicH5(activity, containerApp);
                return;
            } else if (androidClassName.contains("AppActivity")) {
                if (activity.getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp") || activity.getPackageName().contains("com.jaldevo.zqt.gov.parkapp")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.xswghapp")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.huanke")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.jbnew")
                        || activity.getPackageName().contains("com.jaldevo.zqt.gov.stoneapp")) {
                    androidClassName = "com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity";
                } else if (activity.getPackageName().startsWith("com.jaldevo.zqt.gov.jiangsu")) {
                    androidClassName = "com.jaldevo.zqt.gov.jiangsu.ui.app.AppActivity";
                } else if (activity.getPackageName().contains("com.jaldevo.zqtcompany.yx")) {
                    androidClassName = "com.jaldevo.zqtcompany.ui.app.AppActivity";
                } else if (activity.getPackageName().startsWith("com.jaldevo.zqtcompany") || activity.getPackageName().contains("com.jaldevo.zqtparkcompany")
                        || activity.getPackageName().contains("com.jaldevo.zqt.company.jbnew")
                        || activity.getPackageName().contains("com.jaldevo.zhihuitaocicompany")) {
                    // This group of packages has no app screen to start; it routes a router URL
                    // that selects tab 2 and returns without the resolve check.
                    String urlTag = "zqtrouter://router:80/TabViewController?JumpTabNum=2";
                    SchemeRouter.dealScheme(activity, urlTag);
                    return;
                } else {
                    // Any package that matches no prefix is assumed to have its app screen at
                    // <package>.ui.app.AppActivity.
                    androidClassName = activity.getPackageName() + ".ui.app.AppActivity";
                }
                intent.setClassName(activity, androidClassName);
                // 查询是否有这个 Activity
                List<ResolveInfo> listInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                // queryIntentActivities is used as a check that the class exists in this package;
                // without it startActivity would throw ActivityNotFoundException for an unknown
                // class.
                if (listInfos != null && listInfos.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(R.string.device_storagejsapi_keyerror17);
                }
                return;
            } else if (androidClassName.contains("PerSetting")) {
                LogUtils.e("@@@@" + activity.getPackageName());
                // Only the two company package prefixes have settings screens; every other app
                // gets an empty class name, which then goes through the same resolve check.
                if (activity.getPackageName().startsWith("com.jaldevo.zqtcompany") || activity.getPackageName().startsWith("com.jaldevo.zqtparkcompany")) {
                    // IS_MASTER_ADMIN equal to "1" opens the company info screen; any other stored
                    // value opens the personal info screen.
                    String value = AppSPManager.getValue(String.class, "IS_MASTER_ADMIN");
                    if (value.equals("1")) {
                        androidClassName = "com.jaldevo.zqtcompany.ui.setting.cominfo.CompanyInfoActivity";
                    } else {
                        androidClassName = "com.jaldevo.zqtcompany.ui.setting.pinfo.PerInfoActivity";
                    }
                } else {
                    androidClassName = "";
                }
                intent.setClassName(activity, androidClassName);
                // 查询是否有这个 Activity
                List<ResolveInfo> listInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (listInfos != null && listInfos.size() > 0) {
                    // With backReload "true" the screen starts with request code 9911 so the
                    // activity receives a result when it closes; otherwise it starts normally.
                    if (params.has("backReload") && TextUtils.equals(params.getString("backReload"), "true")) {
                        activity.startActivityForResult(intent, 9911);
                    } else {
                        activity.startActivity(intent);
                    }
                } else {
                    ToastUtil.showCenterToast(R.string.device_storagejsapi_keyerror17);
                }
                return;
            } else if (androidClassName.equals("GovernContactActivity")) {
                intent.setClassName(activity, "com.jaldevo.contact.company.government.GovernContactActivity");
                // 查询是否有这个 Activity
                List<ResolveInfo> listInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (listInfos != null && listInfos.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(R.string.device_storagejsapi_keyerror17);
                }
                return;
            } else {
                // Any other name is used as a full class name inside this app's package, with
                // ParamsDic values added as extras below.
                intent.setClassName(activity, androidClassName);
            }
            if (params.has("ParamsDic")) {
                // 这里虽得到的参数是一个json对象, 但是是当做一个简单的键值对结构处理的
                String stringParamsDic = params.getString("ParamsDic");
                // getString coerces each value to text, so numbers arrive as strings and nested
                // objects as their JSON text, all as String extras.
                JSONObject jsonParamsDic = new JSONObject(stringParamsDic);
                Iterator<String> keys = jsonParamsDic.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonParamsDic.getString(key);
                    intent.putExtra(key, value);
                }
            }

            // For an OpenRouter class nothing is started directly; the "url" extra from ParamsDic
            // must begin with the router scheme and is handed to SchemeRouter, otherwise a toast
            // is shown.
            if (androidClassName.contains("OpenRouter")) {
                String urlTag = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(urlTag) && urlTag.startsWith("zqtrouter")) {
                    SchemeRouter.dealScheme(activity, urlTag);
                } else {
                    ToastUtil.showCenterToast(R.string.device_storagejsapi_keyerror18);
                }
            } else {
                // 查询是否有这个 Activity
                List<ResolveInfo> listInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                // As in the branches above, only a class that resolves is started; otherwise a
                // toast is shown.
                if (listInfos != null && listInfos.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(R.string.device_storagejsapi_keyerror17);
                }
            }
        } else {
            // Without JumpAndroidName and without the tab jump, no navigation happens and the
            // caller gets an error reply.
            json = createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror19));
            completionHandler.complete(json);
        }
    }

    @JavascriptInterface
    public void openMap(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        // Opens a driving route to the given point in the map app that checkMapAppsIsExist looks
        // for, or shows a dialog when that app is missing.
        Log.i("WebView", "OpenMap");
        JsonObject json = createJsonObject();
        JSONObject params = (JSONObject) paramsObject;

        // Missing coordinates stay 0 and a missing name stays "", so a call with no params still
        // opens a route to latitude 0, longitude 0.
        double dlat = 0;
        double dlon = 0;
        String dname = "";
        if (params.has("dlat")) {
            dlat = params.getDouble("dlat");
        }
        if (params.has("dlon")) {
            dlon = params.getDouble("dlon");
        }
        if (params.has("dname")) {
            dname = params.getString("dname");
        }

        // These effectively final copies exist because the anonymous Runnable can only capture
        // variables that are not reassigned.
        double finalDlat = dlat;
        double finalDlon = dlon;
        String finalDname = dname;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The package check runs on the UI thread, right before deciding between starting
                // the intent and showing the dialog.
                if (checkMapAppsIsExist(activity, "com.autonavi.minimap")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.autonavi.minimap");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The app name, start label and destination name are URI-encoded, so spaces or
                    // non-ASCII text in dname do not break the query; coordinates use Java's
                    // default double formatting.
                    intent.setData(Uri.parse("androidamap://route?"
                            + "sourceApplication=" + Uri.encode(activity.getString(R.string.app_name))
                            + "&sname=" + Uri.encode(activity.getString(R.string.device_basejsapi12))
                            + "&dlat=" + finalDlat
                            + "&dlon=" + finalDlon
                            + "&dname=" + Uri.encode(finalDname)
                            + "&dev=0&m=0&t=1"));

                    //启动该页面即可
                    ActivityUtils.startActivity(intent);
                } else {
                    //PanterDialog不可取消
                    new PanterDialog(activity)
                            .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips))
                            .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips1))
                            .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() {
                                @Override
                                public void onDialogButtonClicked(PanterDialog dialog) {
                                    Uri uri = Uri.parse("http://www.autonavi.com/");
                                    ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    dialog.dismiss();
                                }
                            })
                            .withAnimation(Animation.SLIDE)
                            .isCancelable(false)
                            .show();
                }
            }
        });
        // The reply is sent as soon as the UI work is posted, before the map opens or the dialog
        // is shown.
        completionHandler.complete(json);
    }

    /**
     * Overload without a completion handler, for bridge calls that expect no reply; the routing
     * and dialog logic match the two-argument version.
     */
    @JavascriptInterface
    public void openMap(Object paramsObject) throws JSONException {
        Log.i("WebView", "OpenMap");
        createJsonObject();
        JSONObject params = (JSONObject) paramsObject;

        double dlat = 0;
        double dlon = 0;
        String dname = "";
        if (params.has("dlat")) {
            dlat = params.getDouble("dlat");
        }
        if (params.has("dlon")) {
            dlon = params.getDouble("dlon");
        }
        if (params.has("dname")) {
            dname = params.getString("dname");
        }

        double finalDlat = dlat;
        double finalDlon = dlon;
        String finalDname = dname;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkMapAppsIsExist(activity, "com.autonavi.minimap")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.autonavi.minimap");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("androidamap://route?"
                            + "sourceApplication=" + Uri.encode(activity.getString(R.string.app_name))
                            + "&sname=" + Uri.encode(activity.getString(R.string.device_basejsapi12))
                            + "&dlat=" + finalDlat
                            + "&dlon=" + finalDlon
                            + "&dname=" + Uri.encode(finalDname)
                            + "&dev=0&m=0&t=1"));

                    //启动该页面即可
                    ActivityUtils.startActivity(intent);
                } else {
                    //PanterDialog不可取消
                    new PanterDialog(activity)
                            .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips))
                            .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips1))
                            .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() {
                                @Override
                                public void onDialogButtonClicked(PanterDialog dialog) {
                                    Uri uri = Uri.parse("http://www.autonavi.com/");
                                    ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    dialog.dismiss();
                                }
                            })
                            .withAnimation(Animation.SLIDE)
                            .isCancelable(false)
                            .show();
                }
            }
        });
    }

    /**
     * 作用 控制Native Activity的跳转
     *
     * @param paramsObject
     * @param completionHandler
     * @throws JSONException
     */
    @JavascriptInterface
    public void popVC(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();
        // Only "popVC" equal to "1" (or a numeric 1) finishes the activity; any other value or a
        // missing key leaves the page open while success is still reported.
        String property = "0";
        if (params.has("popVC")) {
            property = params.getString("popVC");
        }
        final boolean finish = TextUtils.equals(property, "1");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish runs on the UI thread, after the reply has been sent.
                if (finish) {
                    activity.finish();
                }
            }
        });
        completionHandler.complete(json);
    }

    /**
     * 移除右边图片按钮
     * 作用 removeMenu去移除导航右边图标
     */
    @JavascriptInterface
    public void removeMenu(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // With no right image view the call does nothing and reports success.
        if (activity.rightImageView == null) {
            completionHandler.complete(json);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the image is cleared; the view stays visible and rightCallbackNames set by
                // setMenu is not reset.
                activity.rightImageView.setImageDrawable(null);
                activity.rightImageView.setVisibility(View.VISIBLE);
            }
        });

        completionHandler.complete(json);
    }

    /**
     * 移除右边文字按钮
     * 作用 removeRightWZ
     */
    @JavascriptInterface
    public void removeRightWz(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        // Without the right text view the call does nothing; tvNum is used below without a null
        // check, so the two are expected to exist together.
        JsonObject json = createJsonObject();
        if (activity.tvRight == null) {
            completionHandler.complete(json);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing callbackNameRight together with the text and badge reverses everything
                // setRightWZ sets, except text color and size.
                activity.callbackNameRight = "";
                activity.tvNum.setText("");
                activity.tvNum.setVisibility(View.GONE);
                activity.tvRight.setText("");
                activity.tvRight.setVisibility(View.GONE);
            }
        });

        completionHandler.complete(json);
    }

    /**
     * Shows an icon in the right image view from either a base64 data string or a URL; empty or
     * null input does nothing.
     */
    public void sendImage(String imgAddress) {
        if (!StringUtils.isEmpty(imgAddress)) {
            // A string is taken as inline data when it contains "base64" and a comma with text
            // after it; only the part after the first comma is decoded, e.g.
            // "data:image/png;base64,<payload>" gives "<payload>".
            if (imgAddress.contains("base64") && imgAddress.contains(",") && imgAddress.split(",").length > 1) {
                Bitmap bitmap = null;
                try {
                    byte[] bitmapArray;
                    bitmapArray = Base64.decode(imgAddress.split(",")[1], Base64.DEFAULT);
                    // A decode failure is caught and leaves bitmap null, so setImageBitmap(null)
                    // below clears the icon and still makes the view visible.
                    bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap finalBitmap = bitmap;
                // The new thread does nothing but post back to the UI thread, so the view update
                // always happens on the UI thread whichever thread calls this.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.rightImageView.setImageBitmap(finalBitmap);
                                activity.rightImageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Glide is not started for a destroyed activity; in that case the
                                // view is left unchanged.
                                if (!activity.isDestroyed()) {
                                    GlideUrl glideUrl = new GlideUrl(imgAddress, new LazyHeaders.Builder()
                                            .build());
                                    RequestOptions requestOptions = new RequestOptions();
                                    // The more-icon serves both as placeholder while loading and
                                    // as the image when the URL fails, so a bad URL still shows a
                                    // tappable icon.
                                    requestOptions.error(R.mipmap.ic_right_more_black);//错误图
                                    requestOptions.placeholder(R.mipmap.ic_right_more_black);//占位图

                                    Glide.with(activity)
                                            .load(glideUrl)
                                            .apply(requestOptions)
                                            .into(activity.rightImageView);
                                    activity.rightImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 设置后退按钮的颜色
     *
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void setBackColor(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // Without a toolbar there is no back icon to tint, so the call reports success and does
        // nothing.
        if (activity.toolbar == null) {
            completionHandler.complete(json);
            return;
        }
        JSONObject params = (JSONObject) paramsObject;
        if (params.has("color")) {
            String color = params.getString("color");
            // Requires a leading "#"; the rest is checked only inside the UI runnable, where a
            // parse error is caught and the icon keeps its color.
            if (!color.startsWith("#")) {
                json = createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36));
                completionHandler.complete(json);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    // 当如果是如果手动点击返回的话，那么render会重新走设置返回键颜色的方法。此时，return
                    if (activity.isClickBack) {
                        return;
                    }
                    try {
                        // Tints the current navigation icon in place; the catch also covers a
                        // toolbar that has no navigation icon.
                        Drawable drawable = DrawableCompat.wrap(activity.toolbar.getNavigationIcon());
                        drawable.setTint(Color.parseColor(color));
                        activity.toolbar.setNavigationIcon(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            completionHandler.complete(json);
        } else {
            // Without "color" the icon is reset to the activity's backColor, subject to the same
            // isClickBack skip.
            activity.runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    // 当如果是如果手动点击返回的话，那么render会重新走设置返回键颜色的方法。此时，return
                    if (activity.isClickBack) {
                        return;
                    }
                    try {
                        Drawable drawable = DrawableCompat.wrap(activity.toolbar.getNavigationIcon());
                        drawable.setTint(activity.backColor);
                        activity.toolbar.setNavigationIcon(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // This branch still tints the icon but replies with an error object carrying an empty
            // message, unlike the colored branch.
            json = createErrorJsonObject("");
            completionHandler.complete(json);
        }
    }

    /**
     * 设置顶部背景色 可通过多次设置，修改背景色
     */
    @JavascriptInterface
    public void setBgColor(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // Without a toolbar the call reports success and sets nothing.
        if (activity.toolbar == null) {
            completionHandler.complete(json);
            return;
        }
        JSONObject params = (JSONObject) paramsObject;
        if (params.has("color")) {
            String color = params.getString("color");
            // Only the presence of "#" is checked, so "red#" passes here.
            if (!color.contains("#")) {
                json = createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36));
                completionHandler.complete(json);
                return;
            }
            // Parsing happens on the calling thread and outside any try, so "#12" or "red#" throws
            // IllegalArgumentException out of the method and no reply is sent.
            final int bgColor = Color.parseColor(color);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbar.setBackgroundColor(bgColor);
                }
            });
            completionHandler.complete(json);
        } else {
            // A missing "color" key gives an error reply and leaves the background unchanged.
            json = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi11));
            completionHandler.complete(json);
        }
    }

    /**
     * JS - 设置右边按钮事件, (考虑到逻辑的简化，比如解耦等 ，当添加右边按钮已经设置地址后，搞成如下写法)
     * Note: 设置右边按钮事件
     *
     * @param params            json参数
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void setMenu(Object params, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        JSONObject paramSetMenu = (JSONObject) params;
        // Without a "menus" array nothing changes and an error reply is sent; with one, the right
        // image view must exist or the call does nothing.
        if (paramSetMenu.has("menus")) {
            // null to return
            if (activity.rightImageView == null) {
                completionHandler.complete(json);
                return;
            }

            // Both flags take exact "yes" only; they are stored on the activity before validation,
            // so they change even when the single-item error below is returned.
            boolean isPullMenu = TextUtils.equals(paramSetMenu.optString("ISPullMenu"), "yes");
            boolean isCancelSonIcon = TextUtils.equals(paramSetMenu.optString("ISCancelSonIcon"), "yes");
            String parentIcon = paramSetMenu.optString("parentIcon");

            activity.isCancelSonIcon = isCancelSonIcon;
            activity.isOneMenu = isPullMenu;
            JSONArray array = paramSetMenu.getJSONArray("menus");
            ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
            // Entries with a missing or empty "callback" are dropped, e.g. three menus of which
            // two have callbacks give a list of two; getJSONArray throws if "menus" is not an
            // array.
            for (int i = 0; i < array.length(); i++) {
                JSONObject toolbarParams = array.getJSONObject(i);
                //添加callback为空则删除
                if (toolbarParams.has("callback") && !StringUtils.isEmpty(toolbarParams.getString("callback") + "")) {
                    jsonObjectList.add(toolbarParams);
                }
            }

            String icon1 = "";
            if (isPullMenu) {
                // Icon priority: parentIcon first, then the icon of a single remaining entry,
                // otherwise the default more-icon for zero or several entries.
                if (!TextUtils.isEmpty(parentIcon)) {
                    //如果有父图标，只显示父图标
                    icon1 = parentIcon;
                    sendImage(icon1);
                } else if (jsonObjectList.size() == 1) {
                    //如果没有父图标，并且只存在一个子菜单，那么显示该子菜单
                    JSONObject item = jsonObjectList.get(0);
                    // When both keys are present "icon" wins because it is read second; an empty
                    // value leaves the view as it was.
                    if (item.has("icon") || item.has("androidIcon")) {
                        if (item.has("androidIcon")) {
                            icon1 = item.getString("androidIcon");
                        }
                        if (item.has("icon")) {
                            icon1 = item.getString("icon");
                        }
                        if (!StringUtils.isEmpty(icon1)) {
                            sendImage(icon1);
                        }

                    } else {
                        // A single entry with neither icon key returns an error before
                        // rightCallbackNames is set, so the previous menu callbacks stay active.
                        json = createErrorJsonObject(this.activity.getResources().getString(R.string.device_basejsapi9));
                        completionHandler.complete(json);
                        return;
                    }
                } else {
                    //如果没有父图标，并且不存在一个子菜单，那么显示默认的图标
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The default icon is used for zero remaining entries too, so the icon
                            // is shown while rightCallbackNames may be empty.
                            activity.rightImageView.setImageResource(BaseConstants.IC_RIGHT_MORE);
                            activity.rightImageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The filtered list replaces the activity's menu callbacks; the activity reads it
                // together with isOneMenu when the icon is tapped.
                activity.rightCallbackNames = jsonObjectList;
                completionHandler.complete(json);
            } else {
                // The non-pull branch picks the icon by the same rules; the only difference is the
                // false isOneMenu stored above.
                if (!TextUtils.isEmpty(parentIcon)) {
                    icon1 = parentIcon;
                    sendImage(icon1);
                } else if (jsonObjectList.size() == 1) {
                    JSONObject item = jsonObjectList.get(0);
                    if (item.has("icon") || item.has("androidIcon")) {
                        if (item.has("androidIcon")) {
                            icon1 = item.getString("androidIcon");
                        }
                        if (item.has("icon")) {
                            icon1 = item.getString("icon");
                        }
                        if (!StringUtils.isEmpty(icon1)) {
                            sendImage(icon1);
                        }
                    } else {
                        json = createErrorJsonObject(this.activity.getResources().getString(R.string.device_basejsapi9));
                        completionHandler.complete(json);
                        return;
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.rightImageView.setImageResource(BaseConstants.IC_RIGHT_MORE);
                            activity.rightImageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                activity.rightCallbackNames = jsonObjectList;
                completionHandler.complete(json);
            }
        } else {
            // A call without "menus" is rejected and leaves the current icon and callbacks in
            // place.
            json = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi10));
            completionHandler.complete(json);
        }
    }

    /**
     * 设置右边文字按钮
     *
     * @param paramsObject      json object
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void setRightWZ(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // Without the right text view the call does nothing; the badge view tvNum is used in the
        // runnable without its own check.
        if (activity.tvRight == null) {
            completionHandler.complete(json);
            return;
        }
        final JSONObject args = (JSONObject) paramsObject;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Defaults when keys are missing: the colorBlackText resource for text color,
                    // 16sp for size, and an empty callback name.
                    int color1 = activity.getResources().getColor(R.color.colorBlackText);
                    //设置文字颜色
                    if (args.has("color")) {
                        color1 = Color.parseColor(args.getString("color"));
                    }
                    activity.tvRight.setTextColor(color1);
                    //设置文字大小
                    float size;
                    if (args.has("fontSize")) {
                        size = Float.valueOf(args.getString("fontSize"));
                    } else {
                        size = 16;
                    }
                    activity.tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    //设置回调
                    activity.callbackNameRight = args.has("callback") ? args.getString("callback") : "";
                    //红点可以不要，设置name的时候，要考虑到有红点的情况
                    int redNum;
                    // A missing redNum means no badge; a non-numeric value throws JSONException,
                    // which the catch logs after color, size and callback have already been
                    // applied.
                    if (args.has("redNum")) {
                        redNum = args.getInt("redNum");
                    } else {
                        redNum = 0;
                    }
                    activity.tvNum.setVisibility(redNum > 0 ? View.VISIBLE : View.GONE);
                    // Example: redNum 5 shows "5" and appends two spaces to the title so the badge
                    // does not cover it; redNum 120 shows "99+"; 0 or less hides the badge.
                    activity.tvNum.setText(redNum > 99 ? "99+" : (redNum + ""));
                    //设置文字
                    activity.tvRight.setText(
                            args.has("title") ? args.getString("title") + (redNum > 0 ? "  " : "") : "");
                    activity.tvRight.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        completionHandler.complete(json);
    }

    /**
     * 设置三个的按钮
     * {"items":["应用","工具","服务"],"ISHideTypeCustom":{"type":"100","types":["101","102","103"]}}
     * 下可用
     * {"items":["服务","应用"],"ISHideTypeCustom":{"type":"100","types":["101","102","103"]}}
     *
     * @param paramsObject      paramsObject
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void setSegmentedControl(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        JSONObject param = (JSONObject) paramsObject;
        // Without "items" nothing changes and success is still reported.
        if (param.has("items")) {
            JSONArray items = param.optJSONArray("items");
            // The first item goes to the left label and the second to the right label; any further
            // items are ignored and each label is set only if its view exists.
            if (items.length() > 0 && activity.tvThreeApptypel != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.tvThreeApptypel.setText(items.getString(0));
                            activity.tvThreeApptypel.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // With one item only the left label is shown; the right label keeps its earlier text
            // and visibility.
            if (items.length() > 1 && activity.tvThreeApptyper != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.tvThreeApptyper.setText(items.getString(1));
                            activity.tvThreeApptyper.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        completionHandler.complete(json);
    }

    /**
     * 设置中间按钮
     *
     * @param paramsObject      paramsObject
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void setTitle(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JSONObject params = (JSONObject) paramsObject;
        JsonObject json = createJsonObject();
        // A title is required; without a title view the call does nothing, and without a "title"
        // key it returns an error.
        if (params.has("title")) {
            if (activity.toolbarTitleTextView == null) {
                completionHandler.complete(json);
                return;
            }
            String title = params.getString("title");
            String color = "";
            float size = 0;
            if (params.has("color")) {
                color = params.getString("color");
                // A color lacking "#" rejects the whole call, title included; a color that has "#"
                // but does not parse is only logged later and the title is still set.
                if (!color.contains("#")) {
                    json = createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36));
                    completionHandler.complete(json);
                    return;
                }
            }

            // An unparseable fontSize is logged and leaves size at 0, which the runnable reads as
            // "keep the current size".
            if (params.has("fontSize")) {
                try {
                    size = Float.valueOf(params.getString("fontSize"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String finalColor = color;
            float finalSize = size;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toolbarTitleTextView.setText(title);
                    if (!StringUtils.isEmpty(finalColor)) {
                        try {
                            int color2 = Color.parseColor(finalColor);
                            activity.toolbarTitleTextView.setTextColor(color2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only positive sizes are applied, in sp, so "0" or a negative value keeps the
                    // current size.
                    if (finalSize > 0) {
                        activity.toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
                    }
                }
            });
            completionHandler.complete(json);
        } else {
            json = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror37));
            completionHandler.complete(json);
        }
    }

    /**
     * JS API - 状态栏 ( Android版 和 iOS 格式不一样 考虑 Android to Android 的形式，这里使用原生 Android 能力 PS：包括 Eyes 本身也有逻辑 )
     * 设置状态栏
     *
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void status(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // With no toolbar the status bar is always set to white, whatever color was requested.
        if (activity.toolbar == null) {
            // 如果 Toolbar为空 表示没有顶部导航栏 那么状态栏的颜色和背景一致
            Eyes.setStatusBarColor(activity, activity.getResources().getColor(R.color.white));
            completionHandler.complete(json);
            return;
        }

        JSONObject params = (JSONObject) paramsObject;
        if (params.has("color")) {
            String color = params.getString("color");
            // Only the presence of "#" is checked; Color.parseColor below runs outside any try, so
            // an unparseable value throws out of the method and no reply is sent.
            if (!color.contains("#")) {
                json = createErrorJsonObject(this.activity.getResources().getString(R.string.device_storagejsapi_keyerror36));
                completionHandler.complete(json);
                return;
            }
            View statusBarView = CommonUtils.getStatusBarView(this.activity);
            // Values starting with "#00" make the status bar translucent instead of being painted;
            // any value with that prefix, including six-digit ones such as "#00FF00", takes this
            // branch.
            if (statusBarView != null) {
                //透明色处理
                if (!StringUtils.isEmpty(color) && color.startsWith("#00")) {
                    Eyes.translucentStatusBar(this.activity, true);
                } else {
                    statusBarView.setBackgroundColor(Color.parseColor(color));
                }
            } else {
                // When no status bar view can be found, the requested color is ignored and the bar
                // is set to white.
                Eyes.setStatusBarColor(activity, activity.getResources().getColor(R.color.white));
            }
            completionHandler.complete(json);
        } else {
            json = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi11));
            completionHandler.complete(json);
        }
    }

    /**
     * JS API - 解除绑定 返回键
     * Note: 解除绑定 返回键
     *
     * @param completionHandler completionHandler
     */
    @JavascriptInterface
    public void unbindBackBtn(Object paramsObject, CompletionHandler completionHandler) throws JSONException {
        JsonObject json = createJsonObject();
        // Only the flag is cleared; callbackName keeps its last value, which matters only once
        // bindBackBtn sets the flag again with a new name.
        activity.isBindBackBtn = false;
        completionHandler.complete(json);
    }
}

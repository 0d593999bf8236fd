/*
 * Lets a web page hosted in a ContainerActivity drive that activity's navigation bar and open
 * other screens. Each bridge method casts its data argument to a JSONObject and reads optional
 * keys. It then either changes the activity's toolbar views and stored fields or starts another
 * screen, a router scheme or an external map app. View changes are posted with runOnUiThread
 * because WebView bridge calls run on a background thread. As a result, the CompletionHandler is
 * usually completed before the posted work runs, with createJsonObject() on success or
 * createErrorJsonObject(message) on bad input.
 */
package com.jaldevo.lib.container.jsapiDist;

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
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.event.UploadEventDist;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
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
 * The activity field used by every method is inherited from JsApi and is set only by the
 * constructor, so every bridge call assumes one live ContainerActivity.
 */
public class DeviceNavigationJsApi extends JsApi {


    /**
     * Local file URL of the downloaded home bundle's index page under DOWNLOAD_H5_FILE_PATH.
     * jumpVC appends a hash route to it when the requested type is third.
     */
    private String defaultUrl="file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/ZQT_Home" + "/ZQT_Home/index.html";

    /**
     * Stores the host activity; no method checks it for null, so a null activity fails on the
     * first bridge call.
     */
    public DeviceNavigationJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Registers the name of a JS function on the activity for back-button handling. A non-empty
     * callback sets isBindBackBtn and callbackName and succeeds. A missing or empty callback
     * leaves both untouched and reports an error.
     */
    @JavascriptInterface
    public void bindBackBtn(Object data, final CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        // The bridge must deliver a JSONObject here; any other payload type throws
        // ClassCastException before a result is sent.
        JSONObject jsonBack = (JSONObject) data;
        String callback = "";
        Boolean hasCallback=false;
        if (jsonBack.has("callback")) {
            callback = jsonBack.getString("callback");
            // An empty string counts the same as a missing key, so {"callback":""} produces the
            // error result.
            hasCallback = callback.isEmpty() ? false : true;
        }

        if (hasCallback) {
            activity.isBindBackBtn = true;
            activity.callbackName=callback;
            handler.complete(jsonObject);
            } else {
            handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_basejsapi8)));
        }
    }








    /**
     * PackageManager.getPackageInfo throws NameNotFoundException for a package that is not
     * installed. Any exception is folded into false, so the result is true only when the package
     * info was found.
     */
    public boolean  checkMapAppsIsExist(Context context, String pkag) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkag, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }












    /**
     * Shows or hides the close icon, optionally swaps its image, and tints the default image.
     * hidden defaults to false through optBoolean, so a missing key shows the icon; icon defaults
     * to the empty string through optString.
     */
    @JavascriptInterface
    public void closeButton(Object data, CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonObj = (JSONObject) data;
        boolean hidden = jsonObj.optBoolean("hidden");//isdefault is true,not show;false show it,default is false.
        String imgUrl= jsonObj.optString("icon");//icon图标，自定义关闭图标
        // Pages without a close view get a success result and no changes.
        if(activity.ivClose==null){
            handler.complete(jsonObject);
            return;
        }
        activity.ivClose.setVisibility(hidden?View.GONE:View.VISIBLE);

        // The icon URL and the ic_close_black resource are both handed to
        // CommonUtils.setImageByUrl, which decides what is displayed.
        CommonUtils.setImageByUrl(activity,activity.ivClose, imgUrl, R.mipmap.ic_close_black);

        // Tinting runs only when no custom icon URL was given, so a page-supplied image is never
        // recolored.
        if(TextUtils.isEmpty(imgUrl)){
            if (jsonObj.has("defaultIconColor")) {
                final String colorstr = jsonObj.getString("defaultIconColor");
                // Only a leading '#' is checked here; when it is missing, the error is reported
                // after the visibility and image changes above have already been applied.
                if(!colorstr.startsWith("#")){
                    handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36)));
                    return;
                }
                // The tint is posted to the UI thread. A value Color.parseColor rejects, such as
                // "#zz", throws inside the try and leaves the icon untinted.
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        try {
                            Drawable wrappedDrawable = DrawableCompat.wrap(activity.ivClose.getDrawable());
                            wrappedDrawable.setTint(Color.parseColor(colorstr));
                            activity.ivClose.setImageDrawable(wrappedDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returns here so the handler is not completed a second time by the final line.
                handler.complete(jsonObject);
                return;
            }else{
                // Without defaultIconColor, the default icon is tinted with the activity's
                // closeColor.
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        try {
                            Drawable wrappedDrawable = DrawableCompat.wrap(activity.ivClose.getDrawable());
                            wrappedDrawable.setTint(activity.closeColor);
                            activity.ivClose.setImageDrawable(wrappedDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Reached after the hidden or custom-icon paths and after the closeColor tint has been
        // posted.
        handler.complete(jsonObject);
    }

    /**
     * Toggles the single divider line under the toolbar. Only the string "1" hides it; a missing
     * key defaults to "0".
     */
    @JavascriptInterface
    public void hiddenHX(Object data, final CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        // No divider view means nothing to toggle, and the call still succeeds.
        if(activity.common_single_line==null){
            handler.complete(jsonObject);
            return;
        }
        JSONObject jsonBack = (JSONObject) data;
        String hidden="0";
        if(jsonBack.has("hidden")) {
            hidden = jsonBack.getString("hidden");
        }
        // For example, hidden "1" gives GONE, while "0", "true" or a missing key all give VISIBLE.
        int visibility= TextUtils.equals(hidden,"1")? View.GONE:View.VISIBLE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.common_single_line.setVisibility(visibility);
            }
        });
        handler.complete(jsonObject);
    }
    /**
     * Uses the same "1"-hides rule as hiddenHX, but applies it to the parent view of the divider
     * line, so the whole container holding the divider is shown or hidden.
     */
    @JavascriptInterface
    public void hiddenNAVI(Object data, final CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        String hidden="0";
        if(jsonBack.has("hidden")) {
            hidden = jsonBack.getString("hidden");
        }
        int visibility= TextUtils.equals(hidden,"1")? View.GONE:View.VISIBLE;
        // The parent is reached through common_single_line, so without that view nothing changes,
        // though the call still reports success.
        if(activity.common_single_line!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((View)activity.common_single_line.getParent()).setVisibility(visibility);
                }
            });
        }
        handler.complete(jsonObject);
    }


    /**
     * Opens a destination chosen from the request. A tab jump goes through the event bus;
     * otherwise JumpAndroidName selects, in this order, an H5 container page, an AppActivity
     * chosen by package family, a settings screen, a fixed contact screen, a router scheme, or any
     * named activity class. A missing JumpAndroidName is the only error result; a screen that
     * cannot be found gets a toast but still succeeds.
     */
    @JavascriptInterface
    public void jumpVC(Object data, final CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        // ISJumpTab "yes" posts the whole request object under id_jump_home_tab and returns before
        // JumpAndroidName is read.
        if(jsonBack.has("ISJumpTab")&& TextUtils.equals(jsonBack.getString("ISJumpTab"),"yes")){
            EventBusHelper.post(R.id.id_jump_home_tab,data);
            handler.complete(jsonObject);
            return;
        }
        String JumpAndroidName="";
        Intent intent = new Intent();
        if (jsonBack.has("JumpAndroidName")) {
            JumpAndroidName = jsonBack.optString("JumpAndroidName");
            // Matching uses contains, and this test runs first, so any name containing
            // ContainerH5V1Activity is handled here even if it also contains a later keyword.
            if (JumpAndroidName.contains("ContainerH5V1Activity")) {
                final Map params = new HashMap<String, String>();
                // ParamsDic is read as a string and parsed again as JSON. A value that is not
                // valid JSON text throws JSONException out of the method without completing the
                // handler.
                if (jsonBack.has("ParamsDic")) {
                    String paramsDicStr = jsonBack.optString("ParamsDic");
                    JSONObject paramsDic = new JSONObject(paramsDicStr);
                    // Only url, title, app, appId and type are copied; every other key in
                    // ParamsDic is ignored.
                    Iterator<String> keys = paramsDic.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (TextUtils.equals(key, "url")) {
                            params.put("url", paramsDic.optString(key));
                        }
                        if (TextUtils.equals("title", key)) {
                            params.put("title", paramsDic.optString(key));

                        }
                        if (TextUtils.equals("app", key)) {
                            params.put("app", paramsDic.optString(key));

                        }
                        if (TextUtils.equals("appId", key)) {
                            params.put("appId", paramsDic.optString(key));
                        }
                        if (TextUtils.equals("type", key)) {
                            params.put("type", paramsDic.optString(key));
                        }
                    }
                    // Missing keys are filled with empty strings so the getters below see ""
                    // rather than null. This only happens when ParamsDic was present; without it
                    // params stays empty.
                    if (!params.containsKey("url")) {
                        params.put("url", "");
                    }


                    if (!params.containsKey("app")) {
                        params.put("app", "");
                    }
                    if (!params.containsKey("title")) {
                        params.put("title", "");
                    }
                    if (!params.containsKey("appId")) {
                        params.put("appId", "");
                    }
                    if (!params.containsKey("type")) {
                        params.put("type", "");
                    }
                }

                // Anonymous ContainerApp that reads params when its getters are called, so the URL
                // is rebuilt on each getUrl call rather than captured once.
                ContainerApp app = new ContainerApp() {
                    @Override
                    public String getId() {

                        // Returns the copied appId, or null when the request had no ParamsDic at
                        // all.
                        return (String) params.get("appId");
                    }

                    @Override
                    public String getName() {
                        // A null or empty title becomes the empty string.
                        String name = (String) params.get("title");
                        name = (TextUtils.isEmpty(name) ? "" : name);
                        return name;

                    }

                    @Override
                    public String getUrl() {

                        // A missing url becomes the empty string, so the startsWith checks below
                        // never see null.
                        String pageUrl = params.get("url") == null ? "" : (String) params.get("url");
                        String urlType = (String) params.get("type");
                        // Absolute http and https URLs skip the local-file rewrite, though the
                        // phone placeholder step below still applies to them.
                        if (!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://")) {
                            // The bundle name comes from a non-empty app value. Otherwise a url
                            // starting with ZQT_ is taken as the bundle name and the url is
                            // cleared. Otherwise the bundle is "dist".
                            String app = "dist";
                            if (params.containsKey("app") && !TextUtils.isEmpty((String) params.get("app"))) {
                                app = (String) params.get("app");
                            } else if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("ZQT_")) {
                                app = pageUrl;
                                pageUrl = "";
                            }
                            String subName="index.html";
                            // In the bridge test package with BRIDGE_TEST_2 set, the page is
                            // served from that base instead. For example, base B and url "#/x"
                            // give "B/index.html#/x".
                            if (activity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp") && !TextUtils.isEmpty(H5UpdateHelperDist.BRIDGE_TEST_2)) {
                                pageUrl = H5UpdateHelperDist.BRIDGE_TEST_2 + "/"+subName + pageUrl;

                            } else if (!pageUrl.startsWith("ZQT_")) {
                                pageUrl = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + app + "/" + app +"/"+subName  + pageUrl;
                                BaseConstants.isClickURL = true;
                            }

                            // Type "third", compared case-insensitively, replaces the page with a
                            // route inside the home bundle, using the part of app after its last
                            // slash. For example, app "x/ZQT_B" gives defaultUrl +
                            // "#/home/three/ZQT_B".
                            if(!TextUtils.isEmpty(urlType)&&urlType.equalsIgnoreCase("third")){
                                pageUrl =defaultUrl + "#/home/three/"+app.substring(app.lastIndexOf("/")+1);
                            }

                        }

                        // 替换链接中的用户手机号占位符
                        String packageName = AppDistSPManager.getDefaultCxt().getPackageName();
                        // The substitution needs the package prefix, a non-empty URL containing
                        // user_phone=${phone}, a current user, user details and a non-null phone.
                        // Failing any of these leaves the placeholder in the URL.
                        if(packageName.startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd") && !StringUtils.isEmpty(pageUrl)
                                && pageUrl.contains("user_phone=${phone}") && CurrentUserDist.getCurrentUser() != null){
                            if(CurrentUserDist.getCurrentUser().getUserDetails() != null){
                                UserDetails userDetails = CurrentUserDist.getCurrentUser().getUserDetails();
                                if(userDetails.getPhone()!=null){
                                    pageUrl = pageUrl.replace("${phone}",userDetails.getPhone());
                                }
                            }
                        }
                        return pageUrl;

                    }
                };
                // The analytics app id uses the same explicit-app rule as getUrl but never takes a
                // ZQT_ url as the app, so such pages are reported under "dist".
                String eventAppId = "dist";
                if (params.containsKey("app") && !TextUtils.isEmpty((String) params.get("app"))) {
                    eventAppId = (String) params.get("app");
                }
                //app埋点
                UploadEventDist.Companion.uploadEvent((String) params.get("url"),eventAppId);

                // Opens the container page. The URL is computed from the ContainerApp when its
                // getUrl is called.
                ContainerUtilDist.openDefaultH5(activity, app);
            } else if (JumpAndroidName.contains("AppActivity")) {
                // The package-name checks below choose which AppActivity class to open, since the
                // class lives in a different package depending on the app variant.
                boolean isbasepack=activity.getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp");
                boolean isGD=activity.getPackageName().contains("com.jaldevo.zqt.gov.parkapp");
                boolean isxswgh=activity.getPackageName().contains("com.jaldevo.zqt.gov.xswghapp");
                boolean ishuanke=activity.getPackageName().contains("com.jaldevo.zqt.gov.huanke");
                boolean isjb=activity.getPackageName().contains("com.jaldevo.zqt.gov.jbnew");
                boolean isshiapp=activity.getPackageName().contains("com.jaldevo.zqt.gov.stoneapp");
                String className="";
                if(isbasepack||isGD||isshiapp||isxswgh||ishuanke||isjb){
                    className="com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity";
                }else if(activity.getPackageName().startsWith("com.jaldevo.zqt.gov.jiangsu")){
                    className="com.jaldevo.zqt.gov.jiangsu.ui.app.AppActivity";
                }else if(JumpAndroidName.contains("com.jaldevo.zqtcompany.yx")){
                    className="com.jaldevo.zqtcompany.ui.app.AppActivity";
                }else{
                    // 企业版跳转到首页对应的TAB
                    boolean isCompanyPackagName=
                            activity.getPackageName().startsWith("com.jaldevo.zqtcompany")                                          ||
                                    activity.getPackageName().contains("com.jaldevo.zqtparkcompany")                                ||
                                    activity.getPackageName().contains("com.jaldevo.zqt.company.jbnew")                                          ||
                                    activity.getPackageName().contains("com.jaldevo.zhihuitaocicompany");
                    // Company-edition packages have no separate AppActivity. They are routed to
                    // the tab screen through the router scheme with JumpTabNum=2, and the method
                    // returns here.
                    if(isCompanyPackagName){
                        String routScheme="zqtrouter://router:80/TabViewController?JumpTabNum=2";
                        SchemeRouter.dealScheme(activity,routScheme);
                        handler.complete(jsonObject);
                        return;
                    }else{
                        // Default case: assumes the running app declares ui.app.AppActivity under
                        // its own package name.
                        className=activity.getPackageName() + ".ui.app.AppActivity";
                    }
                }
                intent.setClassName(activity, className);
                // queryIntentActivities returns an empty list when the explicit class is not
                // declared. Checking it first shows a toast instead of letting startActivity throw
                // ActivityNotFoundException.
                List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (null != activities && activities.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
            }
            else if (JumpAndroidName.contains("PerSetting")) {
                // Logs the running package name at error level before the settings screen is
                // chosen.
                LogUtils.e("@@@@" + activity.getPackageName());

                String className="";
                //如果是管理员登陆则跳转 CompanyInfoActivity
                //先判定当前是企业版本， 再从SharedPreference 获取判定结构
                if(activity.getPackageName().startsWith("com.jaldevo.zqtcompany") ||
                        activity.getPackageName().startsWith("com.jaldevo.zqtparkcompany")){

                    // The IS_MASTER_ADMIN preference chooses between the company-info screen
                    // (value "1") and the personal-info screen (any other value).
                    if(AppDistSPManager.getValue(String.class,"IS_MASTER_ADMIN").equals("1")){
                        //跳转到管理员页面
                        className ="com.jaldevo.zqtcompany.ui.setting.cominfo.CompanyInfoActivity";

                    }else{
                        className ="com.jaldevo.zqtcompany.ui.setting.pinfo.PerInfoActivity";

                    }
                }else{
                    // Other packages keep an empty class name, so the lookup below decides between
                    // starting a screen and showing the toast.
                    className="";
                }

                intent.setClassName(activity, className);
                List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (null != activities && activities.size() > 0) {
                    // backReload "true" starts the screen for a result with request code 9911, so
                    // the activity's onActivityResult is called when the user returns.
                    if(jsonBack.has("backReload")&& TextUtils.equals(jsonBack.getString("backReload"),"true")){
                        activity.startActivityForResult(intent,9911);
                    }else {
                        activity.startActivity(intent);
                    }
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
            }else if(JumpAndroidName.equals("GovernContactActivity")){

                // Fixed screen from the contact module; the resolve check covers builds that do
                // not include that screen.
                intent.setClassName(activity,"com.jaldevo.contact.company.government.GovernContactActivity");
                List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (null != activities && activities.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
            } else {
                // Any other name is used directly as a fully qualified activity class in this
                // app's context.
                intent.setClassName(activity, JumpAndroidName);
                if (jsonBack.has("ParamsDic")) {
                    String paramsDicStr = jsonBack.getString("ParamsDic");
                    JSONObject params = new JSONObject(paramsDicStr);
                    Iterator<String> keys = params.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString coerces non-string values, so numbers and nested objects
                        // arrive as their text form. For example, {"id":5} becomes the extra
                        // id="5".
                        String Value = params.getString(key);

                        intent.putExtra(key, Value);
                    }
                }
                // OpenRouter is not launched as an activity. Its url extra is dispatched only when
                // it uses the zqtrouter scheme; anything else shows a toast. The method returns
                // here either way.
                if (JumpAndroidName.contains("OpenRouter")) {
                    String url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url) && url.startsWith("zqtrouter")) {
                        SchemeRouter.dealScheme(activity, url);
                    } else {
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror18);
                    }

                    handler.complete(jsonObject);
                    return;
                }

                List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (null != activities && activities.size() > 0) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                }
            }
            // Success is reported even when a toast said the target was missing.
            handler.complete(jsonObject);
        }else {
            handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror19)));
        }
    }
    /**
     * Opens a driving route to the given point in an external map app when its package is
     * installed; otherwise it shows a non-cancelable dialog whose positive button opens the app's
     * web page. dlat and dlon default to 0.0 and dname to the empty string. getDouble also accepts
     * numeric strings such as "31.2".
     */
    @JavascriptInterface
    public void openMap(Object data, final CompletionHandler handler) throws JSONException {
        Log.i("WebView", "OpenMap");
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        double dlat = 0.0;
        if (jsonBack.has("dlat")) {
            dlat = jsonBack.getDouble("dlat");
        }
        double dlon = 0.0;
        if (jsonBack.has("dlon")) {
            dlon = jsonBack.getDouble("dlon");
        }
        String dname = "";
        if (jsonBack.has("dname")) {
            dname = jsonBack.getString("dname");
        }
        final double finalDlat = dlat;
        final double finalDlon = dlon;
        final String finalDname = dname;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkMapAppsIsExist(activity,"com.autonavi.minimap")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.autonavi.minimap");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The route URI uses the app name as the source application and a string
                    // resource as the start name. dname is passed through Uri.encode so spaces or
                    // '&' in a place name do not break the query string.
                    intent.setData(Uri.parse("androidamap://" + "route?sourceApplication=" + activity.getResources().getString(R.string.app_name) + "&" + "sname=" + activity.getResources().getString(R.string.device_basejsapi12) + "&dlat=" + finalDlat + "&dlon=" + finalDlon + "&dname=" + Uri.encode(finalDname) + "&dev=0&m=0&t=1"));
                    ActivityUtils.startActivity(intent);
                }else{
                    // 未安装高德地图时提示前往官网
                    new PanterDialog(activity)
                            .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips))
                            .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips1))
                            .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() {
                                @Override
                                public void onDialogButtonClicked(PanterDialog dialog) {
                                    ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.autonavi.com/")));
                                    dialog.dismiss();
                                }

                            }).withAnimation(Animation.SLIDE) // 自定义动画
                            .isCancelable(false) // 点击外部是否取消
                            .show();
                }
            }
        });
        // Completes before the posted work runs, so success only means the request was parsed, not
        // that a map app opened.
        handler.complete(jsonObject);
    }
    /**
     * Overload for calls without a completion handler: it follows the same map-or-dialog flow and
     * reports nothing back.
     */
    @JavascriptInterface
    public void openMap(Object data) throws JSONException {
        Log.i("WebView", "OpenMap");
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        double dlat = 0.0;
        if (jsonBack.has("dlat")) {
            dlat = jsonBack.getDouble("dlat");
        }
        double dlon = 0.0;
        if (jsonBack.has("dlon")) {
            dlon = jsonBack.getDouble("dlon");
        }
        String dname = "";
        if (jsonBack.has("dname")) {
            dname = jsonBack.getString("dname");
        }
        final double finalDlat = dlat;
        final double finalDlon = dlon;
        final String finalDname = dname;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkMapAppsIsExist(activity,"com.autonavi.minimap")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.autonavi.minimap");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Unlike the handler overload, dname is concatenated into the URI without
                    // Uri.encode.
                    intent.setData(Uri.parse("androidamap://" + "route?sourceApplication=" + activity.getResources().getString(R.string.app_name) + "&" + "sname=" + activity.getResources().getString(R.string.device_basejsapi12) + "&dlat=" + finalDlat + "&dlon=" + finalDlon + "&dname=" + finalDname + "&dev=0&m=0&t=1"));
                    ActivityUtils.startActivity(intent);
                }else{
                    // 未安装高德地图时提示前往官网
                    new PanterDialog(activity)
                            .setMessage(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips))
                            .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips1))
                            .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() {
                                @Override
                                public void onDialogButtonClicked(PanterDialog dialog) {
                                    ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.autonavi.com/")));
                                    dialog.dismiss();
                                }

                            }).withAnimation(Animation.SLIDE) // 自定义动画
                            .isCancelable(false) // 点击外部是否取消
                            .show();
                }
            }
        });
    }
    /**
     * Closes the current page only when popVC is exactly "1"; other values or a missing key do
     * nothing, and success is reported in every case.
     */
    @JavascriptInterface
    public void popVC(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        String popVC="0";
        if(jsonBack.has("popVC")) {
            popVC = jsonBack.getString("popVC");
        }
        final boolean finish= TextUtils.equals(popVC,"1");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(finish){
                    activity.finish();
                }
            }
        });
        handler.complete(jsonObject);
    }
    /**
     * Clears and hides the right-hand menu icon. The menu list stored by setMenu in
     * rightCallbackNames is left unchanged.
     */
    @JavascriptInterface
    public void removeMenu(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        if(activity.rightImageView==null){
            handler.complete(jsonObject);
            return ;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.rightImageView.setImageDrawable(null);
                activity.rightImageView.setVisibility(View.GONE);
            }
        });
        handler.complete(jsonObject);
    }
    /**
     * Removes the right-hand text button and its badge, and clears callbackNameRight. Only tvRight
     * is checked for null before tvNum is also used.
     */
    @JavascriptInterface
    public void removeRightWz(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        if(activity.tvRight==null){
            handler.complete(jsonObject);
            return ;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.callbackNameRight="";
                activity.tvNum.setText("");
                activity.tvNum.setVisibility(View.GONE);
                activity.tvRight.setText("");
                activity.tvRight.setVisibility(View.GONE);
            }
        });
        handler.complete(jsonObject);
    }
    /**
     * Shows an image on the right-hand menu view. A data URL is decoded locally, and any other
     * non-empty string is loaded through Glide. Each path starts a thread whose only work is
     * posting to the UI thread. An empty or null address does nothing.
     */
    public void sendImage(final String imgAddress) {

        if(!StringUtils.isEmpty(imgAddress)){
        // For example, "data:image/png;base64,<payload>" contains both markers and splits into two
        // parts, so only the text after the first comma is decoded.
        if (imgAddress.contains("base64") &&imgAddress.contains(",")&&imgAddress.split(",").length>1)
            {


             // base64 图片
                 final Bitmap[] bitmap = {null};
                 // A decode failure is only printed, and BitmapFactory returns null for bytes it
                 // cannot read. In both cases a null bitmap is set, which clears the view while
                 // still making it visible.
                 try {
                     byte[] codes = Base64.decode(imgAddress.split(",")[1], Base64.DEFAULT);
                     bitmap[0] = BitmapFactory.decodeByteArray(codes, 0, codes.length);
                     }catch(Exception e){e.printStackTrace();
                     }
                 // Copied into a final local so the anonymous Runnable can capture the decoded
                 // bitmap.
                 final Bitmap finalBitmap = bitmap[0];
                 Thread thread = new Thread(new Runnable() {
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
        });
        thread.start();

        }else{
            Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Glide.with throws for a destroyed activity, so the load is skipped if
                        // the page closed before this ran.
                        if(!activity.isDestroyed()){
                            // The URL is wrapped in a GlideUrl with an empty header set.
                            GlideUrl glideUrl = new GlideUrl(imgAddress, new LazyHeaders.Builder()
                                    .build());
                            RequestOptions options = new RequestOptions();
                            // The same more-icon resource serves as placeholder and error image,
                            // so a failed URL still shows a usable menu button.
                            options.error(R.mipmap.ic_right_more_black); //异常时候显示的图片
                            options.placeholder(R.mipmap.ic_right_more_black);
                            Glide.with(activity).load(glideUrl).apply(options).into(activity.rightImageView);
                            activity.rightImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        thread.start();
        }}
    }
    /**
     * Tints the toolbar's back arrow. With a color that starts with '#', it uses that color and
     * succeeds; a color without '#' is an error. Without a color key, it tints with the activity's
     * backColor and then completes through createErrorJsonObject with an empty message.
     */
    @JavascriptInterface
    public void setBackColor(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        if(activity.toolbar==null){
            handler.complete(jsonObject);
            return ;
        }
        JSONObject jsonBack = (JSONObject) data;
        if(jsonBack.has("color")){
            final String color = jsonBack.getString("color");
            boolean iscolor=false;
            if(color.startsWith("#")){
                iscolor=true;
            }
            if(iscolor){
                activity.runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        // isClickBack is read when the posted task runs, not when the call
                        // arrives, so a back tap in between cancels the tint.
                        if(activity.isClickBack){
                            return;
                        }
                        // A missing navigation icon or a color Color.parseColor rejects is caught
                        // here and leaves the arrow unchanged.
                        try {
                            Drawable wrappedDrawable = DrawableCompat.wrap(activity.toolbar.getNavigationIcon());
                            wrappedDrawable.setTint(Color.parseColor(color));
                            activity.toolbar.setNavigationIcon(wrappedDrawable);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                handler.complete(jsonObject);
            }else{
                handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36)));
            }
        }else{
            activity.runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    if(activity.isClickBack){
                        return;
                    }
                    try {
                        Drawable wrappedDrawable = DrawableCompat.wrap(activity.toolbar.getNavigationIcon());
                        wrappedDrawable.setTint(activity.backColor);
                        activity.toolbar.setNavigationIcon(wrappedDrawable);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            handler.complete(createErrorJsonObject(""));
        }
    }
    /**
     * Sets the toolbar background. A missing toolbar is a silent success, a missing color key and
     * a color without '#' are errors. The check only requires '#' somewhere in the string, while
     * Color.parseColor expects a form such as #RRGGBB or #AARRGGBB.
     */
    @JavascriptInterface
    public void setBgColor(Object data, CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();

        if(activity.toolbar==null){
            handler.complete(jsonObject);
            return;
        }

        JSONObject jsonBack = (JSONObject) data;
        if(jsonBack.has("color")) {
            String color = jsonBack.getString("color");
            boolean iscolor=false;
            if (color.contains("#")) {
                iscolor=true;
            }
            if(iscolor) {
                activity.toolbar.setBackgroundColor(Color.parseColor(color));
                handler.complete(jsonObject);
            }else{
                handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36)));
            }
        }else{
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi11)));
        }
    }
    /**
     * Configures the right-hand menu from the menus array and stores the usable items in
     * activity.rightCallbackNames. ISPullMenu and ISCancelSonIcon are stored as flags when equal
     * to "yes". The isOneMenu and other branch below run the same steps, so the pull-menu choice
     * matters only through the activity.isOneMenu flag.
     */
    @JavascriptInterface
    public void setMenu(Object data, CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        // A missing menus key is an error; present but not an array throws JSONException from
        // getJSONArray.
        if(jsonBack.has("menus")) {
            if(activity.rightImageView==null){
                handler.complete(jsonObject);
                return;
            }
            boolean isOneMenu=false;
            String ISPullMenu = jsonBack.optString("ISPullMenu");
            isOneMenu=TextUtils.equals(ISPullMenu, "yes");
            boolean isCancelSonIcon=false;
            String ISCancelSonIcon = jsonBack.optString("ISCancelSonIcon");
            isCancelSonIcon=TextUtils.equals(ISCancelSonIcon, "yes");
            activity.isCancelSonIcon=isCancelSonIcon;
            activity.isOneMenu=isOneMenu;
            String parentIcon = jsonBack.optString("parentIcon");
            JSONArray menusArray = jsonBack.getJSONArray("menus");
            ArrayList<JSONObject> menuItems=new ArrayList<>();
            for (int i = 0; i < menusArray.length(); i++) {
                JSONObject obj = menusArray.getJSONObject(i);
                // Items without a callback key, or with an empty one, are dropped. For example,
                // three items with one blank callback leave two entries.
                if(obj.has("callback")){
                    if (StringUtils.isEmpty(String.valueOf(obj.getString("callback")))) {
                        continue;
                    }
                    menuItems.add(obj);
                }
            }
            //设置1个按钮的时候，取第一个子菜单
            String url = "";
            if(isOneMenu){
                // Icon choice: parentIcon wins. Otherwise exactly one item uses its own icon. Zero
                // or several items show the generic more icon.
                if(!TextUtils.isEmpty(parentIcon)){
                    sendImage(parentIcon);
                }else if(menuItems.size()==1){
                    JSONObject obj = menuItems.get(0);
                    // When both keys exist, icon is read last and overrides androidIcon. A lone
                    // item with neither key is an error and rightCallbackNames is not updated.
                    if (obj.has("icon")|| obj.has("androidIcon")) {
                        if(obj.has("androidIcon")){
                            url = obj.getString("androidIcon");
                        }
                        if(obj.has("icon")){
                            url = obj.getString("icon");
                        }
                        // An empty icon value leaves whatever image the view already shows.
                        if (!StringUtils.isEmpty(url)) {
                            sendImage(url);
                        }
                    }else{
                        //单按钮时没有icon的情况
                        handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_basejsapi9)));
                        return ;
                    }
                }else{
                    // Also reached when every item was dropped, which shows the more icon while an
                    // empty list is stored.
                    activity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                          activity.rightImageView.setImageResource(BaseConstants.IC_RIGHT_MORE);
                           activity.rightImageView.setVisibility(View.VISIBLE);
                       }
                   });
                }
                // Replaces any earlier list; the same ArrayList instance is handed to the
                // activity.
                activity.rightCallbackNames=menuItems;
                handler.complete(jsonObject);
            }else{


               // Same icon choice as the branch above.
               if(!TextUtils.isEmpty(parentIcon)){
                   sendImage(parentIcon);
               }else if(menuItems.size()==1){
                   // Same single-item icon rule: icon overrides androidIcon, and a lone item with
                   // neither key is an error.
                   JSONObject obj = menuItems.get(0);
                   if (obj.has("icon")|| obj.has("androidIcon")) {
                       if(obj.has("androidIcon")){
                           url = obj.getString("androidIcon");
                       }
                       if(obj.has("icon")){
                           url = obj.getString("icon");
                       }
                       if (!StringUtils.isEmpty(url)) {
                           sendImage(url);
                       }
                   }else{
                       //单按钮时没有icon的情况
                       handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_basejsapi9)));
                       return ;
                   }
               }else{
                   // Also reached when every item was dropped.
                   activity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           activity.rightImageView.setImageResource(BaseConstants.IC_RIGHT_MORE);
                           activity.rightImageView.setVisibility(View.VISIBLE);
                       }
                   });
               }
                // Replaces any earlier list with the same ArrayList instance.
                activity.rightCallbackNames=menuItems;
                handler.complete(jsonObject);
            }
        }else{
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi10)));
        }

    }
    /**
     * Shows a right-hand text button with an optional red count badge, and stores its callback
     * name in callbackNameRight. All parsing happens inside the posted task, so bad values never
     * reach the handler, which has already reported success.
     */
    @JavascriptInterface
    public void setRightWZ(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        if(activity.tvRight==null){
            handler.complete(jsonObject);
            return ;
        }
        final JSONObject args = (JSONObject) data;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as a color parseColor rejects or a non-numeric fontSize,
                // aborts the rest of this block, leaving later fields such as the title unchanged.
                try {
                    // "color":"#ff9900", //标题颜色
                    //							"fontSize":"16",//标题文字大小
                    //							"title":"取消"//标题
                    activity.tvRight.setTextColor(args.has("color")?Color.parseColor(args.getString("color")):activity.getResources().getColor( R.color.colorBlackText));
                    // Font size defaults to 16 sp and is parsed from a string, so "18" and 18 both
                    // work.
                    activity.tvRight.setTextSize( TypedValue.COMPLEX_UNIT_SP,args.has("fontSize")?Float.valueOf(args.getString("fontSize")):16);
                    activity.callbackNameRight=args.has("callback")?args.getString("callback"):"";
                    int redNum=0;
                    if(args.has("redNum")){
                        // getInt accepts numeric strings. Zero or a negative count hides the
                        // badge.
                        redNum=args.getInt("redNum");
                    }
                    activity.tvNum.setVisibility(redNum>0?View.VISIBLE:View.GONE);
                    // Counts above 99 are capped in the text. For example, 120 shows "99+" and 7
                    // shows "7".
                    String snum=redNum>99?"99+":(redNum+"");
                    activity.tvNum.setText(snum);
                    String title="";
                    // Two trailing spaces are added when the badge is shown. For example, title
                    // "Done" with redNum 3 displays "Done  ", and a missing title gives an empty
                    // button.
                    title=args.has("title")?(args.getString("title")+(redNum>0?"  ":"")):"";
                    activity.tvRight.setText(title);
                    activity.tvRight.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        handler.complete(jsonObject);
    }
    /**
     * Fills the two segment labels from the items array: index 0 goes to the left label and index
     * 1 to the right one. Further entries are ignored, and a missing view skips its label. Success
     * is reported whether or not items exists.
     */
    @JavascriptInterface
    public void setSegmentedControl(Object data, final CompletionHandler handler) throws JSONException {
        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        if(jsonBack.has("items")) {
            final JSONArray  items = jsonBack.optJSONArray("items");
            // Each label is set only when the array is long enough and its view exists, so one
            // entry shows only the left label.
            if(items.length()>0&&activity.tvThreeApptypel!=null){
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
            if(items.length()>1&&activity.tvThreeApptyper!=null){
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
        handler.complete(jsonObject);
    }
    /**
     * Sets the toolbar title with an optional color and size. title is required. A color, when
     * present, must contain '#'. A fontSize that does not parse is ignored.
     */
    @JavascriptInterface
    public void setTitle(Object data, CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        JSONObject jsonBack = (JSONObject) data;
        if(jsonBack.has("title")) {

            if(activity.toolbarTitleTextView==null){
                handler.complete(jsonObject);
                return;
            }
            final String title = jsonBack.getString("title");
            String color="";
            boolean iscolor=true;
            if (jsonBack.has("color")) {
                color = jsonBack.getString("color");
                if(!color.contains("#")){
                    iscolor=false;
                }
            }
            if(iscolor){
                // fontSize stays 0 when missing or unparsable, and 0 keeps the current text size.
                float fontSize=0;
                if (jsonBack.has("fontSize")) {
                    try {
                        fontSize = Float.valueOf(jsonBack.getString("fontSize"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                final String finalColor = color;
                final float finalFontSize = fontSize;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.toolbarTitleTextView.setText(title);
                        // An empty color keeps the current text color; a color parseColor rejects
                        // is caught after the title text has already been set.
                        if (!StringUtils.isEmpty(finalColor)) {
                            try {
                                activity.toolbarTitleTextView.setTextColor(Color.parseColor(finalColor));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (finalFontSize > 0){
                            activity.toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalFontSize);
                        }
                    }
                });
                handler.complete(jsonObject);
            }else{
                handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36)));
            }
        }else{
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror37)));
        }
    }
    /**
     * Colors the status bar. Without a toolbar, it forces white and succeeds. Otherwise a color
     * containing '#' is required, and a missing key or a color without '#' is an error.
     */
    @JavascriptInterface
    public void status(Object data, CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();


        if(activity.toolbar==null){
            Eyes.setStatusBarColor(activity, activity.getResources().getColor(R.color.white));
            handler.complete(jsonObject);
            return ;
        }
        JSONObject jsonBack = (JSONObject) data;
        if(jsonBack.has("color")) {
            String color = jsonBack.getString("color");
            boolean iscolor=false;
            if (color.contains("#")) {
                iscolor=true;
            }
            if(iscolor) {
            // When getStatusBarView finds no status-bar view, the bar falls back to white and the
            // call still succeeds.
            View statusBarView = CommonUtils.getStatusBarView(activity);
            if (statusBarView != null) {
                // A color beginning with "#00", such as "#00FFFFFF", makes the status bar
                // translucent instead of painting it.
                if (!StringUtils.isEmpty(color) && color.startsWith("#00")) {
                    Eyes.translucentStatusBar(activity, true);
                }else {
                    statusBarView.setBackgroundColor(Color.parseColor(color));
                }
            }else{
                Eyes.setStatusBarColor(activity, activity.getResources().getColor(R.color.white));
            }
                handler.complete(jsonObject);
            }else{
                handler.complete(createErrorJsonObject(activity.getResources().getString(R.string.device_storagejsapi_keyerror36)));
            }
        }else{
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi11)));
        }
    }
    /**
     * Turns off back-button interception; the data argument is ignored and the stored callbackName
     * is left as it was.
     */
    @JavascriptInterface
    public void unbindBackBtn(Object data, CompletionHandler handler) throws JSONException {

        final JsonObject jsonObject = createJsonObject();
        activity.isBindBackBtn = false;
        handler.complete(jsonObject);
    }
}

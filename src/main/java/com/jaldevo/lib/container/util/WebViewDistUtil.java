/*
 * Static helpers set up a JSWebView-based container. They register named JavaScript bridge objects
 * and install a WebViewClient that routes each navigation: office and PDF links are downloaded,
 * map-route and payment-scheme URLs are handed to other apps, and everything else loads in place.
 * They also install a WebChromeClient that handles location prompts, progress and new windows. A
 * deferred page jump spans several methods: webJump1 and webJump2 read a stored target, ask the
 * page through the "openPageUrl" JS handler to navigate after a delay, and record the target in a
 * static field. onPageFinished then calls checkPendingJump, which marks the target as opened once
 * a finished URL contains it.
 */
package com.jaldevo.lib.container.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.file.DownloadHelper;
import com.jaldevo.lib.container.jsapiDist.DJIJsApi;
import com.jaldevo.lib.container.jsapiDist.DeviceBaseConJsApi;
import com.jaldevo.lib.container.jsapiDist.DeviceBaseJsApi;
import com.jaldevo.lib.container.jsapiDist.DeviceNavigationJsApi;
import com.jaldevo.lib.container.jsapiDist.DeviceNotificationJsApi;
import com.jaldevo.lib.container.jsapiDist.DeviceUtilJsApi;
import com.jaldevo.lib.container.jsapiDist.RongYunApi;
import com.jaldevo.lib.container.jsapiDist.ServiceContactJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceFileJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceMediaJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceSaoysaoJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceShareJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceStorageJsApi;
import com.jaldevo.lib.container.jsapiDist.ServiceUseJsApi;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.x5jsapi.TaroDistJsApi;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the two pending-jump fields are shared by every WebView configured
 * through these methods.
 */
public class WebViewDistUtil {

    /**
     * Returns true only when the package manager returns a PackageInfo for the name. Any
     * exception, such as the lookup failing for an uninstalled package, is caught and printed,
     * leaving packageInfo null so the result is false.
     */
    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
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
     * Each bridge object is registered under a dotted namespace that page scripts use to reach it.
     * All of them share the same activity instance, and only the file API also receives the
     * WebView itself. Call this before the page needs the bridges; new windows created in
     * onCreateWindow do not get these objects registered here.
     */
    public static void initPublicJsApis(JSWebView webView, ContainerActivity activity) {
        webView.addJavascriptObject(new DeviceBaseJsApi(activity), "device.base");
        webView.addJavascriptObject(new DeviceBaseConJsApi(activity), "device.base.container");
        webView.addJavascriptObject(new DeviceNotificationJsApi(activity), "device.notification");
        webView.addJavascriptObject(new DeviceUtilJsApi(activity), "device.util");
        webView.addJavascriptObject(new DeviceNavigationJsApi(activity), "device.navigation");
        webView.addJavascriptObject(new ServiceMediaJsApi(activity), "service.media");
        webView.addJavascriptObject(new ServiceFileJsApi(activity, webView), "service.file");
        webView.addJavascriptObject(new ServiceStorageJsApi(activity), "service.storage");
        webView.addJavascriptObject(new ServiceSaoysaoJsApi(activity), "service.saoysao");
        webView.addJavascriptObject(new ServiceContactJsApi(activity), "service.contact");
        webView.addJavascriptObject(new ServiceShareJsApi(activity), "service.share");
        webView.addJavascriptObject(new ServiceUseJsApi(activity), "other.use");
        webView.addJavascriptObject(new DJIJsApi(activity), "dji.control");
        webView.addJavascriptObject(new RongYunApi(activity), "rongyun");
        webView.addJavascriptObject(new TaroDistJsApi(activity), "Taro");//taro相关
    }

    public static void initPrivateJsApis(JSWebView webView, ContainerActivity activity) {

    }

    /**
     * Target URI that webJump1 has asked the page to open. checkPendingJump clears it once a
     * finished page URL contains it.
     */
    private static String pendingAppUri;
    /**
     * Path that webJump2 has asked the page to open. It is cleared the same way as pendingAppUri,
     * through the "jc" keys.
     */
    private static String pendingJcPath;

    /**
     * Runs on every onPageFinished. When the finished URL contains a pending target, the "is open"
     * flag is stored as true and the stored URI is emptied, so later webJump calls skip it. The
     * pending field is then nulled so the match is handled once. A null URL or an empty pending
     * value changes nothing.
     */
    private static void checkPendingJump(String url) {
        if (url == null) {
            return;
        }
        if (!StringUtils.isEmpty(pendingAppUri) && url.contains(pendingAppUri)) {
            AppDistSPManager.saveValue("openAppUriIsopen", true);
            AppDistSPManager.saveValue("openAppUri", "");
            pendingAppUri = null;
        }
        if (!StringUtils.isEmpty(pendingJcPath) && url.contains(pendingJcPath)) {
            LogUtils.e("触发6" + pendingJcPath);
            LogUtils.e("触发7" + url);
            AppDistSPManager.saveValue("openjcAppUriIsopen", true);
            AppDistSPManager.saveValue("openjcAppUri", "");
            pendingJcPath = null;
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads test in the same order: document download, map
     * route, payment scheme, then in-place load. The first match wins. progressBar may be null,
     * and every use of it is guarded. The client captures webView, progressBar and activity, so
     * onCreateWindow can reuse this method for each new window.
     */
    public static void initWebViewClient(WebView webView, ProgressBar progressBar, Activity activity) {

        webView.setWebViewClient(new WebViewClient() {

            // This overload is the one that receives a WebResourceRequest, and it is why the
            // API-level annotation is present.
            @RequiresApi(api = VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //优化加载速度
                view.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染
                // Images are blocked and caching is disabled on every intercepted navigation.
                // Images are unblocked again only in onPageFinished once progress reaches 100.
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //设置缓存模式
                //优化加载速度
                if (!request.getUrl().toString().startsWith("https://efs") &&
                        (request.getUrl().toString().endsWith(".doc") ||
                                request.getUrl().toString().endsWith(".docx") ||
                                request.getUrl().toString().endsWith(".xls") ||
                                request.getUrl().toString().endsWith(".xlsx") ||
                                request.getUrl().toString().endsWith(".ppt") ||
                                request.getUrl().toString().endsWith(".pptx") ||
                                request.getUrl().toString().endsWith("pdf"))) {
                    String fileUrl = request.getUrl().toString();
                    String suffix = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
                    // After the download is started, control reaches the final return true, so the
                    // WebView does not navigate to the file itself.
                    DownloadHelper.download(activity,
                            request.getUrl().toString(),
                            activity.getResources().getString(R.string.webviewutil_attachmentFile) + suffix,
                            activity.getResources().getString(R.string.webviewutil_attachmentFile2),
                            "",
                            true,
                            null);
                } else if (!StringUtils.isEmpty(request.getUrl().toString()) &&
                        request.getUrl().toString().contains("androidamap://route")) {
                    // 高德的包名字串， 这里注意不需要加"taobao://"或"http://"
                    if (checkMapAppsIsExist(activity, "com.autonavi.minimap")) {
                        // The intent is bound to the checked package, so only that map app can
                        // receive the route URL; no chooser appears.
                        Intent goIntent = new Intent(Intent.ACTION_VIEW);

                        goIntent.setPackage("com.autonavi.minimap");
                        goIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        goIntent.setData(Uri.parse(request.getUrl().toString()));
                        activity.startActivity(goIntent);
                    } else {
                        // Shown when the map app is missing. The dialog is built as not
                        // cancelable. Only the positive button has a listener, which opens the
                        // vendor site and dismisses the dialog.
                        new PanterDialog(activity)
                                .setMessage(activity.getResources().getString(R.string.webviewutil_gaodeMapTips))
                                .setNegative(activity.getResources().getString(R.string.webviewutil_gaodeMapTips1))
                                .setPositive(activity.getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() { // 点击去下载
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.autonavi.com/"));
                                        //调用“具有跳转能力的第三方组件”
                                        activity.startActivity(intent);

                                        dialog.dismiss();
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                } else if (request.getUrl().toString().startsWith("alipays:") || request.getUrl().toString().startsWith("alipay")) {
                    // startActivity throws when no installed app handles the scheme, and the catch
                    // then offers a page to get the app. Both scheme prefixes take this branch.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString() ));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // The positive label reuses a map-dialog string resource. A null negative
                        // listener means that button just dismisses the dialog, as AlertDialog
                        // does by default.
                        new AlertDialog.Builder(activity)
                                .setMessage(activity.getResources().getString(R.string.webviewutil_alipay))
                                .setPositiveButton(activity.getResources().getString(R.string.webviewutil_gaodeMapTips2), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayqr = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayqr));
                                    }
                                }).setNegativeButton(activity.getResources().getString(R.string.webviewutil_gaodeMapTips1),null)
                                .show();
                    }
                } else {
                    //获取HitTestResult
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    //判断Type是否存在
                    if (hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        // A known hit type means the navigation started from an element the user
                        // hit. The URL is loaded explicitly, and returning true stops the WebView
                        // from loading it a second time.
                        LogUtils.e("WebViewManger:没有进行重定向操作");
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    } else {    //否则是主动触发了重定向方法
                        // UNKNOWN_TYPE means no element was hit, for example a script or server
                        // redirect. Returning false lets the WebView continue that load itself.
                        LogUtils.e("WebViewManger:进行了重定向操作");
                        return false;
                    }
                }
                // The download, map and payment branches all end here. True tells the WebView not
                // to load the URL, since another app or the downloader took it.
                return true;
            }


            // This String overload applies the same routing without the hit-test check. Its last
            // branch always loads in place and returns true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //优化加载速度
                view.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //设置缓存模式
                //优化加载速度
                if (!url.startsWith("https://efs") &&
                        (url.endsWith(".doc") ||
                                url.endsWith(".docx") ||
                                url.endsWith(".xls") ||
                                url.endsWith(".xlsx") ||
                                url.endsWith(".ppt") ||
                                url.endsWith(".pptx") ||
                                url.endsWith("pdf"))) {
                    // The suffix is derived the same way as in the request overload; for example,
                    // "a/b/plan.xlsx" gives "xlsx".
                    String suffix = url.substring(url.lastIndexOf(".") + 1);
                    DownloadHelper.download(activity,
                            url.toString(),
                            activity.getResources().getString(R.string.webviewutil_attachmentFile) + suffix,
                            activity.getResources().getString(R.string.webviewutil_attachmentFile2),
                            "",
                            true,
                            null);
                } else if (!StringUtils.isEmpty(url.toString()) &&
                        url.toString().contains("androidamap://route")) {
                    // 高德的包名字串， 这里注意不需要加"taobao://"或"http://"
                    if (checkMapAppsIsExist(activity, "com.autonavi.minimap")) {
                        // The intent is again bound to the checked package so that only the map
                        // app handles the route.
                        Intent goIntent = new Intent(Intent.ACTION_VIEW);

                        goIntent.setPackage("com.autonavi.minimap");
                        goIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        goIntent.setData(Uri.parse(url.toString()));
                        activity.startActivity(goIntent);
                    } else {
                        // Same fallback dialog as the other overload, offering the vendor site
                        // when the map app is missing.
                        new PanterDialog(activity)
                                .setMessage(activity.getResources().getString(R.string.webviewutil_gaodeMapTips))
                                .setNegative(activity.getResources().getString(R.string.webviewutil_gaodeMapTips1))
                                .setPositive(activity.getResources().getString(R.string.webviewutil_gaodeMapTips2), new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.autonavi.com/"));
                                        //调用“具有跳转能力的第三方组件”
                                        activity.startActivity(intent);

                                        dialog.dismiss();
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // If no app handles the scheme, startActivity throws and the catch shows the
                    // dialog offering a page to get the app.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage(activity.getResources().getString(R.string.webviewutil_alipay))
                                .setPositiveButton(activity.getResources().getString(R.string.webviewutil_gaodeMapTips2), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayqr = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayqr));
                                    }
                                }).setNegativeButton(activity.getResources().getString(R.string.webviewutil_gaodeMapTips1),null)
                                .show();
                    }
                } else {
                    // Loads into the captured webView rather than the view parameter; these are
                    // the same object for the WebView this client was installed on.
                    webView.loadUrl(url.toString());
                }

                // Every branch of this overload consumes the navigation.
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only delegates to the default handling.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // The same image-blocking and no-cache settings are applied here too, so loads that
            // never pass through shouldOverrideUrlLoading also start with images blocked.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //优化加载速度
                view.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //设置缓存模式
                //优化加载速度
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }


            // The pending-jump check runs before the progress test, so a target is marked as
            // opened even if this call arrives below 100.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkPendingJump(url);
                LogUtils.d("--onPageFinished--");
                int progress = view.getProgress();
                LogUtils.d("webview progress:" + progress);
                // Only at full progress is the success event posted, the bar hidden and images
                // unblocked. A finish reported below 100 leaves images blocked until a later call
                // reaches 100.
                if (progress == 100) {
                    EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPSUCCESS);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    //优化加载速度
                    view.getSettings().setBlockNetworkImage(false);//加载完成，显示图片
                    //优化加载速度


                }
            }

            // The load that hit the certificate error is cancelled through the handler, and the
            // failure is logged.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
                LogUtils.d("webview fail:");
            }

            // Posts the failure event, then replaces the error page with a blank page.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPFAIL);
                LogUtils.d("webview fail:");
                webView.loadUrl("about:blank");
            }

            // Only delegates to the default handling.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
    }

    /**
     * Reads the stored target and its opened flag, and acts only when a target exists, is not yet
     * opened and the WebView has a URL. If the current URL already contains the target, it is
     * marked opened at once. Otherwise, on any "/pages/" route except the login page, a jump is
     * scheduled. For example, target "/pages/order/detail" while on "/pages/home/index" schedules
     * a jump, but on "/pages/login/index" nothing happens until this is called again.
     */
    public static void webJump1(JSWebView webView) {
        String openAppUri = AppDistSPManager.getValue(String.class, "openAppUri");
        boolean openAppUriIsopen = AppDistSPManager.getValue(Boolean.class, "openAppUriIsopen");

        if (!TextUtils.isEmpty(openAppUri) && !openAppUriIsopen && !StringUtils.isEmpty(webView.getUrl())) {
            if (!StringUtils.isEmpty(openAppUri) &&
                    webView.getUrl().contains(openAppUri)) {
                AppDistSPManager.saveValue("openAppUriIsopen", true);
                AppDistSPManager.saveValue("openAppUri", "");
            } else if (!StringUtils.isEmpty(openAppUri) && webView.getUrl().contains("/pages/") &&
                    !webView.getUrl().contains("/pages/login/index") &&
                    !webView.getUrl().contains(openAppUri)) {
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is checked again after the 5000 ms wait because the page may
                        // have reached the target on its own in the meantime.
                        if (!webView.getUrl().contains(openAppUri)) {
                            webView.callHandler("openPageUrl", new Object[]{openAppUri});
                            // Recorded only after the handler call. It is confirmed later by
                            // checkPendingJump when a finished URL contains it.
                            pendingAppUri = openAppUri;
                        }
                    }
                }, 5000);
            }
        }
    }

    /**
     * The stored value is a JSON string. Its path comes from the "openAppUri" key and is replaced
     * by the "path" key when that key is present. For example,
     * {"openAppUri":"/pages/a","path":"/pages/b"} gives "/pages/b". If the JSON is invalid, json
     * stays null and path stays empty, so neither branch runs and the flag stays unset.
     */
    public static void webJump2(JSWebView webView) {
        String openjcAppUri = AppDistSPManager.getValue(String.class, "openjcAppUri");
        boolean openjcAppUriIsopen = AppDistSPManager.getValue(Boolean.class, "openjcAppUriIsopen");
        if (!TextUtils.isEmpty(openjcAppUri) && !openjcAppUriIsopen && !StringUtils.isEmpty(webView.getUrl())) {
            JSONObject json = null;
            try {
                json = new JSONObject(openjcAppUri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Starting from an empty string means a value with neither key skips both branches
            // below.
            String path = "";
            if (json != null && json.has("openAppUri")) {
                try {
                    path = json.get("openAppUri").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // "path" takes precedence over "openAppUri"
            if (json != null && json.has("path")) {
                try {
                    path = json.get("path").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Same decision as in webJump1, but tested against the extracted path rather than the
            // whole stored string.
            if (!StringUtils.isEmpty(path) &&
                    webView.getUrl().contains(path)) {
                AppDistSPManager.saveValue("openjcAppUriIsopen", true);
                AppDistSPManager.saveValue("openjcAppUri", "");
            } else if (!StringUtils.isEmpty(path) && webView.getUrl().contains("/pages/") &&
                    !webView.getUrl().contains("/pages/login/index") &&
                    !webView.getUrl().contains(path)) {
                // A copy is needed because path is reassigned above, so it is not effectively
                // final and cannot be captured by the Runnable.
                String finalPath = path;
                // Runs after 1000 ms on the calling thread's Looper, the same threading rule as in
                // webJump1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!webView.getUrl().contains(finalPath)) {
                            LogUtils.e("触发8" + webView.getUrl());
                            // The whole stored JSON string is sent to the page. The extracted path
                            // is kept only for matching in checkPendingJump.
                            webView.callHandler("openPageUrl", new Object[]{openjcAppUri});
                            pendingJcPath = finalPath;
                        }
                    }
                }, 1000);
            }
        }
    }


    /**
     * Passing a null container means new windows get a WebView that is set up but not added to any
     * layout here.
     */
    public static void initWebChromeClient(WebView webView, ProgressBar progressBar, Activity activity) {
        initWebChromeClient(webView, progressBar, activity, null);
    }

    /**
     * The chrome client captures progressBar, activity and newWindowContainer. Any of these used
     * in onCreateWindow applies to every window spawned from this WebView.
     */
    public static void initWebChromeClient(WebView webView, ProgressBar progressBar, Activity activity, ViewGroup newWindowContainer) {

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Logs the requesting origin and then asks the user with a dialog that cannot be
                // cancelled, so the callback is always answered by one of the two buttons.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                //域名
                LogUtils.d("onGeolocationPermissionsShowPrompt=================" + origin);
                //继续调用父类的方法
                super.onGeolocationPermissionsShowPrompt(origin, callback);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.webviewutil_location));
                builder.setMessage(activity.getResources().getString(R.string.webviewutil_location1))
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The arguments are origin, allow and retain. Passing true twice
                                // grants access and asks the engine to remember the grant for this
                                // origin.
                                callback.invoke(origin, true, true);
                                //也可以只传true,false，但是第三个参数不开放的话，网站每次都会调用
                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.webviewutil_location2), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Denies the request without retaining the answer, so the page can
                                // ask again next time.
                                callback.invoke(origin, false, false);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // The new window is a fresh JSWebView. It gets the same WebViewClient setup,
                // shares the progress bar, and reuses this chrome client instance, so windows it
                // opens are created the same way.
                JSWebView newWebView = new JSWebView(activity);
                //对新webview初始化(如果要支持多窗口 那么新webview的配置应该与旧webview一样)
                if (newWindowContainer != null) {
                    newWindowContainer.setVisibility(View.VISIBLE);
                    // Only when a container was supplied is it made visible and given the new
                    // view; otherwise the view exists without being shown.
                    newWindowContainer.addView(newWebView);
                }
                initWebViewClient(newWebView, progressBar, activity);
                newWebView.setWebChromeClient(this);
                // The engine passes a WebViewTransport in resultMsg.obj. Setting the new view on
                // it and sending the message hands that view back, and returning true reports that
                // a window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // Keeps the default confirm handling.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return super.onJsConfirm(view, url, message, result);
            }

            // Keeps the default prompt handling.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // Keeps the default alert handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            // Only delegates; the title is not used here.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Updates the bar's value on each progress change. Its visibility is switched by
            // onPageStarted and onPageFinished in the WebViewClient.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

    }

}

/*
 * Registers the bridge namespaces on a JSWebView and sets its clients by delegating to
 * WebViewDistUtil, so both utilities share one client setup. Each initPublicJsApis call builds
 * fresh namespace objects bound to the given activity.
 */
package com.jaldevo.lib.container.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.container.jsapi.DeviceBaseJsApi;
import com.jaldevo.lib.container.jsapi.DeviceNavigationJsApi;
import com.jaldevo.lib.container.jsapi.DeviceNotificationJsApi;
import com.jaldevo.lib.container.jsapi.DeviceUtilJsApi;
import com.jaldevo.lib.container.jsapi.ServiceContactJsApi;
import com.jaldevo.lib.container.jsapi.ServiceFileJsApi;
import com.jaldevo.lib.container.jsapi.ServiceMediaJsApi;
import com.jaldevo.lib.container.jsapi.ServiceSaoysaoJsApi;
import com.jaldevo.lib.container.jsapi.ServiceShareJsApi;
import com.jaldevo.lib.container.jsapi.ServiceStorageJsApi;
import com.jaldevo.lib.container.jsapi.ServiceUseJsApi;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.x5jsapi.TaroJsApi;
import com.tencent.smtt.sdk.WebView;

/**
 * WebView wiring for the V1 container and the app's H5 tabs, the twin of WebViewDistUtil: the same
 * web view and chrome clients, with the non-Dist namespaces (jsapi.*) and TaroJsApi as "Taro".
 */
public class WebViewUtil {

    /**
     * Each name becomes the part before the last dot of a page call, so "device.base.foo" reaches
     * the method foo on DeviceBaseJsApi; registering a name again replaces the earlier object.
     */
    public static void initPublicJsApis(JSWebView webView, ContainerActivity activity) {
        // Registration order does not matter, because lookups use the exact namespace string.
        webView.addJavascriptObject(new DeviceBaseJsApi(activity), "device.base");
        webView.addJavascriptObject(new DeviceNotificationJsApi(activity), "device.notification");
        webView.addJavascriptObject(new DeviceUtilJsApi(activity), "device.util");
        webView.addJavascriptObject(new DeviceNavigationJsApi(activity), "device.navigation");
        webView.addJavascriptObject(new ServiceMediaJsApi(activity), "service.media");
        // Unlike the others, the file namespace also receives the web view.
        webView.addJavascriptObject(new ServiceFileJsApi(activity, webView), "service.file");
        webView.addJavascriptObject(new ServiceStorageJsApi(activity), "service.storage");
        webView.addJavascriptObject(new ServiceSaoysaoJsApi(activity), "service.saoysao");
        webView.addJavascriptObject(new ServiceContactJsApi(activity), "service.contact");
        webView.addJavascriptObject(new ServiceShareJsApi(activity), "service.share");
        webView.addJavascriptObject(new ServiceUseJsApi(activity), "other.use");
        // "Taro" has no dot, so a page reaches it as "Taro.method".
        webView.addJavascriptObject(new TaroJsApi(activity), "Taro");//taro相关
    }

    public static void initPrivateJsApis(JSWebView webView, ContainerActivity activity) {

    }

    public static void initWebViewClient(WebView webView, ProgressBar progressBar, Activity activity) {
        WebViewDistUtil.initWebViewClient(webView, progressBar, activity);
    }

    public static void initWebChromeClient(WebView webView, ProgressBar progressBar, Activity activity) {
        // Passes no new-window container; the four-argument overload lets the caller supply one.
        WebViewDistUtil.initWebChromeClient(webView, progressBar, activity, null);
    }

    public static void initWebChromeClient(WebView webView, ProgressBar progressBar, Activity activity, ViewGroup newWindowContainer) {
        WebViewDistUtil.initWebChromeClient(webView, progressBar, activity, newWindowContainer);
    }
}

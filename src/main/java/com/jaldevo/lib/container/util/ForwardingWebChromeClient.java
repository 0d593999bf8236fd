package com.jaldevo.lib.container.util;

import android.os.Message;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The base of a screen's own WebChromeClient that replaces the shared one set by
 * WebViewDistUtil.initWebChromeClient: the page's progress, its new windows and its location
 * prompts still go to the shared client.
 */
public class ForwardingWebChromeClient extends WebChromeClient {

    private final WebChromeClient shared;

    public ForwardingWebChromeClient(WebChromeClient shared) {
        this.shared = shared;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        shared.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return shared.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        shared.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}

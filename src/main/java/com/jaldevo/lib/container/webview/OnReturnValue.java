package com.jaldevo.lib.container.webview;

/**
 * Receives what a page's handler returned for a JSWebView.callHandler call.
 */
public interface OnReturnValue<T> {

    void onValue(T retValue);
}

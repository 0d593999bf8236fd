package com.jaldevo.testing;

import android.view.View;
import android.view.ViewGroup;

import com.jaldevo.lib.container.webview.JSWebView;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's script, for tests and the start command: its calls go through the JS-facing entry
 * object on the container's JSWebView, as a page's script makes them, and the replies are read
 * from the scripts the app evaluates (RecordingWebView).
 */
public final class Page {

    public final JSWebView webView;
    private final Object bridge;
    private int callbacks;

    public Page(JSWebView webView) {
        this.webView = webView;
        android.webkit.WebView system = (android.webkit.WebView) webView.getView();
        bridge = org.robolectric.Shadows.shadowOf(system).getJavascriptInterface(JSWebView.BRIDGE_NAME);
    }

    /** The JSWebView shown under root, or null. */
    public static JSWebView find(View root) {
        if (root instanceof JSWebView) {
            return (JSWebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                JSWebView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A synchronous call: the bridge's reply text. */
    public String call(String method, String args) throws Exception {
        return invoke("call", method, "{\"data\":" + args + "}");
    }

    /** An asynchronous call: returns the callback's name; reply(name) reads what came back. */
    public String callAsync(String method, String args) throws Exception {
        String callback = "cb" + (++callbacks);
        call(method, args, callback);
        return callback;
    }

    /** A call that waits for the callback of that name; returns the bridge's immediate reply text. */
    public String call(String method, String args, String callback) throws Exception {
        return invoke("call", method, "{\"data\":" + args + ",\"_cb\":\"" + callback + "\"}");
    }

    /** The values handed to the callback so far, in order. */
    public List<String> replies(String callback) {
        String prefix = "window[\"" + callback + "\"](";
        List<String> values = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                values.add(script.substring(prefix.length(), script.length() - 1));
            }
        }
        return values;
    }

    /** The page handlers the app called (window._handleMessageFromNative messages), in order. */
    public List<String> handlerCalls() {
        List<String> calls = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith("window._handleMessageFromNative(")) {
                calls.add(script.substring("window._handleMessageFromNative(".length(), script.length() - 1));
            }
        }
        return calls;
    }

    /** The page's handler answers an app's call. */
    public void returnValue(int id, String data) throws Exception {
        Method method = bridge.getClass().getMethod("returnValue", String.class);
        method.setAccessible(true);
        method.invoke(bridge, "{\"id\":" + id + ",\"data\":" + data + "}");
    }

    private List<String> scripts() {
        RecordingWebView shadow = Shadow.extract(webView.getView());
        return shadow.scripts;
    }

    private String invoke(String name, String method, String args) throws Exception {
        Method call = bridge.getClass().getMethod(name, String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, args);
    }
}

/*
 * Each script the app evaluates is appended to a list before Robolectric's WebView handles it, so
 * Page can pick callback replies and handler messages out of it by prefix.
 */
package com.jaldevo.testing;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView, keeping every script the app evaluates (no script engine runs here). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Kept in evaluation order and never cleared here, so it grows for the shadow's whole life.
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Passing the call on keeps Robolectric's own handling of it.
        super.evaluateJavascript(script, callback);
    }
}

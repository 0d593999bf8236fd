package com.jaldevo.lib.container.webview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.testing.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSWebViewTest {

    public static class Api {
        @JavascriptInterface
        public String echo(Object args) {
            return "sync:" + args;
        }

        @JavascriptInterface
        public void later(Object args, CompletionHandler handler) {
            handler.complete("async:" + ((JSONObject) args).optString("k"));
        }
    }

    @Test
    public void bridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSWebView webView = new JSWebView(activity);
        webView.addJavascriptObject(new Api(), "t.api");
        Page page = new Page(webView);
        System.out.println(page.call("t.api.echo", "{\"k\":1}"));
        String cb = page.callAsync("t.api.later", "{\"k\":1}");
        System.out.println(page.replies(cb));
        System.out.println(page.call("t.nope.echo", "{}"));
        final String[] got = new String[1];
        webView.callHandler("onPhysicalBack", new Object[]{"u"}, (OnReturnValue<String>) v -> got[0] = v);
        System.out.println(page.handlerCalls());
        page.returnValue(1, "\"x\"");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(got[0]);
    }
}

/*
 * Shows a web page with a back button and a title bar, taking the page from a JSON string extra
 * "arg" that holds a "url" and an optional "title". The URL is percent-decoded before loading, and
 * a non-empty title from the JSON replaces whatever title the page reports.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.container.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SkipNativeWebviewActivity extends BaseDistActivity {

    /**
     * Title taken from the intent JSON; while it is empty, the page's own title is shown.
     */
    private String CurrentTitle = "";

    @Override
    public int layoutID() {
        return R.layout.activity_skip_native_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.translucentStatusBar(this, true);

        setContentView(R.layout.activity_skip_native_webview);

        WebView webView = findViewById(R.id.nativewebview);
        ImageView goBack = findViewById(R.id.goback);
        TextView titletv = findViewById(R.id.webtitle);

        webView.setWebChromeClient(new WebChromeClient() { //设置WebChromeClient类
            @Override
            public void onReceivedTitle(WebView view, String title) {     //获取Web页中的标题
                super.onReceivedTitle(view, title);
                Log.i("title", "onReceivedTitle: "+title);
                // Runs each time the page reports a title, so a non-empty CurrentTitle is
                // reapplied on every report.
                if (TextUtils.isEmpty(CurrentTitle)){
                    titletv.setText(title);
                } else {
                    titletv.setText(CurrentTitle);
                }
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipNativeWebviewActivity.this.finish();
            }
        });
        String arg = getIntent().getStringExtra("arg");
        try {
            // A missing or empty extra, or JSON without "url", leaves the page blank with no
            // error. Malformed JSON is rethrown as a RuntimeException.
            if (!TextUtils.isEmpty(arg)){
                JSONObject jsonObject = new JSONObject(arg);
                if (jsonObject.has("url")){
                    // optString yields an empty string when "title" is absent, which falls back to
                    // the page title.
                    CurrentTitle = jsonObject.optString("title");
                    webView.loadUrl(toURLDecoder(jsonObject.getString("url")));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    //解码
    public static String toURLDecoder(String str) {
        if (str == null || str.equals("")) {
            return "";
        }
        try {
            // URLDecoder also turns '+' into a space; for example, "a%2Fb+c" becomes "a/b c", so a
            // literal plus in the URL does not survive decoding.
            String encode = new String(str.getBytes(), "UTF-8");
            str = URLDecoder.decode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return str;
    }
}

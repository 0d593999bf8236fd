package com.jaldevo.lib.base;

import android.content.Context;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The application of the Dist (multi-channel) screens. The X5 web core and the push click
 * handler are started only after privacy consent (PrivacyDialog), not here.
 */
public class BaseDistApplication extends BaseApplication {

    public static BaseDistApplication application;

    /** Folder name on shared storage that downloaded APKs go under. */
    public static String LAST_PACKAGE_NAME;

    /** Pages that asked to be refreshed when their screen shows again. */
    public static List<String> refreshList = new ArrayList<>();

    @Override
    public void onCreate() {
        application = this;
        LAST_PACKAGE_NAME = getPackageName();
        super.onCreate();
    }

    /**
     * Loads the X5 web core; the pages fall back to the system WebView until it is ready.
     */
    public void initTBSX5() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                LogUtils.d("X5 core loaded: " + isX5);
            }
        });
    }

    /**
     * A tapped push notification names the page to open in its extras: it is kept as a pending
     * link, as PushOfflineActivity does for the vendor channels, and the app is brought up.
     */
    public void initUmengHandler() {
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                if (msg.extra != null && !msg.extra.isEmpty()) {
                    AppDistSPManager.saveValue("openjcAppUri", new JSONObject(msg.extra).toString());
                    AppDistSPManager.saveValue("openjcAppUriIsopen", false);
                }
                super.launchApp(context, msg);
            }
        });
    }
}

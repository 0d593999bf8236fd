/*
 * On start, copies the app's string resources into the static fields of CommonConstants, then
 * registers six of the addresses in DIST_URL_MAP under their field names. initUmeng is called
 * separately. It starts the common SDK, push and share, and push registration hands the device
 * token to CurrentPushParams asynchronously.
 */
package com.jaldevo.zqt.gov.baseapp;

import com.jaldevo.common.gov.db.push.CurrentPushParams;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * The app: its settings (res/values/config.xml) go into CommonConstants before any screen
 * starts. Push and share start only after privacy consent (PrivacyDialog calls initUmeng).
 */
public class ZqtApplication extends BaseDistApplication {

    public static ZqtApplication zqtApplication;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the static is already non-null while the base class runs
        // its own startup.
        zqtApplication = this;
        super.onCreate();
        // These assignments run after super.onCreate, so code in the base onCreate still sees the
        // earlier values of CommonConstants.
        CommonConstants.APP_CODE = getString(R.string.APP_CODE);
        CommonConstants.APPLICATION_ID = getString(R.string.APPLICATION_ID);
        CommonConstants.LABEL_ID = getString(R.string.LABEL_ID);
        CommonConstants.DIST_UPDATE_URL = getString(R.string.DIST_UPDATE_URL);
        CommonConstants.NATIVE_UPDATE_URL = getString(R.string.NATIVE_UPDATE_URL);
        CommonConstants.WEB_UPDATE_URL = getString(R.string.WEB_UPDATE_URL);
        CommonConstants.WEB_UPDATE_APK_URL = getString(R.string.WEB_UPDATE_APK_URL);
        CommonConstants.CLIENT_ID = getString(R.string.CLIENT_ID);
        CommonConstants.CLIENT_SECRET = getString(R.string.CLIENT_SECRET);
        CommonConstants.JB_TASK_URL = getString(R.string.JB_TASK_URL);
        CommonConstants.DIST_AUTH_SECRET = getString(R.string.DIST_AUTH_SECRET);
        CommonConstants.CALL_PARAMS_URL = getString(R.string.CALL_PARAMS_URL);
        // the server addresses a page asks for with Taro.getDomain
        CommonConstants.DIST_URL_MAP.put("DIST_UPDATE_URL", CommonConstants.DIST_UPDATE_URL);
        CommonConstants.DIST_URL_MAP.put("NATIVE_UPDATE_URL", CommonConstants.NATIVE_UPDATE_URL);
        CommonConstants.DIST_URL_MAP.put("WEB_UPDATE_URL", CommonConstants.WEB_UPDATE_URL);
        CommonConstants.DIST_URL_MAP.put("WEB_UPDATE_APK_URL", CommonConstants.WEB_UPDATE_APK_URL);
        CommonConstants.DIST_URL_MAP.put("JB_TASK_URL", CommonConstants.JB_TASK_URL);
        // Each key equals its field's name and is put after that field is set, so the map holds
        // the resource values. Only these six addresses go into the map.
        CommonConstants.DIST_URL_MAP.put("CALL_PARAMS_URL", CommonConstants.CALL_PARAMS_URL);
    }

    /**
     * Starts Umeng with push (the device token is kept for sign-in) and share.
     */
    public void initUmeng() {
        // The app key, channel and message secret all come from string resources, and
        // UMConfigure.init runs before the push agent registers.
        UMConfigure.init(this, getString(R.string.UMENG_APPKEY), getString(R.string.UMENG_CHANNEL),
                UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.UMENG_MESSAGE_SECRET));
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Called asynchronously once registration succeeds; until then no token is stored.
                CurrentPushParams.getCurrentPushParams().updateDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("push registration failed: " + code + " " + message);
            }
        });
        // Obtains the share API instance with the application as its context.
        UMShareAPI.get(this);
    }
}

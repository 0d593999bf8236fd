package com.jaldevo.common.gov.db.push;

import com.jaldevo.lib.base.util.AppDistSPManager;

/**
 * The push parameters of this device: the device token the push SDK hands out at registration,
 * kept in AppDistSPManager under "deviceToken" (the key the H5 getDeviceToken APIs read).
 */
public class CurrentPushParams {

    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    private static CurrentPushParams currentPushParams;

    private CurrentPushParams() {
    }

    public static synchronized CurrentPushParams getCurrentPushParams() {
        if (currentPushParams == null) {
            currentPushParams = new CurrentPushParams();
        }
        return currentPushParams;
    }

    /**
     * The stored device token; "" while push has not registered.
     */
    public String getDeviceToken() {
        return AppDistSPManager.getValue(String.class, KEY_DEVICE_TOKEN);
    }

    public void updateDeviceToken(String deviceToken) {
        AppDistSPManager.saveValue(KEY_DEVICE_TOKEN, deviceToken);
    }
}

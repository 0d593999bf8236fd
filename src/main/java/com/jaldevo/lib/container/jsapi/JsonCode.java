/*
 * Pairs the numeric result codes 0, 1, 2 and 9 with labels read from string resources. The labels
 * are resolved once, when the enum class initializes, so AppDistSPManager's default context must
 * exist before first use.
 */
package com.jaldevo.lib.container.jsapi;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.container.R;

public enum JsonCode {
    SUCCESS(0, AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi21)), FAIL(1,AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi22)), UNAUTH(2,AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi23)), SYS_ERROR(9,AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi24));

    private int code;
    private String name;

    private JsonCode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Scans the constants in order and returns the first match; an unknown code such as 5 returns
     * null.
     */
    public static JsonCode getByCode(int code) {
        for(int i = 0; i < JsonCode.values().length; ++i) {
            if (JsonCode.values()[i].getCode() == code) {
                return JsonCode.values()[i];
            }
        }

        return null;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}

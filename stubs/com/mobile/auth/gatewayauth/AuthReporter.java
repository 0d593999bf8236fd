/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the helper's log switch, returned by getReporter().
 */
package com.mobile.auth.gatewayauth;

/**
 * Switches the helper's logging on or off.
 */
public class AuthReporter {

    private boolean mLoggerEnable;

    /**
     * When on, the helper logs the results it reports.
     */
    public void setLoggerEnable(boolean enable) {
        mLoggerEnable = enable;
    }

    boolean isLoggerEnable() {
        return mLoggerEnable;
    }
}

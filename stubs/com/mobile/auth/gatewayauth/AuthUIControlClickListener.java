/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the callback for taps on the sign-in page's own controls.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Told about taps on the sign-in page's controls.
 */
public interface AuthUIControlClickListener {

    /**
     * @param code    which control was tapped
     * @param jsonObj details as JSON text, may be empty
     */
    void onClick(String code, Context context, String jsonObj);
}

/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the callback that receives sign-in results.
 */
package com.mobile.auth.gatewayauth;

/**
 * Receives sign-in results as TokenRet JSON (see TokenRet.fromJson).
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

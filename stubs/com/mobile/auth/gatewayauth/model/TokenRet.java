/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): a sign-in result parsed from its JSON.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sign-in result: a result code, a message and, on success, the token.
 */
public class TokenRet {

    private String code;
    private String msg;
    private String token;

    /**
     * Parses {@code {"code":..., "msg":..., "token":...}}; absent keys read as null.
     *
     * @return the result, or null when the text is not a JSON object
     */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code", null);
            ret.msg = object.optString("msg", null);
            ret.token = object.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}

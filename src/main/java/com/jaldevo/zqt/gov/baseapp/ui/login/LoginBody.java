package com.jaldevo.zqt.gov.baseapp.ui.login;

import com.jaldevo.lib.base.BaseBean;

/**
 * Body of the app sign-in request (verifyUserApp): the credentials, the client id and secret of
 * the sign-in system, the device type and push token, and the app code.
 */
public class LoginBody extends BaseBean {

    private String username;
    private String password;
    private String clientId;
    private String clientSecret;
    private String deviceType;
    private String type;
    private String code;
    private String deviceToken;
    private String appCode;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}

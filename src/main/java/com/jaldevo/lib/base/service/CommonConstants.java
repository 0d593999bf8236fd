/*
 * Holds process-wide mutable settings as public static fields that other classes read directly.
 * RetrofitUtil reads the base URLs each time it builds a client, so assigning a field before that
 * call changes where later requests go. Fields without an initializer start as null and stay that
 * way until some code assigns them.
 */
package com.jaldevo.lib.base.service;

import java.util.HashMap;

public class CommonConstants {
    /**
     * APPLICATION_ID through NEED_DOMAINURL have no initializer, so the strings are null and
     * NEED_DOMAINURL is false until something sets them.
     */
    public static String APPLICATION_ID;
    public static String LABEL_ID;
    public static String APP_CODE;
    public static String NATIVE_UPDATE_URL;
    public static String WEB_UPDATE_URL;
    public static String WEB_UPDATE_APK_URL;
    public static String DIST_UPDATE_URL;
    public static String DIST_UPDATE_DOMAINURL;
    public static boolean NEED_DOMAINURL;
    /**
     * A single shared HashMap with no synchronization, so writes from several threads need locking
     * outside this class.
     */
    public static HashMap<String,String> DIST_URL_MAP = new HashMap<>();

    public static String DIST_AUTH_SECRET;//动态域名授权秘钥
    //第三个登录系统的客户端id
    public static String CLIENT_ID;
    //第三个登录系统的客户端秘钥
    public static String CLIENT_SECRET;
    /**
     * Unlike the unset fields above, this one starts with a default value, so it can be read
     * before any configuration runs.
     */
    public static String WEB_URL_CONTEXTPATH = "tng-boot/";
    public static String WX_PAY_ID = "";

    //网关地址
    public static String BASE_URL = "https://gateway.vendor-cloud.example/AGCS_zqc/";
    public static String SPZF_LOCATION_URL = "https://grid-api.grid-portal.example/";
    public static String SPZF_JSBRIDGE_URL = "https://gateway.grid-portal.example/AGCS_zqc/v3_1/msgpoly/open/sys/config";
    public static String BASE_URL_GOV_AUTH = "https://gov-authorize.vendor-cloud.example/";//认证

    public static String BASE_URL_DETAILS_APP = "https://details.app.client-app.example/";
    public static String BASE_URL_MESSAGE_APP = "https://message.app.client-app.example/";
    public static String BASE_URL_DETAILS_NOAPP = "https://details.client-app.example/";
    public static String BASE_URL_API_TZZX = "https://comp-notice-be.service-portal.example";
    public static String BASE_URL_API_TZZXTEST = "http://test-notice-be.app.client-app.example/";
    public static String BASE_URL_API_ZCZX = "https://comp-policy-be.service-portal.example";
    public static String BASE_URL_API_ZCZXTEST = "http://test-policy-be.app.client-app.example/";
    public static String BASE_URL_API_EFS = "https://api-efs.vendor-cloud.example/";
    public static String BASE_URL_COM_AUTH = "https://authorize.vendor-cloud.example/";//鉴权 jit认证
    public static String BASE_URL_COM_AUTH_THIRD = "https://third-authorize.vendor-cloud.example/";//第三方登录认证
    public static String JB_TASK_URL;
    //呼叫参数字典地址
    public static String CALL_PARAMS_URL;
    public static String BASE_URL_V2 = "https://gateway.vendor-cloud.example/zqt/";
    public static String BASE_URL_OTHER = "https://gateway.vendor-cloud.example/";

    // 同城 下载地址
    public static String BASE_DOWNLOAD_URL_YXCOM = "https://gateway.vendor-cloud.example";
    public static String BASE_DOWNLOAD_URL_YXCOMTEST  = "https://test-gateway.vendor-cloud.example";
    // 同城 api
    public static String BASE_URL_YXCOM_AUTOAUTH = "https://test-auth-portal.vendor-cloud.example/";
    public static String BASE_URL_YXCOM_CLIENTID = "admin-cli";
    public static String BASE_URL_YXCOM_CLIENTSECRET = "YOUR_CLIENT_SECRET";
    /* 隐私协议*/
    public static String BASE_APP_PRIVACY = "https://203.0.113.10:9997/app/gov/privacy.html";
    public static String PRIVACE_URL = "";
    public static String UPDATE_URL = "";
    //远程附件下载地址
    public static String PrefixPath = "";
    //zqt能力
    public static String ibmsUrl = "";
}

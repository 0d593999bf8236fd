/*
 * Answers Taro.canIUse by reducing an API path to its first name and checking TaroDistJsApi's
 * public, JS-exposed methods by reflection.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

/**
 * Taro.canIUse 的判断：接口名（可带 "Taro." 前缀及 ".return"/".object" 等后缀）对应
 * TaroDistJsApi 中对 JS 开放的方法时可用。
 */
public class APICanIUse {

    /**
     * @param api 接口名，如 "getSystemInfo"、"Taro.showToast"、"getSystemInfoSync.return.screenWidth"
     * @return 1 可用，0 不可用
     */
    public static int getApiStatus(String api) {
        if (api == null) {
            return 0;
        }
        String name = api.trim();
        if (name.startsWith("Taro.")) {
            name = name.substring(5);
        }
        // For example, "Taro.getSystemInfoSync.return.screenWidth" loses "Taro." and is cut at the
        // first dot to "getSystemInfoSync".
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        for (Method method : TaroDistJsApi.class.getMethods()) {
            // Any overload that carries the annotation counts.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                return 1;
            }
        }
        return 0;
    }
}

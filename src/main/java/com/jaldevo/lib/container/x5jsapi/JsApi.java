/*
 * Base for the bridge classes, holding the owning activity and building the JSON reply bodies they
 * send back. createJsonObject and createErrorJsonObject give the code/msg pair from JsonCode, with
 * the code stored as a string; the static helpers wrap a payload under "success" or "fail" or
 * build an "errMsg" body. releaseOnDestroy ties a location client's teardown to the activity
 * lifecycle.
 */
package com.jaldevo.lib.container.x5jsapi;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.amap.api.location.AMapLocationClient;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.google.gson.JsonObject;

public class JsApi {
    /**
     * Set by each subclass constructor; releaseOnDestroy and every subclass method that uses it
     * need it non-null.
     */
    protected ContainerActivity activity;

    public JsApi() {
    }

    /**
     * 页面所在的界面销毁时停止该连续定位
     */
    protected void releaseOnDestroy(final AMapLocationClient locationClient) {
        // The observer calls the client's onDestroy when the activity reaches ON_DESTROY, so
        // callers need not stop continuous location themselves.
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                locationClient.onDestroy();
            }
        });
    }

    /**
     * 相关错误体创建
     *
     * @param msg 错误消息
     * @return 错误体
     */
    public JsonObject createErrorJsonObject(String msg) {
        JsonObject error = new JsonObject();
        // The code goes out as its string form, so the page receives "code" as text rather than a
        // JSON number.
        error.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
        error.addProperty("msg", msg);
        return error;
    }

    public JsonObject createJsonObject() {
        JsonObject result = new JsonObject();
        result.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
        result.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
        return result;
    }

    public JsonObject createTaroSuccessJsonObject(JsonObject successMsg){
        JsonObject jsonR = new JsonObject();
        jsonR.add("success",successMsg);
        return jsonR;
    }

    /**
     * The overloads differ only in which fields they add; any argument passed as null is stored by
     * Gson as JSON null.
     */
    public static JsonObject createTaroErrMsgJsonObject(String errMsg){
        JsonObject jsonR = new JsonObject();
        jsonR.addProperty("errMsg",errMsg);
        return jsonR;
    }

    public static JsonObject createTaroFailJsonObject(JsonObject failResult){
        JsonObject jsonR = new JsonObject();
        jsonR.add("fail",failResult);
        return jsonR;
    }

    public static JsonObject createTaroErrMsgJsonObject(String errMsg,String code){
        JsonObject jsonR = new JsonObject();
        jsonR.addProperty("errMsg",errMsg);
        jsonR.addProperty("code",code);
        return jsonR;
    }

    public static JsonObject createTaroErrMsgJsonObject(String code,String errMsg,String type,String permission){
        JsonObject jsonR = new JsonObject();
        jsonR.addProperty("errMsg",errMsg);
        jsonR.addProperty("code",code);
        jsonR.addProperty("type",type);
        jsonR.addProperty("permission",permission);
        return jsonR;
    }
}

/*
 * Exposes key-value storage calls to page scripts through JavascriptInterface methods that take a
 * parsed JSON argument and report back through a CompletionHandler. The get, set and remove
 * methods read the "key" field (and "value" when setting), open the private SharedPreferences file
 * named by SPName from the owning activity, commit changes synchronously, and then reply. Each
 * reply starts from the base class's success or error body, so the page gets a code/msg pair from
 * every method here. The clear and info methods build a success body with the app version name and
 * app name and do not open the preferences file.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStorageJsApi extends JsApi {

    /**
     * Name of the preferences file shared by every get, set and remove method here; a value
     * written by setStorage is found by getStorageSync only because both open this same name.
     */
    private static String SPName="sp_zqtong";
    public DeviceStorageJsApi(ContainerActivity activity) {
        // The activity supplies getSharedPreferences for all storage calls, so it must be set
        // before any bridge method runs.
        this.activity = activity;
    }

    /**
     * Ignores its argument and replies with the success body plus "version" and "name", logging
     * the same JSON under a tag naming the method.
     */
    @JavascriptInterface
    public void clearStorage(Object obj,CompletionHandler completionHandler) throws JSONException {
        //返回版本号和应用名
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name",AppUtils.getAppName());
        Log.i("Taro.clearStorage",jsonObject.toString());
        completionHandler.complete(jsonObject);
    }
    /**
     * Same reply as clearStorage; only the log tag differs.
     */
    @JavascriptInterface
    public void clearStorageSync(Object obj,CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name",AppUtils.getAppName());
        Log.i("Taro.clearStorageSync",jsonObject.toString());
        completionHandler.complete(jsonObject);
    }

    /**
     * Same reply as clearStorage; the argument is not read, so no key is looked up.
     */
    @JavascriptInterface
    public void getStorage(Object data,CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name",AppUtils.getAppName());
        Log.i("Taro.getStorage",jsonObject.toString());
        completionHandler.complete(jsonObject);
    }

    @JavascriptInterface
    public void getStorageInfo(Object obj,CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name",AppUtils.getAppName());
        Log.i("Taro.getStorageInfo",jsonObject.toString());
        completionHandler.complete(jsonObject);
    }
    @JavascriptInterface
    public void getStorageInfoSync(Object obj,CompletionHandler completionHandler) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        jsonObject.addProperty("name",AppUtils.getAppName());
        Log.i("Taro.getStorageInfoSync",jsonObject.toString());
        completionHandler.complete(jsonObject);
    }
    /**
     * The cast requires the bridge to pass an org.json.JSONObject; an argument of another type
     * throws ClassCastException before any reply is sent.
     */
    @JavascriptInterface
    public void getStorageSync(Object obj,CompletionHandler completionHandler) throws JSONException {
            JSONObject jsonData = (JSONObject) obj;
            // Only the presence of the field is checked; optString turns a non-string key such as
            // 5 into "5".
            if(jsonData.has("key")){
                String key = jsonData.optString("key");
                //获取SharedPreferences对象
                SharedPreferences sharedPref = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
                //向接口返回获取的sp值
                JsonObject result = createJsonObject();
                // A missing entry yields an empty string rather than null, so the page cannot tell
                // an unset key from one stored as an empty value.
                result.addProperty("value", sharedPref.getString(key,""));
                completionHandler.complete(result);
            }else {
                // The error text comes from the app-wide default context's resources, not the
                // activity, and the body carries the FAIL code set by createErrorJsonObject.
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
                completionHandler.complete(error);
            }
    }
    @JavascriptInterface
    public void removeStorage(Object obj,CompletionHandler completionHandler) throws JSONException {
        // Same cast rule as getStorageSync: a non-JSONObject argument throws before a reply.
        JSONObject jsonData = (JSONObject) obj;
        if(jsonData.has("key")){
            //取出key值
            String key = jsonData.optString("key");
            //获取SharedPreferences对象
            SharedPreferences sharedPref = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
            //获取Editor对象
            SharedPreferences.Editor editor = sharedPref.edit();
            //移除key值
            editor.remove(key);
            //调用commit方法，将更改进行提交
            editor.commit();

            // commit() runs synchronously on the calling thread, so this reply follows the write;
            // a key that was never set is removed without error and still gets the success body.
            JsonObject result = createJsonObject();
            completionHandler.complete(result);
        }else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
            completionHandler.complete(error);
        }
    }
    /**
     * Same steps and replies as removeStorage.
     */
    @JavascriptInterface
    public void removeStorageSync(Object obj,CompletionHandler completionHandler) throws JSONException {

            JSONObject jsonData = (JSONObject) obj;
            if(jsonData.has("key")){
                //取出key值
                String key = jsonData.optString("key");
                //获取SharedPreferences对象
                SharedPreferences sharedPref = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
                //获取Editor对象
                SharedPreferences.Editor editor = sharedPref.edit();
                //移除key值
                editor.remove(key);
                //调用commit方法，将更改进行提交
                editor.commit();

                JsonObject result = createJsonObject();
                completionHandler.complete(result);
            }else {
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
                completionHandler.complete(error);
            }
    }

    /**
     * Both "key" and "value" must be present; optString turns a non-string value such as true or
     * 12 into its text, so every entry is stored as a String and read back as one by
     * getStorageSync.
     */
    @JavascriptInterface
    public void setStorage(Object data,CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonData = (JSONObject) data;
        if(jsonData.has("key")&&jsonData.has("value")){
            //取出key值
            String key = jsonData.optString("key");
            //取出value值
            String value = jsonData.optString("value");
            //获取SharedPreferences对象
            SharedPreferences sharedPref = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
            //获取Editor对象
            SharedPreferences.Editor editor = sharedPref.edit();
            //设置参数
            editor.putString(key,value);
            //提交
            editor.commit();
            //返回接口msg信息success
            JsonObject result = createJsonObject();
            completionHandler.complete(result);
        }else {
            // Missing either field gives the keyerror1 message, while the get and remove methods
            // use keyerror2.
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror1));
            completionHandler.complete(error);
        }
    }
    /**
     * Identical steps and replies to setStorage.
     */
    @JavascriptInterface
    public void setStorageSync(Object data,CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonData = (JSONObject) data;
        if(jsonData.has("key")&&jsonData.has("value")){
            //取出key值
            String key = jsonData.optString("key");
            //取出value值
            String value = jsonData.optString("value");
            //获取SharedPreferences对象
            SharedPreferences sharedPref = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
            //获取Editor对象
            SharedPreferences.Editor editor = sharedPref.edit();
            //设置参数
            editor.putString(key,value);
            //提交
            editor.commit();
            //返回接口msg信息success
            JsonObject result = createJsonObject();
            completionHandler.complete(result);
        }else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror1));
            completionHandler.complete(error);
        }
    }
}

/*
 * Gives web pages a string key-value store backed by a single private SharedPreferences file,
 * named by SPName and shared by every instance. get returns the stored string or an empty string,
 * while put, remove, removeAll and removeWhenDismiss write synchronously with commit() and then
 * complete with an empty success object. Calls missing a required field complete with an error
 * message instead.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存api
 */

public class ServiceStorageJsApi extends JsApi {

    /**
     * Every method uses this one file, so keys written by different pages share a single
     * namespace.
     */
    private static String SPName = "sp_zqtong";

    public ServiceStorageJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * @param arg
     *        获取缓存数据 key
     */
    @JavascriptInterface
    public void get(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject object = (JSONObject) arg;
        if (object.has("key")) {
            String key = object.getString("key");
            SharedPreferences sharedPreferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject result = createJsonObject();
            // A missing key and a stored empty string both come back as value "", so callers
            // cannot tell them apart.
            result.addProperty("value", sharedPreferences.getString(key, ""));
            completionHandler.complete(result);
        } else {
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
            completionHandler.complete(errorMsg);
        }
    }

    /**
     *
     * @param arg
     *        设置缓存数据 key,value
     */
    @JavascriptInterface
    public void put(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject object = (JSONObject) arg;
        if (object.has("key") && object.has("value")) {
            String key = object.getString("key");
            // getString turns non-string values into text, e.g. a numeric 5 is stored as "5".
            String value = object.getString("value");

            SharedPreferences sharedPreferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor share = sharedPreferences.edit();
            share.putString(key, value);
            // commit writes to disk synchronously; success is reported whatever commit returns.
            share.commit();
            completionHandler.complete(createJsonObject());
        } else {
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror1));
            completionHandler.complete(errorMsg);
        }
    }

    /**
     *
     * @param arg
     *        移除缓存数据 key
     */
    @JavascriptInterface
    public void remove(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject object = (JSONObject) arg;
        if (object.has("key")) {
            String key = object.getString("key");

            SharedPreferences sharedPreferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor share = sharedPreferences.edit();
            // Removing a key that is not stored still reports success.
            share.remove(key);
            share.commit();
            completionHandler.complete(createJsonObject());
        } else {
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
            completionHandler.complete(errorMsg);
        }
    }

    /**
     *
     * @param arg
     * 清空缓存数据
     */
    @JavascriptInterface
    public void removeAll(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject object = (JSONObject) arg;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor share = sharedPreferences.edit();
        // clear deletes every key in the file, including keys written by other pages.
        share.clear();
        share.commit();
        completionHandler.complete(createJsonObject());
    }

    /**
     *
     * @param arg
     *        页面dismiss时移除 keys 中的缓存数据
     */
    @JavascriptInterface
    public void removeWhenDismiss(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject object = (JSONObject) arg;
        if (object.has("keys")) {
            // keys must be a JSON array; otherwise getJSONArray throws a JSONException that
            // propagates to the caller.
            JSONArray keys = object.getJSONArray("keys");
            SharedPreferences sharedPreferences = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor share = sharedPreferences.edit();
            for (int i = 0; i < keys.length(); i++) {
                // All removals go into one editor, so a single commit applies them together;
                // non-string elements are turned into text first, e.g. 7 becomes "7".
                share.remove(keys.getString(i));
            }
            share.commit();
            completionHandler.complete(createJsonObject());
        } else {
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi39));
            completionHandler.complete(errorMsg);
        }
    }
}

/*
 * Gives the web page key-value storage in one private SharedPreferences file named by SPName. put,
 * get, remove, removeAll and removeWhenDismiss all read or edit that same file. Each write is
 * saved with commit() before the page gets a success result, and missing required keys return an
 * error instead.
 */
package com.jaldevo.lib.container.jsapiDist;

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
 * Storage JsApi
 */
public class ServiceStorageJsApi extends JsApi {

    /**
     * Every method in this class uses this file name, so the methods see and change the same
     * stored values.
     */
    private static String SPName="sp_zqtong";

    public ServiceStorageJsApi(ContainerActivity mActivity){
        this.activity = mActivity;
    }

    /**
     * Needs both "key" and "value"; if either is missing, it returns error keyerror1 and writes
     * nothing.
     */
    @JavascriptInterface
    public void put(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject content = (JSONObject)arg;
        if (content.has("key") && content.has("value")) {
            String key = content.getString("key");
            String value = content.getString("value");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit() writes synchronously, so the value is saved before success is reported.
            editor.commit();
            JsonObject jsonObject = createJsonObject();
            completionHandler.complete(jsonObject);
        }else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror1));
            completionHandler.complete(jsonResult);
        }
    }

    /**
     * An unknown key gives "" as its value, the same as a key stored with an empty string.
     */
    @JavascriptInterface
    public void get(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject content = (JSONObject)arg;
        if (content.has("key")) {
            String key = content.getString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
            JsonObject jsonResult = createJsonObject();
            jsonResult.addProperty("value", sp.getString(key, ""));
            completionHandler.complete(jsonResult);
        } else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
            completionHandler.complete(jsonResult);
        }

    }

    /**
     * Removing a key that does not exist still reports success.
     */
    @JavascriptInterface
    public void remove(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject content = (JSONObject)arg;
        if (content.has("key")) {
            String key = content.getString("key");
            SharedPreferences sp = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
            JsonObject jsonObject = createJsonObject();
            completionHandler.complete(jsonObject);
        } else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror2));
            completionHandler.complete(jsonResult);
        }
    }

    /**
     * Ignores arg and clears every key in this file only; other preference files are left alone.
     */
    @JavascriptInterface
    public void removeAll(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject content = (JSONObject)arg;
        SharedPreferences sp = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        JsonObject jsonObject = createJsonObject();
        completionHandler.complete(jsonObject);
    }


    /**
     * Removes every key listed in the "keys" array with a single commit; an empty array still
     * reports success. If "keys" is present but not an array, getJSONArray throws JSONException to
     * the caller.
     */
    @JavascriptInterface
    public void removeWhenDismiss(Object arg, CompletionHandler completionHandler) throws JSONException {
        JSONObject content = (JSONObject)arg;
        if (content.has("keys")){
            JSONArray removeKeys = content.getJSONArray("keys");
            SharedPreferences sp = activity.getSharedPreferences(SPName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            for (int i=0; i < removeKeys.length();i++) {
                    editor.remove(removeKeys.getString(i));
            }
            editor.commit();
            JsonObject jsonObject = createJsonObject();
            completionHandler.complete(jsonObject);
        }else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi39));
            completionHandler.complete(jsonResult);
        }

    }

}

/*
 * Exposes native services to web-page JavaScript through @JavascriptInterface methods that each
 * cast their argument to a JSONObject and reply through a CompletionHandler: showing a toast,
 * posting a task count on the event bus, adding names to the shared refresh list, opening a live
 * push or play screen, and fetching the device location. Location calls store the handler on the
 * activity's commonCompletionHandler, check permission, and then start an AMap client whose
 * callbacks complete whichever handler is stored at that moment. A newer location call therefore
 * replaces the handler that later results go to. Single fixes are reported through this class's
 * own onLocationChanged, and continuous updates through mLocationListener; both build the same
 * reply.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.LivePlayActivity;
import com.jaldevo.lib.container.activity.LivePushActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so that a one-shot client can report through this object.
 */
public class ServiceUseJsApi extends JsApi implements AMapLocationListener {

    /**
     * The activity is kept in the inherited field and is used to start screens, check permissions
     * and hold the pending location handler.
     */
    public ServiceUseJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void toast(Object arg, final CompletionHandler handler) throws JSONException {
        // A non-JSONObject argument fails here with a ClassCastException before any reply is sent.
        JSONObject jsonObject = (JSONObject)arg;
        if (jsonObject.has("msg")) {
            String message = jsonObject.getString("msg");
            ToastUtil.showCenterToast(message);
        }
        // Success is reported even when "msg" is absent and no toast was shown.
        handler.complete(createJsonObject());
    }

    @JavascriptInterface
    public void taskCount(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject jsonObject = (JSONObject)arg;
        if (jsonObject.has("count")) {
            // optString turns non-string values into text, so a numeric count of 5 is posted as
            // "5".
            String count = jsonObject.optString("count");
            EventBusHelper.post(R.id.id_task_count_notify, count);
            handler.complete(createJsonObject());
        }else {
            // A missing key produces an error reply whose message comes from a string resource,
            // not an exception.
            JsonObject jsonObject1 = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(jsonObject1);
        }
    }

    @JavascriptInterface
    public void appendToRefreshList(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject jsonObject = (JSONObject)arg;
        if (jsonObject.has("list")) {
            // Each element is cast to String, so a non-string entry throws partway through and
            // leaves the earlier entries already added.
            JSONArray refreshArray = jsonObject.getJSONArray("list");
            for (int ii = 0 ; ii < refreshArray.length() ; ii++) {
                String mod = (String) refreshArray.get(ii);
                // Duplicates are skipped against the app-wide static list, so ["a","a","b"] adds
                // "a" once and then "b".
                if (!BaseApplication.refreshList.contains(mod)) {
                    BaseApplication.refreshList.add(mod);
                }
            }
            handler.complete(createJsonObject());
        }else {
            JsonObject jsonObject1 = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(jsonObject1);
        }

    }

    @JavascriptInterface
    public void live(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject jsonObject = (JSONObject)arg;
        if (jsonObject.has("url")) {
            String url = jsonObject.optString("url");
            // optInt returns 0 when "type" is missing, so a missing type opens LivePushActivity,
            // and any other value, such as 1, opens LivePlayActivity.
            int type = jsonObject.optInt("type");
            activity.startActivity(new Intent(activity,type == 0 ? LivePushActivity.class: LivePlayActivity.class).putExtra("url",url));
            handler.complete(createJsonObject());
        }else {
            JsonObject jsonObject1 = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(jsonObject1);
        }

    }

    @JavascriptInterface
    public void location(Object arg, final CompletionHandler handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) arg;
        // Only "1" (single fix) and "2" (continuous updates) start location; any other value, or a
        // missing key, gets an immediate error reply.
        if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("1")) {
            // The handler is saved before the permission check because the fix arrives
            // asynchronously and the listener reads it from the activity, not from this call.
            activity.commonCompletionHandler = handler;
            PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent startLocation = new Intent();
                    startLocation.setClass(activity, LocationForcegroundService.class);
                    // The request starts only inside the grant callback, so no client is created
                    // until permission is granted.
                    requestLocation();
                }
            });
        } else if (jsonObject.has("OpenLocation") && jsonObject.getString("OpenLocation").equals("2")) {
            // This overwrites any handler stored by an earlier call, so a still-running continuous
            // client now reports to this caller.
            activity.commonCompletionHandler = handler;
            PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent startLocation = new Intent();
                    startLocation.setClass(activity, LocationForcegroundService.class);
                    requestRealTimeLocation();
                }
            });
        } else {
            JsonObject jsonObject1 = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror80));
            handler.complete(jsonObject1);
        }
    }

    /**
     * Single fix handed to this class as listener, after which the client is destroyed. High
     * accuracy and the address are requested so the reply can carry an "address" field.
     */
    private void requestLocation(){
        // Declared final so the anonymous listener can destroy this same client after its first
        // callback.
        final AMapLocationClient mlocationClient = new AMapLocationClient(activity.getApplicationContext());
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Delegates to the class-level callback so one-shot replies use the same format
                // and error mapping as continuous ones.
                ServiceUseJsApi.this.onLocationChanged(amapLocation);
                mlocationClient.onDestroy();
            }
        });
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        mlocationClient.setLocationOption(mLocationOption);
        // 单次定位
        mlocationClient.startLocation();
    }

    /**
     * Holds the single continuous client so that a repeat request can stop it; at most one is kept
     * here at a time.
     */
    private AMapLocationClient mRealTimeLocationClient;

    private void requestRealTimeLocation(){
        // The previous client is destroyed first; otherwise its updates would keep completing the
        // newly stored handler alongside the new client.
        if (mRealTimeLocationClient != null) {
            mRealTimeLocationClient.onDestroy();
        }
        AMapLocationClient mlocationClient = new AMapLocationClient(activity.getApplicationContext());
        mRealTimeLocationClient = mlocationClient;
        // Uses the shared field listener rather than an inline one, because this client stays
        // alive and calls back repeatedly.
        mlocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        mlocationClient.setLocationOption(mLocationOption);
        // 连续定位，每次结果都回调给页面
        mlocationClient.startLocation();
        releaseOnDestroy(mlocationClient);
    }

    /**
     * Runs once per continuous update, so the same stored handler is completed again with every
     * new position.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
                if (null != amapLocation) {
                    // Error code 0 yields longitude and latitude as numbers plus the address text,
                    // which is filled because the option requested an address.
                    if (amapLocation.getErrorCode() == 0) {
                        JsonObject param = createJsonObject();
                        param.addProperty("longitude", amapLocation.getLongitude());
                        param.addProperty("latitude", amapLocation.getLatitude());
                        param.addProperty("address",amapLocation.getAddress());
                        activity.commonCompletionHandler.complete(param);
                    } else if (amapLocation.getErrorCode() == 12) {
                        JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1) + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION) + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2));
                        activity.commonCompletionHandler.complete(param);
                    } else {
                        JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
                        activity.commonCompletionHandler.complete(param);
                    }
                } else {
                    // A null location is reported with the same generic failure message as any
                    // unrecognised error code.
                    JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
                    activity.commonCompletionHandler.complete(param);
                }
            }
        };

    /**
     * Callback for one-shot fixes; its branches match mLocationListener exactly, so a change to
     * the reply format must be made in both places.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (null != amapLocation) {
            if (amapLocation.getErrorCode() == 0) {
                JsonObject param = createJsonObject();
                param.addProperty("longitude", amapLocation.getLongitude());
                param.addProperty("latitude", amapLocation.getLatitude());
                param.addProperty("address",amapLocation.getAddress());
                activity.commonCompletionHandler.complete(param);
            } else if (amapLocation.getErrorCode() == 12) {
                JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1) + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION) + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2));
                activity.commonCompletionHandler.complete(param);
            } else {
                JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
                activity.commonCompletionHandler.complete(param);
            }
        } else {
            JsonObject param = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
            activity.commonCompletionHandler.complete(param);
        }
    }
}

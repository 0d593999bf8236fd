/*
 * Serves JavaScript bridge calls from a web container: it adds strings to a shared refresh list,
 * posts a task count event, shows a toast, opens a live push or play screen, and runs one-shot or
 * continuous location. Each bridge method casts its argument to a JSONObject and answers its
 * CompletionHandler with either an empty success object or an error object built from a string
 * resource. The location methods store the handler in the activity's commonCompletionHandler, wait
 * for the location permission, and then start an AMap client. Results arrive through
 * onLocationChanged for one-shot requests and through mLocationListener for continuous ones, and
 * both report to that stored handler, so a newer request takes the handler away from an older
 * client.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaldevo.lib.base.BaseDistApplication;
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

public class ServiceUseJsApi extends JsApi implements AMapLocationListener {

    /**
     * The activity is kept in the inherited field. It supplies the application context, the shared
     * completion handler and the starter for live screens.
     */
    public ServiceUseJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * The one-shot and continuous requests each keep their own client, so a single request never
     * destroys a running continuous one.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClient mLocationClient;

    /**
     * 单次定位
     */
    private void requestLocation() {
        // The earlier one-shot client is destroyed before it is replaced, so repeated calls never
        // leave two clients reporting to this listener.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // With once-location set, the client delivers a single result to this class's
        // onLocationChanged. Mock locations are refused.
        locationOption.setOnceLocation(true);
        locationOption.setMockEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 实时定位
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 is success, and the reply carries longitude, latitude and the address
            // that setNeedAddress asked for.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                JsonObject data = createJsonObject();
                data.addProperty("longitude", aMapLocation.getLongitude());// 经度
                data.addProperty("latitude", aMapLocation.getLatitude());// 纬度
                data.addProperty("address", aMapLocation.getAddress());
                // Each update completes the same stored handler again, so the page gets one
                // callback per fix until the client is destroyed or replaced.
                activity.commonCompletionHandler.complete(data);
            } else if (aMapLocation != null && aMapLocation.getErrorCode() == 12){
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1)+
                        AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION)+AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2));
                activity.commonCompletionHandler.complete(error);
            } else {
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
                activity.commonCompletionHandler.complete(error);
            }
        }
    };
    private void requestRealTimeLocation() {
        // Only one continuous stream runs at a time: a second call stops the first before starting
        // its own.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        //实时定位
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // The client is passed to the inherited releaseOnDestroy. Apart from a later continuous
        // request replacing it, nothing else here stops this client.
        releaseOnDestroy(mLocationClient);
    }
    /**
     * 在main中用于刷新的列表
     * @param obj
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void appendToRefreshList(Object obj, CompletionHandler handler) throws JSONException {
        // A missing "list" key completes with the parameter-error resource, and nothing is added.
        JSONObject param = (JSONObject) obj;
        if (param.has("list")) {
            JSONArray array = param.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a String or the cast throws. Entries already present are
                // skipped, so ["a","b","a"] adds "a" and "b" once each to the shared list.
                String s = (String) array.get(i);
                if (!BaseDistApplication.refreshList.contains(s)) {
                    BaseDistApplication.refreshList.add(s);
                }
            }
            JsonObject data = createJsonObject();
            handler.complete(data);
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(error);
        }
    }
    @JavascriptInterface
    public void taskCount(Object obj, CompletionHandler handler) throws JSONException {
        JSONObject param = (JSONObject) obj;
        if (param.has("count")) {
            // The count is forwarded as a string on the event bus under id_task_count_notify, for
            // any subscriber to pick up.
            String count = param.optString("count");
            EventBusHelper.post(R.id.id_task_count_notify, count);
            JsonObject data = createJsonObject();
            handler.complete(data);
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(error);
        }
    }
    @JavascriptInterface
    public void toast(Object obj, CompletionHandler handler) throws JSONException {
        JSONObject param = (JSONObject) obj;
        // Without "msg" no toast is shown, but the call still completes with success.
        if (param.has("msg")) {
            ToastUtil.showCenterToastDist(param.getString("msg"));
        }
        handler.complete(createJsonObject());
    }

    /**
     * 直播
     *
     * @param obj
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void live(Object obj, CompletionHandler handler) throws JSONException {
        JSONObject param = (JSONObject) obj;
        if (param.has("url")) {
            String url = param.optString("url");
            // optInt returns 0 when "type" is absent or not a number, so a missing type opens the
            // push screen. Any other value, for example 1 or 5, opens the play screen.
            int type = param.optInt("type"); // 0: 推流 1：拉流
            JsonObject data = createJsonObject();

            // Success is reported as soon as the activity is started, not when the stream begins.
            activity.startActivity(new Intent(activity, type == 0 ? LivePushActivity.class : LivePlayActivity.class).putExtra("url", url));
            handler.complete(data);
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi40));
            handler.complete(error);
        }
    }
    /**
     * 定位
     * @param obj
     * @param handler
     * @throws JSONException
     */
    @JavascriptInterface
    public void location(Object obj, final CompletionHandler handler) throws JSONException {
        JSONObject param = (JSONObject) obj;
        // "OpenLocation" must be the string "1" for a single fix or "2" for continuous updates.
        // Any other value, or no key, completes with the key-error resource.
        if(param.has("OpenLocation") && param.getString("OpenLocation").equals("1")){ // 单次定位
            // The handler is stored before the permission check because the location callbacks
            // read it from the activity later.
            activity.commonCompletionHandler = handler;
            PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent intent = new Intent();
                    intent.setClass(activity,LocationForcegroundService.class);
                    requestLocation();
                }
            });
        } else if(param.has("OpenLocation") && param.getString("OpenLocation").equals("2")){ // 实时定位
            activity.commonCompletionHandler = handler;
            PermissionMgr.checkLocationPermission(activity, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent intent = new Intent();
                    intent.setClass(activity,LocationForcegroundService.class);
                    requestRealTimeLocation();
                }
            });
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror80));
            handler.complete(error);
        }
    }
    /**
     * Receives the one-shot client's result and mirrors mLocationListener's three cases.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            JsonObject data = createJsonObject();
            data.addProperty("longitude", aMapLocation.getLongitude());// 经度
            data.addProperty("latitude", aMapLocation.getLatitude());// 纬度
            data.addProperty("address", aMapLocation.getAddress());
            activity.commonCompletionHandler.complete(data);
        } else if (aMapLocation != null && aMapLocation.getErrorCode() == 12){
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg1)+
                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_LOCATION)+AppDistSPManager.getDefaultCxt().getResources().getString(R.string.forPermission_msg2));
            activity.commonCompletionHandler.complete(error);
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi41));
            activity.commonCompletionHandler.complete(error);
        }
    }
}

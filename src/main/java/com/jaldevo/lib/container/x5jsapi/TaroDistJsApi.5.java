package com.jaldevo.lib.container.x5jsapi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.scheme.SchemeRouter;
import com.jaldevo.lib.container.x5jsapi.util.FileSaveUtil;
import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;
import com.jaldevo.lib.container.x5jsapi.util.SoftKeyboardUtil;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class TaroDistJsApi extends JsApi implements ActionSheet.ActionSheetListener{
    private NetStatusReceiver netStatusReceiver;


    private CompletionHandler actionSheetHandler;


    private boolean isAuthShowing = false;


    private String[] actionSheetItems;
    /**
     * 跳转分发h5
     */
    @JavascriptInterface
    public void jumpVC(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        JsonObject jsonObject = createJsonObject();
        JSONObject jsonObj = (JSONObject) paramsObj;
        if(jsonObj.has("ISJumpTab")&&TextUtils.equals(jsonObj.getString("ISJumpTab"),"yes")){
            EventBusHelper.post(R.id.id_jump_home_tab,paramsObj);
            completionHandlers.complete(jsonObject);
        }else {
            Intent itt = new Intent();
            if(jsonObj.has("JumpAndroidName")){
                String achName = jsonObj.optString("JumpAndroidName");
                if (achName.contains("ContainerH5V1Activity")){
                    // H5容器
                    final Map paramMap = new HashMap<>();
                    if(jsonObj.has("ParamsDic")){
                        String paramsJsonObjStr = jsonObj.optString("ParamsDic");
                        JSONObject paramsJsonObj = new JSONObject(paramsJsonObjStr);
                        Iterator<String> it = paramsJsonObj.keys();
                        while (it.hasNext()){
                            String key = it.next();
                            if (TextUtils.equals(key,"url"))
                                paramMap.put("url",paramsJsonObj.optString(key));
                            if (TextUtils.equals("title",key))
                                paramMap.put("title",paramsJsonObj.optString(key));
                            if (TextUtils.equals("app",key))
                                paramMap.put("app",paramsJsonObj.optString(key));
                            if (TextUtils.equals("appId",key))
                                paramMap.put("appId",paramsJsonObj.optString(key));
                        }
                        if(!paramMap.containsKey("url")) paramMap.put("url","");
                        if(!paramMap.containsKey("app")) paramMap.put("app","");
                        if(!paramMap.containsKey("title")) paramMap.put("title","");
                        if(!paramMap.containsKey("appId")) paramMap.put("appId","");
                    }

                    ContainerApp app = new ContainerApp() {
                        @Override
                        public String getId() {
                            return (String) paramMap.get("appId");
                        }
                        @Override
                        public String getName() {
                            String resultTitle = (String) paramMap.get("title");
                            if(TextUtils.isEmpty(resultTitle)) resultTitle = "";
                            return resultTitle;
                        }

                        @Override
                        public String getUrl() {
                            String resultURL = "";
                            // 拼接url
                            String url = (String) paramMap.get("url");
                            if(url.startsWith("http://")||url.startsWith("https://")){
                                resultURL = url;
                            }else{
                                String partialURL = "dist";
                                if(paramMap.containsKey("app")&&!TextUtils.isEmpty((String)paramMap.get("app"))){
                                    partialURL = (String) paramMap.get("app");
                                }else{
                                    if (!TextUtils.isEmpty(url)&&url.startsWith("ZQT_")) {
                                        partialURL = url;
                                        url = "";
                                    }
                                }
                                if(activity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")&&!TextUtils.isEmpty(H5UpdateHelperDist.BRIDGE_TEST_2)){
                                    // 为完整的本地H5路径
                                    resultURL = H5UpdateHelperDist.BRIDGE_TEST_2 + "/" + "index.html"+url;
                                }else{
                                    // 为完整的本地H5路径
                                    resultURL = "file://"+H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH+"/"+partialURL+"/"+partialURL+"/"+"index.html"+url;
                                    BaseConstants.isClickURL = true;
                                }
                            }

                            if (AppDistSPManager.getDefaultCxt().getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.zyswzfd") && !StringUtils.isEmpty(resultURL) && resultURL.contains("user_phone=${phone}")) {
                                if (CurrentUserDist.getCurrentUser() != null && CurrentUserDist.getCurrentUser().getUserDetails() != null) {
                                    UserDetails userDetails = CurrentUserDist.getCurrentUser().getUserDetails();
                                    if (userDetails.getPhone() != null) {
                                        resultURL = resultURL.replace("${phone}", userDetails.getPhone());
                                    }
                                }
                            }

                            return resultURL;
                        }
                    };

                    String packageName = "";
                    if(paramMap.containsKey("app")&&!TextUtils.isEmpty((String)paramMap.get("app"))) packageName = (String)paramMap.get("app");
                    else packageName = "dist";

                    UploadEvent.Companion.uploadEvent((String) paramMap.get("url"),packageName);
                    ContainerUtil.openPublicH5(activity,app);
                }else if(achName.contains("AppActivity")){
                    String finalClassName = "";
                    // 动态提取AppActivity所在包名
                    if(activity.getPackageName().startsWith("com.jaldevo.zqt.gov.baseapp")||
                            activity.getPackageName().contains("com.jaldevo.zqt.gov.parkapp")||
                            activity.getPackageName().contains("com.jaldevo.zqt.gov.xswghapp")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.huanke")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.jbnew")
                    ||activity.getPackageName().contains("com.jaldevo.zqt.gov.stoneapp")
                    ){
                        finalClassName = "com.jaldevo.zqt.gov.baseapp.ui.app.AppActivity";
                    }else if(activity.getPackageName().startsWith("com.jaldevo.zqt.gov.jiangsu")){
                        finalClassName = "com.jaldevo.zqt.gov.jiangsu.ui.app.AppActivity";
                    }else if(achName.contains("com.jaldevo.zqtcompany.yx")){
                        finalClassName = "com.jaldevo.zqtcompany.ui.app.AppActivity";
                    }else if(activity.getPackageName().startsWith("com.jaldevo.zqtcompany")||
                            activity.getPackageName().contains("com.jaldevo.zqtparkcompany")||
                            activity.getPackageName().contains("com.jaldevo.zqt.company.jbnew")||
                    activity.getPackageName().contains("com.jaldevo.zhihuitaocicompany")
                    ){
                        // 跳转企业应用
                        String url = "zqtrouter://router:80/TabViewController?JumpTabNum=2";
                        SchemeRouter.dealScheme(activity, url);
                        return;
                    }else{
                        finalClassName = activity.getPackageName()+".ui.app.AppActivity";
                    }
                    itt.setClassName(activity,finalClassName);
                    List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(itt, 0);
                    if (reListA != null && reListA.size() > 0) {
                        activity.startActivity(itt);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }else if(achName.contains("PerSetting")){
                    LogUtils.e("@@@@"+activity.getPackageName());
                    String finalPerIndexClassName = "";
                    if(activity.getPackageName().startsWith("com.jaldevo.zqtcompany")
                            || activity.getPackageName().startsWith("com.jaldevo.zqtparkcompany")){
                        String isMasterAdmin = AppDistSPManager.getValue(String.class, "IS_MASTER_ADMIN");
                        if (isMasterAdmin.equals("1")){
                            //组管理员角色
                            finalPerIndexClassName ="com.jaldevo.zqtcompany.ui.setting.cominfo.CompanyInfoActivity";
                        }else {
                            //普通成员角色
                            finalPerIndexClassName ="com.jaldevo.zqtcompany.ui.setting.pinfo.PerInfoActivity";
                        }
                    }
                    itt.setClassName(activity, finalPerIndexClassName);
                    List<ResolveInfo> reList = activity.getPackageManager().queryIntentActivities(itt, 0);
                    if (reList != null && reList.size() > 0) {
                        if (jsonObj.has("backReload")&&TextUtils.equals(jsonObj.getString("backReload"),"true"))
                            activity.startActivityForResult(itt,9911);
                        else
                            activity.startActivity(itt);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }else if(achName.equals("GovernContactActivity")){
                    itt.setClassName(activity,"com.jaldevo.contact.company.government.GovernContactActivity");
                    List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(itt, 0);
                    if (reListA != null && reListA.size() > 0) {
                        activity.startActivity(itt);
                    }else{
                        ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                    }
                }
                else{
                    itt.setClassName(activity, achName);
                    if(jsonObj.has("ParamsDic")){
                        String paramsJsonObjStr = jsonObj.getString("ParamsDic");
                        JSONObject paramsJsonObj = new JSONObject(paramsJsonObjStr);
                        Iterator<String> it = paramsJsonObj.keys();
                        while (it.hasNext()){
                            String key = it.next();
                            itt.putExtra(key,paramsJsonObj.getString(key));
                        }
                    }
                    // ZQT协议的特殊处理
                    if(achName.contains("OpenRouter")){
                        String targetURIStr = itt.getStringExtra("url");
                        if(!TextUtils.isEmpty(targetURIStr)&&targetURIStr.startsWith("zqtrouter")){
                            SchemeRouter.dealScheme(activity, targetURIStr);
                        }else{
                            ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror18);
                        }
                        return;
                    }else{
                        List<ResolveInfo> reListA = activity.getPackageManager().queryIntentActivities(itt, 0);
                        if (reListA != null && reListA.size() > 0) {
                            activity.startActivity(itt);
                        }else{
                            ToastUtil.showCenterToastDist(R.string.device_storagejsapi_keyerror17);
                        }
                    }
                }
            }else{
                completionHandlers.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror19)));
            }
        }
    }

    /**
     * 将传入的JSON写入文件
     */
    @JavascriptInterface
    public void log(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {

        JSONObject jsonObject = (JSONObject) paramsObj;
        jsonObject.keys();
        String rightString = jsonObject.toString();
        FileSaveUtil.writeFile(activity,rightString);
    }

    @JavascriptInterface
    public void makePhoneCall(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        final JSONObject jsonObject = (JSONObject) paramsObj;
        if (jsonObject.has("phoneNumber")) {
            final String phone = jsonObject.getString("phoneNumber");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            PanterDialog dialog = new PanterDialog(activity);
                            dialog.setMessage(phone)
                                    .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror68))
                                    .setPositive(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror69), new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog dialog) {
                                            Intent intent = IntentUtils.getCallIntent(phone);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE) // 动画弹窗入场方式
                                    .isCancelable(false) // 是否可取消
                                    .show();

                            JsonObject jsonObject2 = JsApi.createTaroErrMsgJsonObject(
                                    AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror70), String.valueOf(JsonCode.SUCCESS.getCode()));
                            completionHandlers.complete(createTaroSuccessJsonObject(jsonObject2));
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionDenied, String permissionNoEnsure, String permissionPermanentDenied) {
                            JsonObject jsonObject = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi14));
                            completionHandlers.complete(jsonObject);
                        }
                    }, true,"5");
                }
            });
        } else {
            JsonObject jsonObject1 = createTaroFailJsonObject(createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror71), String.valueOf(JsonCode.FAIL.getCode())));
            completionHandlers.complete(jsonObject1);
        }
    }

    @JavascriptInterface
    public void offNetworkStatusChange(Object paramsObj, CompletionHandler completionHandlers) throws JSONException {
        try{
            if(netStatusReceiver!=null){
                activity.unregisterReceiver(netStatusReceiver);
            }
            JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror64), String.valueOf(JsonCode.SUCCESS.getCode()));
            completionHandlers.complete(createTaroSuccessJsonObject(j));
        }catch (Exception e){
            JsonObject resultObj = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror65), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlers.complete(createTaroFailJsonObject(resultObj));
        }
    }
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        jsonObject.addProperty("tapIndex",String.valueOf(actionSheetItems.length));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));
    }
    @JavascriptInterface
    public void onKeyboardHeightChange(Object paramsObj, final CompletionHandler completionHandlers) throws JSONException {
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!TextUtils.isEmpty(activity.id_2)) {
                        if("debug-002".equalsIgnoreCase(activity.id_2)) {
                            InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    SoftKeyboardUtil.observeSoftKeyboard(activity, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
                        @Override
                        public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                            JsonObject resultJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror42));
                            resultJson.addProperty("height",softKeybardHeight);
                            completionHandlers.complete(createTaroSuccessJsonObject(resultJson));
                        }
                    });
                }
            });
        }catch (Exception e){
            JsonObject resultJson = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror43));
            completionHandlers.complete(createTaroFailJsonObject(resultJson));
        }
    }

    @JavascriptInterface
    public void onNetworkStatusChange(Object paramsObj, CompletionHandler completionHandlers) throws JSONException {
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            netStatusReceiver = new NetStatusReceiver();
            netStatusReceiver.setNetStateListener(new NetStatusReceiver.INetStatusListener() {
                @Override
                public void getNetState(int status) {
                    if(status == 0){
                        JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror61), String.valueOf(JsonCode.FAIL.getCode()));
                        j.addProperty("isConnected",false);
                        completionHandlers.complete(createTaroSuccessJsonObject(j));
                    }else{
                        JsonObject j = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror62), String.valueOf(JsonCode.SUCCESS.getCode()));
                        j.addProperty("isConnected",true);
                        int currentNetStatus = NetWorkUtils.getNetWorkType(activity);
                        if(4 == currentNetStatus){
                            j.addProperty("networkType","4g");
                        }else if(3 == currentNetStatus){
                            j.addProperty("networkType","3g");
                        }else if(2 == currentNetStatus){
                            j.addProperty("networkType","2g");
                        }else if(1 == currentNetStatus){
                            j.addProperty("networkType","wifi");
                        }else{
                            j.addProperty("networkType","none");
                        }
                        completionHandlers.complete(createTaroSuccessJsonObject(j));
                    }
                }
            });
            activity.registerReceiver(netStatusReceiver, intentFilter);
        }catch (Exception e){
            JsonObject resultObj = createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror63), String.valueOf(JsonCode.FAIL.getCode()));
            completionHandlers.complete(createTaroFailJsonObject(resultObj));
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror56));
        jsonObject.addProperty("tapIndex",String.valueOf(index));
        actionSheetHandler.complete(createTaroSuccessJsonObject(jsonObject));
    }
    @JavascriptInterface
    public void oneKeylogin(Object obj, final CompletionHandler commonCompletionHandler) throws JSONException {
        try{
            activity.commonCompletionHandler = commonCompletionHandler;
            if(isAuthShowing)
                return;
            sdkOneKeyInit(CommonConstants.DIST_AUTH_SECRET);
        }catch (Exception e){
            JsonObject result = JsApi.createTaroFailJsonObject( JsApi.createTaroErrMsgJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.result_dealDif) ,String.valueOf(JsonCode.FAIL.getCode())));
            commonCompletionHandler.complete(result);
        }
    }
}

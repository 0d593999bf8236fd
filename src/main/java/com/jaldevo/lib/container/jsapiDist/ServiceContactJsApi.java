/*
 * Bridges contact-book actions from a WebView page: choose launches a people chooser for a result,
 * and detail opens a member detail screen. Both read a JSONObject argument, fill missing
 * identifiers from the current user in CurrentUserDist, and start activities from the inherited
 * host activity.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUserDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.company.contactchoose.UserChooseActivity;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人模块
 */
public class ServiceContactJsApi extends JsApi {
    /**
     * Request code passed to startActivityForResult for the chooser, so the host activity can
     * match the returned result to this call.
     */
    public static final int REQUEST_CODE_MULTI = 222;

    public ServiceContactJsApi(ContainerActivity activity){
        this.activity = activity;
    }

    /**
     * 通讯录 选择联系人
     *
     * @param arg0
     * @param completionHandler
     */
    @JavascriptInterface
    public void choose(Object arg0, CompletionHandler completionHandler) throws JSONException {
        //arg0 {jsonObject: forwardMsg: String, maxNum: int, chooseDatas: 已选择人的集合[], chooseType, chooseRange, dataToShow, baseId, userId}

        /** 跳转人员选择界面 */

        JSONObject jsonObject = (JSONObject) arg0;
        // Every field is optional: a missing int reads as 0 and a missing string as an empty
        // string.
        int maxNum = jsonObject.optInt("maxNum");
        String forwardMsg = jsonObject.optString("forwardMsg");
        String chooseDatas = jsonObject.optString("chooseDatas");
        int chooseType = jsonObject.optInt("chooseType");
        int chooseRange = jsonObject.optInt("chooseRange");
        String dataToShow = jsonObject.optString("dataToShow");// 用于展示默认的部门或组织
        String baseId = jsonObject.optString("baseId");
        String userId = jsonObject.optString("userId");
        // An empty baseId or userId falls back to the signed-in user's details, so a current user
        // must exist whenever the page omits them.
        if (StringUtils.isEmpty(baseId)) {
            baseId = CurrentUserDist.getCurrentUser().getUserDetails().getBaseId();
        }
        if (StringUtils.isEmpty(userId)) {
            userId = CurrentUserDist.getCurrentUser().getUserDetails().getUserId();
        }
        // The handler is not completed here but stored in the activity's shared field, so a second
        // choose call before a result replaces the earlier pending handler.
        activity.commonCompletionHandler = completionHandler;

        Class<?> cls = UserChooseActivity.class;
        // The gov chooser class is used when the package name contains gov or the app code
        // contains zfd; otherwise the imported company chooser is used.
        if (activity.getPackageName().contains("gov") || CommonConstants.APP_CODE.contains("zfd")) {
            cls = com.jaldevo.lib.container.activity.gov.contactchoose.UserChooseActivity.class;
        }

        // For two specific package-name prefixes, chooseType and chooseRange are forced to 1,
        // whatever the page sent.
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")
                || AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqydtest")) {
            chooseType = 1;
            chooseRange = 1;
        }

        Intent intent = new Intent(activity, cls);
        intent.putExtra("chooseDatas", chooseDatas);
        // maxNum travels under the extra key numdatas, not under its own name.
        intent.putExtra("numdatas", maxNum);//数量限制
        intent.putExtra("chooseRange", chooseRange);
        intent.putExtra("chooseType", chooseType);
        intent.putExtra("dataToShow", dataToShow);
        intent.putExtra("forwardMsg", forwardMsg);
        intent.putExtra("baseId", baseId);
        intent.putExtra("userId", userId);
        activity.startActivityForResult(intent, REQUEST_CODE_MULTI);
    }


    /**
     * 通讯录 查看联系人详情
     *
     * @param arg0
     * @param completionHandler
     */
    @JavascriptInterface
    public void detail(Object arg0, CompletionHandler completionHandler) throws JSONException {
        //arg0:JSONObject: userId,imId
        JSONObject inputArg = (JSONObject) arg0;
        // Success is reported to the page before the detail screen starts, and only userId is
        // required; imId defaults to an empty string.
        if (inputArg.has("userId")) {
            String id = inputArg.optString("userId");
            String imId = inputArg.optString("imId");
            JsonObject jsonObject = createJsonObject();
            completionHandler.complete(jsonObject);
            // 打开联系人详情界面
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("imId", imId);
            intent.putExtra("baseId", CurrentUserDist.getCurrentUser().getUserDetails().getBaseId());
            // The target class name is built from the distribution type, e.g. a type of gov gives
            // com.jaldevo.contact.gov.detail.MemberDetailsActivity; startActivity throws if no
            // such activity is registered.
            intent.setClassName(activity, "com.jaldevo.contact." + CommonUtils.getDistType(activity) + ".detail.MemberDetailsActivity");
            activity.startActivity(intent);
        } else {
            // Without userId the page gets the device_basejsapi26 error and no screen opens.
            String message = AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi26);
            JsonObject errorJsonObject = createErrorJsonObject(message);
            completionHandler.complete(errorJsonObject);
            return;
        }
    }
}

/*
 * Lets a web page open a contact chooser or a member details screen. choose reads its options with
 * defaults, falls back to the current user's baseId and userId, stores the handler on the activity
 * and starts the chooser for a result; it does not complete the handler itself. detail completes
 * at once and then starts a details activity located by class name.
 */
package com.jaldevo.lib.container.jsapi;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.company.contactchoose.UserChooseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceContactJsApi extends JsApi {

    /**
     * Request code for the chooser launch; whatever handles the activity result must compare
     * against this value.
     */
    public static final int REQUEST_CODE_MULTI = 222;

    public ServiceContactJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * 联系人
     *
     * @param obj
     * @param commonCompletionHandler
     */
    @JavascriptInterface
    public void choose(Object obj, CompletionHandler commonCompletionHandler) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;
        // optInt and optString return 0 and an empty string for absent keys, so a missing maxNum,
        // chooseType or chooseRange reaches the chooser as 0.
        int numdatas = jsonObject.optInt("maxNum");
        String forwardMsg = jsonObject.optString("forwardMsg");//额外信息
        String chooseDatas = jsonObject.optString("chooseDatas");
        int chooseType = jsonObject.optInt("chooseType");
        int chooseRange = jsonObject.optInt("chooseRange");
        String dataToShow = jsonObject.optString("dataToShow");



        String baseId = jsonObject.optString("baseId");//客户端传进来baseid
        // An empty or absent baseId falls back to the signed-in user's value; userId below follows
        // the same rule.
        if(StringUtils.isEmpty(baseId)){
            baseId = CurrentUser.getCurrentUser().getUserDetails().getBaseId();
        }

        String userId = jsonObject.optString("userId");//客户端传进来userId
        if(StringUtils.isEmpty(userId)){
            userId = CurrentUser.getCurrentUser().getUserDetails().getUserId();
        }


        // The handler is parked on the activity because the answer only arrives with the chooser's
        // activity result; a second choose call replaces the earlier handler.
        activity.commonCompletionHandler = commonCompletionHandler;

        Class<?> contactClz = UserChooseActivity.class;

        //政府定制
        if (activity.getPackageName().contains("gov") || CommonConstants.APP_CODE.contains("zfd")) {
            contactClz = com.jaldevo.lib.container.activity.gov.contactchoose.UserChooseActivity.class;
        }

        //特定定制包固定选择范围和类型
        if (AppUtils.getAppPackageName().startsWith("com.jaldevo.zqt.gov.baseapp.yxzfd")
                || AppUtils.getAppPackageName().startsWith("com.jaldevo.zqtcompany.yxqydtest")) {
            // These builds force range and type to 1, overriding whatever the page requested.
            chooseRange  = 1;
            chooseType = 1;
        }
        Intent intent = new Intent(activity, contactClz);
        intent.putExtra("chooseDatas",chooseDatas);
        // The page's maxNum travels under the extra key "numdatas".
        intent.putExtra("numdatas", numdatas);
        intent.putExtra("chooseRange", chooseRange);
        intent.putExtra("chooseType", chooseType);
        intent.putExtra("dataToShow", dataToShow);
        intent.putExtra("forwardMsg", forwardMsg);
        intent.putExtra("baseId", baseId);
        intent.putExtra("userId", userId);

        activity.startActivityForResult(intent,REQUEST_CODE_MULTI);
    }

    @JavascriptInterface
    public void detail(Object obj, CompletionHandler handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) obj;
        // Only presence is checked, so an empty userId still opens the details screen.
        if (!jsonObject.has("userId")){
            handler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi26)));
            return;
        }
        String userId = jsonObject.optString("userId");
        String imId = jsonObject.optString("imId");
        // Success is reported before the details screen is started.
        handler.complete(createJsonObject());

        Intent intent = new Intent();
        intent.putExtra("id", userId);
        intent.putExtra("imId", imId);
        intent.putExtra("baseId", CurrentUser.getCurrentUser().getUserDetails().getBaseId());
        // The target class name is built at runtime from getDistType, so a class must exist under
        // that name for the distribution or the launch fails.
        intent.setClassName(activity, "com.jaldevo.contact." + CommonUtils.getDistType(activity) + ".detail.MemberDetailsActivity");
        activity.startActivity(intent);
    }
}

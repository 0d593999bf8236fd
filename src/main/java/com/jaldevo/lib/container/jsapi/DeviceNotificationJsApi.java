/*
 * Shows native UI on behalf of web pages: alert and confirm dialogs, an action sheet and a loading
 * indicator, each reporting back through a CompletionHandler. The action sheet's answer arrives
 * later through the ActionSheetListener callbacks, so actionSheet stores the handler and the item
 * list in fields that onDismiss and onOtherButtonClick read. The preloader dialog and its timer
 * Handler are created on first use and reused by later calls, and hidePreloader closes that same
 * dialog.
 */
package com.jaldevo.lib.container.jsapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.view.actionsheet.ActionSheet;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNotificationJsApi extends JsApi implements ActionSheet.ActionSheetListener {

    /**
     * Created on the first showPreloader call and reused afterwards, so later calls keep the style
     * and hint text set the first time.
     */
    private ZLoadingDialog progressDialog;
    /**
     * Holds the handler of the most recent actionSheet call; a new call replaces it, so the sheet
     * callbacks answer only the latest caller.
     */
    private CompletionHandler actionSheetHandler;
    /**
     * Items of the last sheet shown; onDismiss reports their count as the cancel result.
     */
    private String[] actionSheetItems;
    /**
     * Created on first use with new Handler(), which binds it to the Looper of the calling thread.
     */
    private Handler preloaderHandler;

    public DeviceNotificationJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * an native alert dialog (not custom HTML modals)
     */
    @JavascriptInterface
    public void alert(Object obj, final CompletionHandler completionHandler) throws JSONException {

        final JsonObject result = createJsonObject();
        JSONObject jsonObject = (JSONObject) obj;
        // Both msg and title are required. Without either one, no dialog is shown and an error is
        // returned at once.
        if (jsonObject.has("msg") && jsonObject.has("title")) {
            String message = jsonObject.getString("msg");
            String title = jsonObject.getString("title");
            //实例化构造器
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            //设置标题内容
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The answer is sent only when the confirm button is pressed, so the page
                    // waits until the user acts on the dialog.
                    completionHandler.complete(result);
                }
            });
            builder.create().show();
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi13));
            completionHandler.complete(error);
        }
    }


    /**
     * an native alert dialog with two buttons (not custom HTML modals)
     */
    @JavascriptInterface
    public void confirm(Object obj, final CompletionHandler completionHandler) throws JSONException {
        final JsonObject result = createJsonObject();
        JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("msg") && jsonObject.has("title")) {
            String message = jsonObject.getString("msg");
            String title = jsonObject.getString("title");
            //实例化构造器
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            //设置标题内容
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // result "1" means confirm and "2" means cancel. Closing the dialog any other
                    // way, such as with the back key, calls neither listener.
                    result.addProperty("result", "1");
                    completionHandler.complete(result);
                }
            });
            builder.setNegativeButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.addProperty("result", "2");
                    completionHandler.complete(result);
                }
            });
            builder.create().show();
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi13));
            completionHandler.complete(error);
        }

    }

    /**
     * a native action sheet
     */
    @JavascriptInterface
    public void actionSheet(Object obj, final CompletionHandler completionHandler) throws JSONException {
        // The handler is stored before the input is checked, so even a rejected call replaces the
        // handler the sheet callbacks will use.
        actionSheetHandler = completionHandler;
        JSONObject jsonObject = (JSONObject) obj;
        if (jsonObject.has("items")) {
            // items must be a JSONArray. Each entry is read with getString, which turns numbers
            // into their text form.
            JSONArray items = (JSONArray) jsonObject.get("items");
            String title = jsonObject.optString("title");
            if (items.length() > 0) {
                String[] actionItems = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    actionItems[i] = items.getString(i);
                }
                actionSheetItems = actionItems;
                activity.setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                        .setCancelButtonTitle(title)
                        .setOtherButtonTitles(actionItems)
                        .setCancelButtonTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.cancel))
                        .setCancelableOnTouchOutside(true)
                        .setListener(this)
                        .show();

            } else {
                JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror54));
                completionHandler.complete(error);
            }
        } else {
            JsonObject error = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror55));
            completionHandler.complete(error);
        }
    }

    /**
     * create/show native preloader
     */
    @JavascriptInterface
    public void showPreloader(Object obj, CompletionHandler completionHandler) {
        JsonObject result = createJsonObject();
        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(activity);
            // Z_TYPE is looked up by name with valueOf, which throws IllegalArgumentException if
            // no constant has that name.
            progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                    .setHintText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror52))
                    .setHintTextColor(Color.WHITE)  // 设置字体颜色
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                    .show();
        } else {
            progressDialog.show();
        }

        // 5秒后消失
        if (preloaderHandler == null) {
            preloaderHandler = new Handler();
        } else {
            preloaderHandler.removeCallbacksAndMessages(null);
        }
        preloaderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 5000);
        // The page is answered immediately, not when the indicator closes.
        completionHandler.complete(result);
    }

    /**
     * hides preloader
     */
    @JavascriptInterface
    public void hidePreloader(Object obj, CompletionHandler completionHandler) {
        JsonObject result = createJsonObject();
        // If showPreloader never ran, there is no dialog to close. Any pending timer stays posted.
        if (progressDialog != null)
            progressDialog.dismiss();
        completionHandler.complete(result);
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        JsonObject result = createJsonObject();
        result.addProperty("result", String.valueOf(actionSheetItems.length));
        actionSheetHandler.complete(result);// 取消
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        JsonObject result = createJsonObject();
        result.addProperty("result", String.valueOf(index));
        actionSheetHandler.complete(result);  // 选择指定的哪个
    }
}

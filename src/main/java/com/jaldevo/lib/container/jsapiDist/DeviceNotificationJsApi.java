/*
 * Shows native dialogs for web pages: alert and confirm build AlertDialogs, actionSheet opens an
 * ActionSheet, and showPreloader and hidePreloader drive a loading dialog. The dialog methods
 * answer through the CompletionHandler only when the user acts; the action sheet keeps its handler
 * in a field because the answer arrives later through the ActionSheetListener callbacks. The
 * preloader dialog and its timer Handler are created once and reused across calls.
 */
package com.jaldevo.lib.container.jsapiDist;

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
     * Handler of the most recent actionSheet call; a new call replaces it, so a sheet's answer
     * always goes to the latest stored handler.
     */
    private CompletionHandler actionSheetHandler;
    /**
     * Created on the first showPreloader and kept for reuse.
     */
    private ZLoadingDialog progressDialog;
    /**
     * Items of the last sheet shown; onDismiss uses its length as the cancel result.
     */
    private String[] actionSheetItems;
    /**
     * Schedules the automatic preloader dismissal; each showPreloader clears earlier pending
     * callbacks first.
     */
    private Handler preloaderHandler;

    public DeviceNotificationJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires both msg and title, otherwise completes at once with device_basejsapi13. With both
     * present, the empty result completes only when the confirm button is pressed.
     */
    @JavascriptInterface
    public void alert(Object data, final CompletionHandler completionHandler) throws JSONException {
        final JsonObject result = createJsonObject();
        JSONObject listObj = (JSONObject) data;
        if (listObj.has("msg") && listObj.has("title")) {
            String message = listObj.getString("msg");
            String title = listObj.getString("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    completionHandler.complete(result);
                }
            });
            builder.create().show();
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi13)));
        }
    }

    @JavascriptInterface
    public void confirm(Object data, final CompletionHandler completionHandler) throws JSONException {
        // The same result object is shared by both button listeners: confirm answers result "1",
        // cancel answers "2".
        final JsonObject result = createJsonObject();
        JSONObject listObj = (JSONObject) data;
        if (listObj.has("msg") && listObj.has("title")) {
            String message = listObj.getString("msg");
            String title = listObj.getString("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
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
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi13)));
        }
    }

    /**
     * Requires items, msg and title; items must be a non-empty JSON array whose entries are read
     * as strings. The handler is saved before validation, and the answer comes later from
     * onOtherButtonClick or onDismiss.
     */
    @JavascriptInterface
    public void actionSheet(Object data, CompletionHandler completionHandler) throws JSONException {
        this.actionSheetHandler = completionHandler;
        JSONObject listObj = (JSONObject) data;
        if (listObj.has("items") && listObj.has("msg") && listObj.has("title")) {
            JSONArray menuJson = (JSONArray) listObj.get("items");
            // "msg" is required even though its value is not shown
            listObj.getString("msg");
            String title = listObj.getString("title");
            if (menuJson.length() > 0) {
                String[] items = new String[menuJson.length()];
                for (int i = 0; i < menuJson.length(); i++) {
                    items[i] = menuJson.getString(i);
                }
                actionSheetItems = items;
                // The theme is set on the activity before the builder runs so the sheet is created
                // under ActionSheetStyleiOS7.
                activity.setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                        .setTitle(title)
                        .setOtherButtonTitles(items)
                        .setCancelButtonTitle(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.cancel))
                        .setCancelableOnTouchOutside(true).setListener(this).show();
            } else {
                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror54)));
            }
        } else {
            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror55)));
        }
    }

    @Override //点击非item项
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        JsonObject result = createJsonObject();
        // Dismissal reports the item count, one past the last valid index: with 3 items a cancel
        // gives "3", while item taps give "0" to "2".
        result.addProperty("result", String.valueOf(actionSheetItems.length));
        actionSheetHandler.complete(result);
    }

    @Override  //点击item项结果
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        JsonObject result = createJsonObject();
        result.addProperty("result", String.valueOf(index));
        actionSheetHandler.complete(result);
    }

    /**
     * Shows the loading dialog and completes at once without waiting. Each call restarts a 5000 ms
     * timer that dismisses the dialog, so it closes 5 seconds after the latest call unless
     * hidePreloader runs first.
     */
    @JavascriptInterface
    public void showPreloader(Object data, CompletionHandler completionHandler) {
        JsonObject result = createJsonObject();
        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(activity);
            progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                    .setHintText(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror52))
                    .setHintTextColor(Color.WHITE)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111")) // 设置背景色
                    .show();
        } else
            progressDialog.show();
        // removeCallbacksAndMessages(null) drops the earlier pending dismissal, so repeated calls
        // do not close the dialog early.
        if (preloaderHandler == null)
            preloaderHandler = new Handler();
        else
            preloaderHandler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        };
        preloaderHandler.postDelayed(runnable, 5000);
        completionHandler.complete(result);
    }

    /**
     * Dismisses the dialog if it was ever created and completes with an empty result; the pending
     * timer is left in place.
     */
    @JavascriptInterface
    public void hidePreloader(Object data, CompletionHandler completionHandler) {
        JsonObject result = createJsonObject();
        if (progressDialog != null)
            progressDialog.dismiss();
        completionHandler.complete(result);
    }


}

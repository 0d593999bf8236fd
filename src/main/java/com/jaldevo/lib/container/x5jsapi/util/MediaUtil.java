/*
 * Connects script calls for the camera, image picking and file picking to native screens, each
 * behind a runtime permission prompt from PermissionMgr. Every public entry point casts the
 * incoming data to a JSONObject, stores the caller's CompletionHandler in the activity's shared
 * commonCompletionHandler field, and reads title, content and alert flags. It then chooses a path
 * on PermissionUtils.judgeIsOnline(). When that returns false, the permission codes must come from
 * the request's own "permissions" array; otherwise fixed codes are used. A grant launches
 * TakeCameraActivity, PictureSelector, FilePickerActivity or FileSelector for a result, and a
 * denial completes the handler at once with a fail object built by JsApi.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.framework.water.TakeCameraActivity;
import com.jaldevo.lib.base.util.GlideEngine;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.file.FilePickerActivity;
import com.jaldevo.lib.container.fileselectorlib.FileSelector;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.JsApi;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points. The one piece of state they touch is the activity's
 * commonCompletionHandler. Each call overwrites it, so the handler of the latest call from any
 * method here is the one left on the activity.
 */
public class MediaUtil {
    /**
     * 拍照
     * @param context
     * @param data
     * @param handler
     * @throws JSONException
     */
    public static void openCarema(ContainerActivity context, Object data, CompletionHandler handler) throws JSONException{
        // The cast throws ClassCastException if data is not an org.json JSONObject. Every option
        // below is read from it.
        JSONObject args = (JSONObject) data;
        // Stored before any prompt is shown, so the handler is already on the activity while the
        // permission dialogs are open.
        context.commonCompletionHandler = handler;
        // The default prompt title comes from resources. A non-empty "title" in the request
        // replaces it. An empty string keeps the default.
        String defaultTitle = context.getResources().getString(R.string.forPermission_tips);
        //参数有传递则用自定义的
        String title = args.has("title") && !StringUtils.isEmpty(args.getString("title"))
                ? args.getString("title") : defaultTitle;
        String content = "";
        if(args.has("content") && !StringUtils.isEmpty(args.getString("content"))) {
            content = args.getString("content");
        }
        // The alert is shown by default, and either flag turns it off. For example,
        // {hide_alert:"false", hideAlert:"1"} gives false, and {hide_alert:"true"} alone also
        // gives false. Any other value of either key leaves it true.
        boolean showAlert = !args.has("hide_alert") || !args.getString("hide_alert").equals("true");
        if(args.has("hideAlert") && args.getString("hideAlert").equals("1")) {
            showAlert = false;
        }
        // content and showAlert are reassigned above, so they are not effectively final and cannot
        // be captured by the anonymous listeners. These copies can be. title is assigned once and
        // is captured directly.
        String finalContent = content;
        boolean finalShowAlert = showAlert;
        // A false result means the permission codes must be supplied in the request's
        // "permissions" array. Without that array the call fails at once, before any prompt.
        if(!PermissionUtils.judgeIsOnline()){
            //x5 h5权限不允许
            if(!args.has("permissions")) {
                JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                        context.getResources().getString(R.string.device_storagejsapi_keyerror78),
                        String.valueOf(JsonCode.FAIL.getCode()));
                // Only this missing-array failure adds a "type" property. The failures built from
                // a denied permission below do not add it.
                jsonObject.addProperty("type","1");
                handler.complete(JsApi.createTaroFailJsonObject(jsonObject));
                return;
            }
            if(args.has("permissions")){
                //x5 有配置权限
                JSONArray pers = args.getJSONArray("permissions");
                //"1" 单独先申请，其余权限之后申请
                boolean hasFirst = false;
                // Each matching "1" entry is removed from pers, and hasFirst records that one was
                // found. pers is the array object stored inside args, so the removal also shows in
                // the args.toString() later sent to the camera. For example, ["1","2"] leaves
                // ["2"] with hasFirst true.
                for (int i = 0; i < pers.length(); i++) {
                    if (StringUtils.equals(pers.getString(i), "1")) {
                        pers.remove(i);
                        hasFirst = true;
                    }
                }
                if(pers==null){
                    handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                            String.valueOf(JsonCode.FAIL.getCode()),
                            context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                    )));
                    return;
                }
                // "1" is requested alone first. The remaining entries are requested only once it
                // is granted, and the camera opens only after both grants, or after the first alone
                // when nothing remains.
                if(hasFirst){
                    // The first prompt covers code "1" alone and uses the caller's content. A
                    // denial here completes the handler with a fail object, and nothing further is
                    // requested.
                    PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            // When "1" was the only entry, pers is empty after the loop. Granting
                            // "1" then opens the camera directly.
                            if (pers == null || pers.length() <= 0) {
                                // The whole request JSON travels as the "arg" extra string. The
                                // photo result returns to the activity under request code 7788,
                                // and this method does not complete the handler on that path.
                                Intent intent = new Intent(context, TakeCameraActivity.class);
                                intent.putExtra("arg", args.toString());
                                // The field is set again just before the launch because another
                                // call may have replaced it while the prompt was open.
                                context.commonCompletionHandler = handler;
                                context.startActivityForResult(intent, 7788);
                                return;
                            }
                            if (pers != null && pers.length() > 0) {
                                // The remaining entries are asked for in one request. For
                                // ["1","2"], this prompt covers ["2"], and the camera opens only
                                // from its grant listener.
                                PermissionMgr.reqPermission(context, title, finalContent, new PermissionMgr.PermissionGrantListener() {
                                    @Override
                                    public void permissionHasGranted(String permission) {
                                        Intent intent = new Intent(context, TakeCameraActivity.class);
                                        intent.putExtra("arg", args.toString());
                                        context.commonCompletionHandler = handler;
                                        context.startActivityForResult(intent, 7788);
                                    }
                                }, new PermissionMgr.MultiPermissionDeniedListener() {
                                    @Override
                                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                                        // In the four-argument form the fail code comes first,
                                        // followed by the denied permission's name, the reason and
                                        // the permission as reported to this listener.
                                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                    }
                                }, finalShowAlert, pers);
                            }
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionName, String reason, String permission) {
                            JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                            handler.complete(JsApi.createTaroFailJsonObject(respErr));
                        }
                    },showAlert ,"1" );
                } else {
                    // Without "1" and with an empty array, such as [], there is nothing to
                    // request. The call fails with the same resource message used when the array
                    // is missing.
                    if(pers == null || pers.length() <= 0){
                        handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                                String.valueOf(JsonCode.FAIL.getCode()),
                                context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                        )));
                        return;
                    }
                    // All entries are requested together. For ["2","3"], one grant covering both
                    // opens the camera, and a denial of either reports that permission's name and
                    // reason.
                    PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent intent = new Intent(context, TakeCameraActivity.class);
                            intent.putExtra("arg", args.toString());
                            context.commonCompletionHandler = handler;
                            context.startActivityForResult(intent, 7788);
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionName, String reason, String permission) {
                            JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                            handler.complete(JsApi.createTaroFailJsonObject(respErr));
                        }
                    },showAlert ,pers );
                }
            }
        } else if(args.has("is_need_watermark")) {
            // On this path, is_need_watermark equal to "true" asks for "1" and then "2" one after
            // the other. The camera opens only after both are granted. Any other value asks for
            // "2" alone.
            if(args.getString("is_need_watermark").equals("true")) {
                PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The nested prompt runs only from the first grant, so a denial of "1"
                        // never reaches this request for "2".
                        PermissionMgr.reqPermission(context, title, finalContent, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                Intent intent = new Intent(context, TakeCameraActivity.class);
                                intent.putExtra("arg", args.toString());
                                context.commonCompletionHandler = handler;
                                context.startActivityForResult(intent, 7788);
                            }
                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String permissionName, String reason, String permission) {
                                JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                handler.complete(JsApi.createTaroFailJsonObject(respErr));
                            }
                        }, finalShowAlert, "2");
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                    }
                },finalShowAlert ,"1" );
            } else {
                // When the key is present but not "true", the flow is the same as when the key is
                // absent: a single prompt for "2", then the camera.
                PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        Intent intent = new Intent(context, TakeCameraActivity.class);
                        intent.putExtra("arg", args.toString());
                        context.commonCompletionHandler = handler;
                        context.startActivityForResult(intent, 7788);
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                    }
                },showAlert ,"2" );
            }
        } else {
            // This is the default path when the key is absent. It shows one prompt for "2" and
            // then launches the camera with request code 7788.
            PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    Intent intent = new Intent(context, TakeCameraActivity.class);
                    intent.putExtra("arg", args.toString());
                    context.commonCompletionHandler = handler;
                    context.startActivityForResult(intent, 7788);
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permissionName, String reason, String permission) {
                    JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                    handler.complete(JsApi.createTaroFailJsonObject(respErr));
                }
            },showAlert ,"2" );
        }
    }

    /**
     * 打开相册
     * @param contexts
     * @param data
     * @param handler
     * @throws JSONException
     */
    public static void chooseAlbum(ContainerActivity contexts, Object data, CompletionHandler handler) throws JSONException{
        // The cast fails with ClassCastException for anything other than an org.json JSONObject.
        JSONObject args = (JSONObject) data;
        contexts.commonCompletionHandler = handler;
        String title = "";
        String content = "";
        boolean showAlert = true;
        //最大图片数
        int maxNum = 1;
        // maxNum defaults to 1. getInt throws JSONException when the value cannot be read as a
        // number, and otherwise the value goes to PictureSelector as given.
        if (args.has("maxNum")) {
            maxNum = args.getInt("maxNum");
        }
        title = contexts.getResources().getString(R.string.forPermission_tips);
        //参数有传递则用自定义的
        if(args.has("title") && !StringUtils.isEmpty(args.getString("title"))) {
            title = args.getString("title");
        }
        if(args.has("content") && !StringUtils.isEmpty(args.getString("content"))) {
            content = args.getString("content");
        }
        // This is the same alert rule as in openCarema, written as two separate checks: hide_alert
        // "true" or hideAlert "1" turns the alert off.
        if(args.has("hide_alert") && args.getString("hide_alert").equals("true")) {
            showAlert = false;
        }
        if(args.has("hideAlert") && args.getString("hideAlert").equals("1")) {
            showAlert = false;
        }
        // When this returns false, the codes come from the request's "permissions" array. A
        // request without the array fails at once with the "type" marker.
        if(!PermissionUtils.judgeIsOnline()){
            //x5 h5权限不允许
            if(!args.has("permissions")) {
                //仅有声明检查，有声明的跳过判断弹出
                JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                        contexts.getResources().getString(R.string.device_storagejsapi_keyerror78),
                        String.valueOf(JsonCode.FAIL.getCode()));
                // As in the other methods, only the missing-array failure carries the extra "type"
                // property.
                jsonObject.addProperty("type","1");
                handler.complete(JsApi.createTaroFailJsonObject(jsonObject));
                return;
            }
            if(args.has("permissions")){
                //x5 有配置权限
                JSONArray pers = args.getJSONArray("permissions");
                if(pers==null){
                    handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                            String.valueOf(JsonCode.FAIL.getCode()),
                            contexts.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                    )));
                    return;
                }
                // maxNum is reassigned above, so an effectively final copy is needed for the
                // anonymous listener.
                int finalMaxNum = maxNum;
                // Unlike openCarema and openFile, the array is passed unchanged here. A "1" entry
                // is not split out and asked for first, and an empty array is not rejected before
                // the prompt.
                PermissionMgr.reqPermission(contexts, title, content, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The gallery shows images only and hides the camera tile. It requires
                        // between 1 and finalMaxNum picks in a four-column grid. The selection
                        // returns to the activity under PictureConfig.CHOOSE_REQUEST and is not
                        // completed here.
                        PictureSelector.create(contexts)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(finalMaxNum)
                                .isDisplayCamera(false)
                                .setMinSelectNum(1)
                                .setImageSpanCount(4)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                    }
                },showAlert ,pers );
            }

        } else {
            //h5权限允许
            int finalMaxNum = maxNum;
            // The other path always asks for code "3" and ignores any "permissions" array in the
            // request.
            PermissionMgr.reqPermission(contexts, title, content, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    // The picker settings match the branch above, so a change to one should be
                    // mirrored in the other.
                    PictureSelector.create(contexts)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .isDisplayCamera(false)
                            .setMaxSelectNum(finalMaxNum)
                            .setMinSelectNum(1)
                            .setImageSpanCount(4)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permissionName, String reason, String permission) {
                    JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                    handler.complete(JsApi.createTaroFailJsonObject(respErr));
                }
            },showAlert ,"3" );
        }

    }

    /**
     * 选择图片
     * @param context
     * @param data
     * @param handler
     * @throws JSONException
     */
    public static void chooseImg(ContainerActivity context, Object data, CompletionHandler handler) throws JSONException{
        // Only the branch that judgeIsOnline selects reads "maxNum" here. The delegated methods
        // read their own options from the same data.
        JSONObject args = (JSONObject) data;
        context.commonCompletionHandler = handler;
        //最大图片数
        int maxNum = 1;
        // The two branches read "type" differently. When judgeIsOnline() is false, the value is
        // used as given: 10 runs the camera flow, 1 runs chooseAlbum, and anything else runs
        // openCarema. Otherwise the value is shifted up by one before dispatch.
        if(!PermissionUtils.judgeIsOnline()){
            //x5 h5权限不允许
            int type = 0;
            if(args.has("type")) {
                // Without the key, type stays 0, which routes to openCarema.
                type = args.getInt("type");
            }
            // Type 10 repeats openCarema's permission flow inline and ends in the same
            // TakeCameraActivity launch with request code 7788 and the request JSON as "arg".
            if(type == 10) {
                String title = context.getResources().getString(R.string.forPermission_tips);
                //参数有传递则用自定义的
                if(args.has("title") && !StringUtils.isEmpty(args.getString("title"))) {
                    title = args.getString("title");
                }
                String content = "";
                if(args.has("content") && !StringUtils.isEmpty(args.getString("content"))) {
                    content = args.getString("content");
                }
                boolean showAlert = !args.has("hide_alert") || !args.getString("hide_alert").equals("true");
                if(args.has("hideAlert") && args.getString("hideAlert").equals("1")) {
                    showAlert = false;
                }
                // title, content and showAlert may be reassigned above, so these effectively final
                // copies are the ones the nested listeners capture.
                String finalTitle = title;
                String finalContent = content;
                boolean finalShowAlert = showAlert;
                // judgeIsOnline() is evaluated again here. The else-if branches below run only
                // when this second call returns true.
                if(!PermissionUtils.judgeIsOnline()){
                    if(!args.has("permissions")) {
                        JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                                context.getResources().getString(R.string.device_storagejsapi_keyerror78),
                                String.valueOf(JsonCode.FAIL.getCode()));
                        // The "type" property added here is separate from the request's own "type"
                        // key read above.
                        jsonObject.addProperty("type","1");
                        handler.complete(JsApi.createTaroFailJsonObject(jsonObject));
                        return;
                    }
                    if(args.has("permissions")){
                        //x5 有配置权限
                        JSONArray pers = args.getJSONArray("permissions");
                        if(pers==null){
                            handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                                    String.valueOf(JsonCode.FAIL.getCode()),
                                    context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                            )));
                            return;
                        }
                        //"1" 单独先申请，其余权限之后申请
                        boolean hasFirst = false;
                        // This is the same split as in openCarema: each "1" entry is taken out of
                        // the array held in args. For example, ["3","1"] becomes ["3"] with
                        // hasFirst true.
                        for (int i = 0; i < pers.length(); i++) {
                            if (StringUtils.equals(pers.getString(i), "1")) {
                                pers.remove(i);
                                hasFirst = true;
                            }
                        }
                        // Code "1" is requested first. The remaining entries, if any, follow in a
                        // second prompt before the camera opens.
                        if(hasFirst){
                            PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    // When "1" was the only entry, the array is now empty, so the
                                    // grant opens the camera directly.
                                    if (pers == null || pers.length() <= 0) {
                                        Intent intent = new Intent(context, TakeCameraActivity.class);
                                        intent.putExtra("arg", args.toString());
                                        context.commonCompletionHandler = handler;
                                        context.startActivityForResult(intent, 7788);
                                        return;
                                    }
                                    if (pers != null && pers.length() > 0) {
                                        PermissionMgr.reqPermission(context, finalTitle, finalContent, new PermissionMgr.PermissionGrantListener() {
                                            @Override
                                            public void permissionHasGranted(String permission) {
                                                Intent intent = new Intent(context, TakeCameraActivity.class);
                                                intent.putExtra("arg", args.toString());
                                                context.commonCompletionHandler = handler;
                                                context.startActivityForResult(intent, 7788);
                                            }
                                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                                            @Override
                                            public void permissionHasDenied(String permissionName, String reason, String permission) {
                                                JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                                handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                            }
                                        }, finalShowAlert, pers);
                                    }
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String permissionName, String reason, String permission) {
                                    JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                    handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                }
                            },showAlert ,"1" );
                        } else {
                            // An empty array with no "1" fails without showing any prompt.
                            if(pers == null || pers.length() <= 0){
                                handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                                        String.valueOf(JsonCode.FAIL.getCode()),
                                        context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                                )));
                                return;
                            }
                            PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                                @Override
                                public void permissionHasGranted(String permission) {
                                    Intent intent = new Intent(context, TakeCameraActivity.class);
                                    intent.putExtra("arg", args.toString());
                                    context.commonCompletionHandler = handler;
                                    context.startActivityForResult(intent, 7788);
                                }
                            }, new PermissionMgr.MultiPermissionDeniedListener() {
                                @Override
                                public void permissionHasDenied(String permissionName, String reason, String permission) {
                                    JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                    handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                }
                            },showAlert ,pers );
                        }
                    }
                } else if(args.has("is_need_watermark")) {
                    // As in openCarema, "true" chains "1" then "2", and any other value asks for
                    // "2" only.
                    if(args.getString("is_need_watermark").equals("true")) {
                        PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                PermissionMgr.reqPermission(context, finalTitle, finalContent, new PermissionMgr.PermissionGrantListener() {
                                    @Override
                                    public void permissionHasGranted(String permission) {
                                        Intent intent = new Intent(context, TakeCameraActivity.class);
                                        intent.putExtra("arg", args.toString());
                                        context.commonCompletionHandler = handler;
                                        context.startActivityForResult(intent, 7788);
                                    }
                                }, new PermissionMgr.MultiPermissionDeniedListener() {
                                    @Override
                                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                    }
                                }, finalShowAlert, "2");
                            }
                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String permissionName, String reason, String permission) {
                                JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                handler.complete(JsApi.createTaroFailJsonObject(respErr));
                            }
                        },showAlert ,"1" );
                    } else {
                        PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                Intent intent = new Intent(context, TakeCameraActivity.class);
                                intent.putExtra("arg", args.toString());
                                context.commonCompletionHandler = handler;
                                context.startActivityForResult(intent, 7788);
                            }
                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String permissionName, String reason, String permission) {
                                JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                handler.complete(JsApi.createTaroFailJsonObject(respErr));
                            }
                        },showAlert ,"2" );
                    }
                } else {
                    // When is_need_watermark is absent, a single prompt for "2" precedes the
                    // camera.
                    PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            Intent intent = new Intent(context, TakeCameraActivity.class);
                            intent.putExtra("arg", args.toString());
                            context.commonCompletionHandler = handler;
                            context.startActivityForResult(intent, 7788);
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionName, String reason, String permission) {
                            JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                            handler.complete(JsApi.createTaroFailJsonObject(respErr));
                        }
                    },showAlert ,"2" );
                }
            } else if(type == 1) {
                // chooseAlbum re-reads title, alert flags and maxNum itself from the same data and
                // sets the handler field again.
                chooseAlbum(context, data, handler);
            } else {
                // Any other type, including the default 0, goes to openCarema with the data
                // unchanged.
                openCarema(context, data, handler);
            }
        } else {
            //h5权限允许
            int type = 1;
            // An absent type gives 1, and a given type is shifted up by one. So 0 becomes 1
            // (gallery behind "3"), 1 becomes 2 (gallery behind "2"), and 2 becomes 3
            // (FilePickerActivity). For example, {type:2, maxNum:5} opens the file picker with "5"
            // as its count.
            if(args.has("type")) {
                type = args.getInt("type") + 1;
            }
            // On this path, maxNum stays 1 unless the request sets it.
            if(args.has("maxNum")) {
                maxNum = args.getInt("maxNum");
            }
            int finalMaxNum = maxNum;
            if(type == 3) {
                // Only a grant listener is passed, so this method completes nothing itself if
                // storage access is not granted. The count travels as a String extra under
                // "CUSTOM_MAX_COUNT", and the result returns to the activity under request code
                // 234.
                PermissionMgr.checkSDcardPermission(context, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        Intent intent = new Intent(context, FilePickerActivity.class);
                        intent.putExtra("CUSTOM_MAX_COUNT", String.valueOf(finalMaxNum));
                        context.startActivityForResult(intent, 234);
                    }
                });
            } else if(type == 2) {
                // On this path the alert is always on, the title is the default resource text and
                // the content is empty. The request's title, content and hide flags are not read
                // here.
                PermissionMgr.reqPermission(context, context.getResources().getString(R.string.forPermission_tips), "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // The gallery settings match the other branch. Only the permission code
                        // differs, "2" here and "3" below.
                        PictureSelector.create(context)
                                .openGallery(SelectMimeType.ofImage())
                                .isDisplayCamera(false)
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(finalMaxNum)
                                .setMinSelectNum(1)
                                .setImageSpanCount(4)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                    }
                },true ,"2" );
            } else {
                // This branch covers a shifted type of 1 or any value other than 2 and 3. For
                // example, type 5 shifts to 6 and lands here.
                PermissionMgr.reqPermission(context, context.getResources().getString(R.string.forPermission_tips), "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        PictureSelector.create(context)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .isDisplayCamera(false)
                                .setMaxSelectNum(finalMaxNum)
                                .setMinSelectNum(1)
                                .setImageSpanCount(4)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                    }
                },true ,"3" );
            }
        }
    }

    /**
     * 选择文件
     * @param context
     * @param data
     * @param handler
     * @throws JSONException
     */
    public static void openFile(ContainerActivity context, Object data, CompletionHandler handler) throws JSONException{
        // The cast throws ClassCastException for any data that is not an org.json JSONObject.
        JSONObject args = (JSONObject) data;
        context.commonCompletionHandler = handler;
        String title = context.getResources().getString(R.string.forPermission_tips);
        //参数有传递则用自定义的
        if(args.has("title") && !StringUtils.isEmpty(args.getString("title"))) {
            title = args.getString("title");
        }
        String content = "";
        if(args.has("content") && !StringUtils.isEmpty(args.getString("content"))) {
            content = args.getString("content");
        }
        //最大文件数
        int maxNum = 1;
        // The default is a single file. getInt throws JSONException when the value cannot be read
        // as a number.
        if (args.has("maxNum")) {
            maxNum = args.getInt("maxNum");
        }
        // The alert stays on unless hide_alert is "true" or hideAlert is "1".
        boolean showAlert = !args.has("hide_alert") || !args.getString("hide_alert").equals("true");
        if(args.has("hideAlert") && args.getString("hideAlert").equals("1")) {
            showAlert = false;
        }
        // title, content, maxNum and showAlert are reassigned above, so these effectively final
        // copies are what the anonymous listeners capture.
        String finalTitle = title;
        String finalContent = content;
        int finalMaxNum = maxNum;
        boolean finalShowAlert = showAlert;
        // When this returns false, the codes come from the request's "permissions" array.
        // Otherwise a single prompt for "3" precedes the picker, and any array in the request is
        // ignored.
        if(!PermissionUtils.judgeIsOnline()){
            //x5 h5权限不允许
            if(!args.has("permissions")) {
                JsonObject jsonObject = JsApi.createTaroErrMsgJsonObject(
                        context.getResources().getString(R.string.device_storagejsapi_keyerror78),
                        String.valueOf(JsonCode.FAIL.getCode()));
                jsonObject.addProperty("type","1");
                handler.complete(JsApi.createTaroFailJsonObject(jsonObject));
                return;
            }
            if(args.has("permissions")){
                //x5 有配置权限
                JSONArray pers = args.getJSONArray("permissions");
                //"1" 单独先申请，其余权限之后申请
                boolean hasFirst = false;
                // Entries equal to "1" are removed from the array held in args, and hasFirst
                // records that one was present. For example, ["1","3"] leaves ["3"].
                for (int i = 0; i < pers.length(); i++) {
                    if (StringUtils.equals(pers.getString(i), "1")) {
                        pers.remove(i);
                        hasFirst = true;
                    }
                }
                if(pers==null){
                    handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                            String.valueOf(JsonCode.FAIL.getCode()),
                            context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                    )));
                    return;
                }
                // "1" is requested alone first. The file picker opens only after the remaining
                // entries, if any, are granted too.
                if(hasFirst){
                    // The first prompt covers "1" alone. Its denial completes the handler with a
                    // fail object, so no picker opens.
                    PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            // If "1" was the only entry, the picker opens right after the first grant.
                            if (pers == null || pers.length() <= 0) {
                                context.commonCompletionHandler = handler;
                                MediaUtil.showFilePicker(context, finalMaxNum);
                                return;
                            }
                            if (pers != null && pers.length() > 0) {
                                // The second prompt covers the entries left after the removal. The
                                // picker opens only from its grant listener.
                                PermissionMgr.reqPermission(context, finalTitle, finalContent, new PermissionMgr.PermissionGrantListener() {
                                    @Override
                                    public void permissionHasGranted(String permission) {
                                        context.commonCompletionHandler = handler;
                                        MediaUtil.showFilePicker(context, finalMaxNum);
                                    }
                                }, new PermissionMgr.MultiPermissionDeniedListener() {
                                    @Override
                                    public void permissionHasDenied(String permissionName, String reason, String permission) {
                                        JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                                        handler.complete(JsApi.createTaroFailJsonObject(respErr));
                                    }
                                }, finalShowAlert, pers);
                            }
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionName, String reason, String permission) {
                            JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                            handler.complete(JsApi.createTaroFailJsonObject(respErr));
                        }
                    },showAlert ,"1" );
                } else {
                    // With no "1" and an empty array there is nothing to request, so the call
                    // fails without a prompt.
                    if(pers == null || pers.length() <= 0){
                        handler.complete(JsApi.createTaroFailJsonObject((JsApi.createTaroErrMsgJsonObject(
                                String.valueOf(JsonCode.FAIL.getCode()),
                                context.getResources().getString(R.string.device_storagejsapi_keyerror78), "", "")
                        )));
                        return;
                    }
                    // All listed codes are requested in one prompt. For example, ["2","3"] opens
                    // the picker after a single grant covering both.
                    PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permission) {
                            context.commonCompletionHandler = handler;
                            MediaUtil.showFilePicker(context, finalMaxNum);
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String permissionName, String reason, String permission) {
                            JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                            handler.complete(JsApi.createTaroFailJsonObject(respErr));
                        }
                    },showAlert ,pers );
                }
            }
        } else {
            //h5权限允许
            PermissionMgr.reqPermission(context, title, content, new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permission) {
                    // The field is set again just before the picker opens because another call may
                    // have replaced it while the prompt was shown.
                    context.commonCompletionHandler = handler;
                    MediaUtil.showFilePicker(context, finalMaxNum);
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String permissionName, String reason, String permission) {
                    JsonObject respErr = JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()),permissionName,reason,permission);
                    handler.complete(JsApi.createTaroFailJsonObject(respErr));
                }
            },showAlert ,"3" );
        }
    }

    /**
     * 创建默认JsCallback中Error的JsonObject
     * @param errMsg 错误信息描述
     * @return jsonObject
     */
    public static JsonObject createErrorJsonObject(String errMsg) {
        // Only errMsg and code are set, and code is the string "0". Unlike the denial paths above,
        // the object is not wrapped by createTaroFailJsonObject.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("errMsg", errMsg);
        jsonObject.addProperty("code", "0");
        return jsonObject;
    }
    /**
     * Opens FileSelector restricted to the extension list below, allowing up to maxNum files. Its
     * result returns under request code 236, apart from 234 used by FilePickerActivity and 7788
     * used by the camera.
     */
    private static void showFilePicker(ContainerActivity context,int maxNum){
        // The extensions are written without leading dots and passed to setFileTypes unchanged.
        String[] fileTypes = {"jpg","jpeg","png","bmp","pdf","doc","docm","dotm","dotx","docx","dot","mcw","rtf","pages","odt","ott","pptx","keynote","ppt","pps","pot","odp","otp","xls","xlk","xlsb","xlsm","xlsx","xlr","xltm","xlw","numbers","ods","ots","txt","cab","7z","alz","arj","bzip2","bz2","dmg","gzip","gz","jar","lz","lzip","lzma","zip","rar","tar","tgz","apk","cer","der","pfx","p12","arm","pem"};
        FileSelector
                .from(context)
                .setMaxCount(maxNum)  //设置最大选择文件数
                .setFileTypes(fileTypes)  //设置文件类型
                .setSortType(0)
                .requestCode(236)
                .start();
    }

}

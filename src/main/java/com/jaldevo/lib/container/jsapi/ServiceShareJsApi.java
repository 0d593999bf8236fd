/*
 * Gives web pages in a container activity JavaScript-callable actions for sharing, saving a
 * favorite and deleting a message, each reporting back through a CompletionHandler. share opens a
 * share board on the UI thread once storage permission is granted, and the platform the user picks
 * starts a second share action whose outcome CustomShareListener reports as toasts. star and
 * favorite both hand off to collection3, which posts the item as JSON to a server endpoint, while
 * removeMsg sends an authenticated DELETE request. Network callbacks arrive on OkHttp threads, so
 * toasts and most completions are moved back with runOnUiThread.
 */
package com.jaldevo.lib.container.jsapi;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceShareJsApi extends JsApi {

    /**
     * Share board from the latest granted share call; each call replaces it.
     */
    private ShareAction mShareAction;
    /**
     * Listener given to every per-platform share action started from the board's click callback;
     * each granted share call creates a new one.
     */
    private UMShareListener mShareListener;

    /**
     * Reports share results as short toasts, each made of the platform name followed by a
     * localized message string.
     */
    private static class CustomShareListener implements UMShareListener {

        /**
         * Held weakly, so a pending share callback does not keep the activity reachable; get() can
         * return null once the activity is collected, and that value is passed straight to
         * Toast.makeText.
         */
        private WeakReference<ContainerActivity> mActivity;

        private CustomShareListener(ContainerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform is matched by its enum name, so the favorite platform gets its own
            // message and skips the exclusion list below.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi35), Toast.LENGTH_SHORT).show();
            }else{
                // Platforms in this list get no success toast; any other, such as the five on the
                // share board, shows its name plus the success message.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi36), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same exclusion list as onResult; the Throwable is not shown, only the platform name
            // and a fixed message.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi37), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation is reported for every platform, with no exclusion list.
            Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi38), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * activity is inherited from JsApi and supplies the UI thread, resources, package name and
     * share context for every method here.
     */
    public ServiceShareJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * @param arg
     *        分享参数 url, title
     */

    @JavascriptInterface
    public void share(final Object arg, final CompletionHandler completionHandler) {

        // For this one package name the call returns at once, with no permission prompt and no
        // completion, so the page's callback never fires.
        if (activity.getPackageName().equals("com.jaldevo.zqt.gov.xswghapp")) {
            return;
        }

        // The permission check and share board need the UI thread, while JavaScript interface
        // calls do not arrive on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All work happens inside permissionHasGranted; this listener handles no other
                // outcome, so the handler is completed only from inside it.
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permName) {
                        final JsonObject result;
                        // arg must be a JSONObject; any other type throws ClassCastException here,
                        // outside the try block.
                        JSONObject jsonObject = (JSONObject) arg;
                        mShareListener = new CustomShareListener(activity);

                        // Only url is required; optString returns an empty string when title or
                        // detail is missing.
                        if (jsonObject.has("url")) {
                            try {
                                final String url = jsonObject.optString("url");
                                final String title = jsonObject.optString("title");
                                final String detail = jsonObject.optString("detail");

                                // The board lists five platforms, and nothing is shared until the
                                // user taps one and the click callback runs.
                                mShareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                        .setShareboardclickCallback(new ShareBoardlistener() {
                                            @Override
                                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                                // The thumbnail is always the
                                                // BaseConstants.IC_LAUNCHER image, whatever the page
                                                // passes.
                                                UMImage image = new UMImage(activity, BaseConstants.IC_LAUNCHER);
                                                String urls = url;
                                                if(!(url.startsWith("http://") || url.startsWith("https://"))){
                                                    urls = "http://" + url;
                                                }
                                                UMWeb web = new UMWeb(urls, title, null, image);
                                                // A new ShareAction per click targets only the
                                                // chosen platform and reports through
                                                // mShareListener.
                                                new ShareAction(activity).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                                            }
                                        });
                                mShareAction.open();

                                // Completion is sent right after the board opens, before any
                                // platform is chosen, so the page's success means the board
                                // opened, not that anything was shared.
                                result = createJsonObject();
                                completionHandler.complete(result);

                            } catch (Exception e) {
                                // Exceptions from building or opening the board are only logged,
                                // and the handler is not completed.
                                e.printStackTrace();
                            }
                        }else {
                            // A missing url completes with an error message instead.
                            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23));
                            completionHandler.complete(errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     *
     * @param arg
     *        收藏
     */

    @JavascriptInterface
    public void star(final Object arg, final CompletionHandler completionHandler) throws JSONException {
        // star and favorite run the same code; a JSONException from collection3 propagates to the
        // caller, while an IOException is only logged.
        try {
            collection3(arg,completionHandler);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void favorite(final Object arg, final CompletionHandler completionHandler) throws JSONException {
        try {
            collection3(arg,completionHandler);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 删除消息
     * @param arg msgId
     * @param completionHandler
     * @throws JSONException
     */

    @JavascriptInterface
    public void removeMsg(final Object arg, final CompletionHandler completionHandler) throws JSONException {
        // msgId is read with getString, so a numeric id such as 12 becomes "12" before it goes
        // into the path.
        JSONObject object = (JSONObject) arg;
        if (object.has("msgId")) {
            final String finalMsgId = object.getString("msgId");
            // The id is appended to the path as is, with no URL encoding.
            String url = CommonConstants.BASE_URL + "v3_1/msgcenter/delete/inbox/" + finalMsgId;
            // A new client is built for each call, with a 20-second read timeout and retries on
            // connection failure.
            OkHttpClient okhttpClient = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            final Request.Builder requestBuilder = new Request.Builder()
                    .url(url);
            requestBuilder.addHeader("Accept", "application/json");
            // The bearer token is read from CurrentUser when the request is built, so a user with
            // details must be present at that point.
            requestBuilder.addHeader("Authorization", "Bearer " + CurrentUser.getCurrentUser().getUserDetails().getToken());
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // Sent as DELETE with an empty form body.
            requestBuilder.delete(bodyBuilder.build());
            // enqueue returns at once; both callbacks run on an OkHttp worker thread.
            okhttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A network failure shows a toast and completes with an error, both on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(R.string.device_basejsapi29);
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Any status outside 200–299 counts as failure; the response is closed here
                    // because its body is never read.
                    if (response.code() >= 300 || response.code() < 200) {
                        response.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showCenterToast(R.string.device_basejsapi29);
                                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                            }
                        });
                        return;
                    }
                    // string() reads the whole body and closes it.
                    final String responseBody = response.body().string();
                    try {
                        JSONObject resultJson = new JSONObject(responseBody);
                        // Success depends only on the boolean "data" field; optBoolean gives false
                        // when it is missing or not a boolean, e.g. {"data":"ok"} yields false.
                        final boolean flag = resultJson.optBoolean("data");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the list refresh event carries the deleted msgId, and
                                // the handler is completed before the activity is finished.
                                if (flag) {//删除成功 通知刷新列表
                                    EventBusHelper.post(R.id.id_refresh_msg_list, finalMsgId);
                                    ToastUtil.showCenterToast(R.string.device_basejsapi30);
                                    completionHandler.complete(createJsonObject());
                                    activity.finish();
                                }else{
                                    ToastUtil.showCenterToast(R.string.device_basejsapi29);
                                    completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                                }

                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not valid JSON is logged and completed with an error, but
                        // on the OkHttp thread rather than the UI thread.
                        e.printStackTrace();
                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                    }
                }
            });
        } else {
            // 如果没有msgId没法调接口删除，直接返回就行
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi31));
            completionHandler.complete(errorMsg);
        }
    }

    /**
     * 收藏
     * @param arg articleId/contentId, category, title, type, detailUrl
     * @param completionHandler
     * @throws JSONException
     * @throws IOException
     */

    private void collection3(final Object arg, final CompletionHandler completionHandler) throws JSONException, IOException {
        //check params
        JSONObject object = (JSONObject) arg;
        // articleId wins when both ids are present; if neither is present the handler gets an
        // error and nothing is sent.
        final String articleId;
        if (object.has("articleId")) {
            articleId = object.getString("articleId");
        }else if(object.has("contentId")){
            articleId = object.getString("contentId");
        }else {
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi32));
            completionHandler.complete(errorMsg);
            return;

        }
        // All four fields are required, and any missing one gives the same error message without
        // naming which.
        if (!object.has("category") || !object.has("title") || !object.has("type") || !object.has("detailUrl")) {
            // 缺少必填字段
            JsonObject errorMsg = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi34));
            completionHandler.complete(errorMsg);
            return;
        }
        // This empty success object is what the handler receives on success, whatever the server
        // returns.
        final JsonObject returnJsonObject = createJsonObject();
        final String category = object.getString("category");
        final String title = object.getString("title");
        final String type = object.getString("type");
        final String detailUrl = object.getString("detailUrl");
        // Optional fields default to an empty string and are always sent in the request body.
        final String date = object.has("date") ? object.getString("date") : "";
        final String image = object.has("image") ? object.getString("image") : "";
        final String source = object.has("source") ? object.getString("source") : "";

        final String userId = CurrentUser.getCurrentUser().getUserDetails().getUserId();

        // userId and category go into the query string unencoded, e.g. a category of "a&b" is read
        // by the server as category "a" plus a separate parameter "b".
        String url = CommonConstants.BASE_URL + BaseConstants.MINE + "mark3" + "?userId=" + userId + "&category=" + category;
        OkHttpClient mOkHttpClient = new OkHttpClient();

        // Same client settings as removeMsg.
        OkHttpClient okhttpClient = ProgressHelper.addProgress(null)
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // The JSON body carries the item fields and articleId; category travels only in the query
        // string.
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("date", date);
        json.put("image", image);
        json.put("source", source);
        json.put("type", type);
        json.put("detailUrl", detailUrl);
        json.put("articleId", articleId);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON,json.toString());
        final Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Authorization", "Bearer " + CurrentUser.getCurrentUser().getUserDetails().getToken());
        requestBuilder.post(requestBody);
        // On network failure or a non-2xx status only a toast is shown; the handler is completed
        // only on the parse-success path below.
        okhttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCenterToast(R.string.device_basejsapi33);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Status outside 200–299 counts as failure; the unread response is closed before
                // returning.
                if (response.code() >= 300 || response.code() < 200) {
                    response.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(R.string.device_basejsapi33);
                        }
                    });
                    return;
                }
                String responseBody = response.body().string();
                try {
                    // The server's "msg" field is shown as a toast; if it is missing, getString
                    // throws, the exception is logged and completion still happens.
                    final JSONObject resultJson = new JSONObject(responseBody);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ToastUtil.showCenterToast(resultJson.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The handler gets the success object built before the request, not
                            // the server's reply.
                            completionHandler.complete(returnJsonObject);
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, with no toast and no
                    // completion.
                    e.printStackTrace();
                }
            }
        });
    }
}

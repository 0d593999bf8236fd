/*
 * Lets a web page in a ContainerActivity mark an article as collected, delete an inbox message, or
 * open a social share board. star and favorite both go through collection3, which checks the
 * fields and POSTs a JSON body. removeMsg sends a DELETE. Both requests carry the current user's
 * bearer token and are sent with OkHttp; the callbacks run off the UI thread, so most toasts and
 * results move back to it through activity.runOnUiThread. Results reach the page through
 * completionHandler.complete, with either createJsonObject() or createErrorJsonObject(message).
 * share keeps its board and listener in fields, and CustomShareListener reports the share outcome
 * with toasts.
 */
package com.jaldevo.lib.container.jsapiDist;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.user.CurrentUserDist;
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

/**
 * Zqt business's JsApi
 */
public class ServiceShareJsApi extends JsApi {

    /**
     * umeng分享
     */
    private UMShareListener mShareListener;
    /**
     * Rebuilt on every share call, so it holds the most recent board. mShareListener is also
     * replaced on each call, and the board's click callback reads that field when the user taps,
     * not when the board is built.
     */
    private ShareAction mShareAction;

    /**
     * Stores the host activity in the inherited field. Every method uses it for runOnUiThread,
     * permission checks and the share builders.
     */
    public ServiceShareJsApi(ContainerActivity mActivity) {
        this.activity = mActivity;
    }

    /**
     * Same request as favorite. An IOException is only printed, while a JSONException from reading
     * fields reaches the caller.
     */
    @JavascriptInterface
    public void star(Object arg, CompletionHandler completionHandler) throws JSONException {
        try {
            collection3(arg,completionHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as star, since both delegate to collection3 with the unchanged argument.
     */
    @JavascriptInterface
    public void favorite(Object arg, CompletionHandler completionHandler) throws JSONException {
        try {
            collection3(arg,completionHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one inbox message by msgId. A 2xx reply whose "data" is true triggers a list
     * refresh, a success toast and a success result, then closes the page. Any other outcome shows
     * a toast and returns an error. The method itself returns before the reply arrives.
     */
    @JavascriptInterface
    public void removeMsg(Object arg, CompletionHandler completionHandler) throws JSONException {
        // arg must be an org.json JSONObject; any other type throws ClassCastException here.
        JSONObject content = (JSONObject) arg;
        if (content.has("msgId")) {
            final String msgId = content.getString("msgId");
            // msgId goes into the path as given, without encoding. For example, msgId "42" gives
            // BASE_URL + "v3_1/msgcenter/delete/inbox/42".
            String url = CommonConstants.BASE_URL + "v3_1/msgcenter/delete/inbox/" + msgId;
            // A new client is built for each call from the ProgressHelper builder, with a
            // 20-second read timeout and retry on connection failure.
            OkHttpClient mOkHttpClient = ProgressHelper.addProgress(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("Accept", "application/json");
            // The token is read at call time, so the header always reflects whoever is logged in
            // when the call is made: "Bearer <token>".
            builder.addHeader("Authorization","Bearer"+" "+ CurrentUserDist.getCurrentUser().getUserDetails().getToken());
            // The DELETE carries an empty form body.
            builder.delete(new FormBody.Builder().build());
            // enqueue is asynchronous. Completion happens only inside one of the callback branches
            // below.
            mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //联网失败
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Network failure: the same string resource is used for the toast and
                            // for the error message sent to the page.
                            ToastUtil.showCenterToastDist(R.string.device_basejsapi29);
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status codes 200 to 299 count as success; everything else goes to the
                    // server-error branch.
                    if (response.code() < 300 && response.code() >= 200) {
                        // string() reads the whole body and closes it, so this branch needs no
                        // explicit close.
                        String jsonBody = response.body().string();
                        try {
                            JSONObject resultJson = new JSONObject(jsonBody);
                            // optBoolean gives false when "data" is missing or is not a boolean.
                            // Such a reply takes the failure branch even with a 2xx status.
                            final boolean flag = resultJson.optBoolean("data");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        // The event carries msgId, so whatever listens for the id
                                        // can act on this message. The success result is sent
                                        // before finish() closes the page.
                                        EventBusHelper.post(R.id.id_refresh_msg_list, msgId);
                                        ToastUtil.showCenterToastDist(R.string.device_basejsapi30);
                                        completionHandler.complete(createJsonObject());
                                        activity.finish();
                                    } else {
                                        ToastUtil.showCenterToastDist(R.string.device_basejsapi29);
                                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // Unparseable body: the error is completed straight from the callback
                            // thread, with no toast.
                            e.printStackTrace();
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                        }

                    } else {
                        // The body is never read on this path, so the response is closed
                        // explicitly to release it.
                        response.close();
                        //服务器异常
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showCenterToastDist(R.string.device_basejsapi29);
                                completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi29)));
                            }
                        });
                    }
                }
            });
        } else {
            // Without msgId no request is sent and the error is returned at once.
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi31));
            completionHandler.complete(jsonResult);
        }
    }

    /**
     * Reads an id from articleId, or from contentId if articleId is absent; otherwise it returns
     * an error. It also requires category, title, type and detailUrl, while date, image and source
     * default to "". It then POSTs these fields as JSON and, on a 2xx reply, shows the server's
     * "msg" and returns success.
     */
    private void collection3(Object arg, CompletionHandler completionHandler) throws JSONException, IOException {

        JSONObject content = (JSONObject) arg;
        // articleId takes precedence when both keys are present.
        String articleId = null;
        if (content.has("articleId")) {
            articleId = content.getString("articleId");
        } else if (content.has("contentId")) {
            articleId = content.getString("contentId");
        } else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi32));
            completionHandler.complete(jsonResult);
            return;
        }

        // If any of the four keys is missing, an error is returned with a different string from
        // the missing-id case, and no request is sent.
        if (content.has("category") && content.has("title") && content.has("type") && content.has("detailUrl")) {
        } else {
            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi34));
            completionHandler.complete(jsonResult);
            return;
        }
        // The success object is created before the request and captured by the callback, which
        // hands back this same instance later.
        JsonObject jsonObject = createJsonObject();
        //分类
        String category = content.getString("category");
        final String articleTitle = content.getString("title");
        String date = "";
        if (content.has("date")) {
            date = content.getString("date");
        }
        //文章首图
        String imgUrl = "";
        if (content.has("image")) {
            imgUrl = content.getString("image");
        }
        String from = "";
        if (content.has("source")) {
            from = content.getString("source");
        }

        String type = content.getString("type");
        String detailUrl = content.getString("detailUrl");
        String userId = CurrentUserDist.getCurrentUser().getUserDetails().getUserId();


        // userId and category are appended without encoding. For example, userId "u1" and category
        // "news" give BASE_URL + MINE + "mark3?userId=u1&category=news".
        String url = CommonConstants.BASE_URL + BaseConstants.MINE + "mark3?userId=" + userId + "&category=" + category;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient = ProgressHelper.addProgress(null)
                .connectTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // JSONObject.quote adds the surrounding quotes and escapes special characters. For
        // example, a title of a"b becomes "a\"b", so the concatenated body stays valid JSON for
        // any field text.
        String json = "{\"title\":" + JSONObject.quote(articleTitle) + "," + "\"date\":" + JSONObject.quote(date) + "," + "\"image\":" + JSONObject.quote(imgUrl) + "," + "\"source\":" + JSONObject.quote(from) + "," +
                "\"type\":" + JSONObject.quote(type) + "," + "\"detailUrl\":" + JSONObject.quote(detailUrl) + "," + "\"articleId\":" + JSONObject.quote(articleId) + "}";
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is sent as UTF-8 JSON.
        RequestBody mRequestBody = RequestBody.create(
                MEDIA_TYPE_JSON, json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Authorization", "Bearer" + " " + CurrentUserDist.getCurrentUser().getUserDetails().getToken());
        builder.post(mRequestBody);

        // Asynchronous: the method returns before the server answers.
        mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //联网失败
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network failure: a toast and an error using the same string.
                        ToastUtil.showCenterToastDist(R.string.device_basejsapi33);
                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi33)));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The same 2xx rule as removeMsg; other codes close the response and report an
                // error.
                if (response.code() < 300 && response.code() >= 200) {
                    final String jsonBody = response.body().string();
                    try {
                        // The body is parsed on the callback thread; only showing the result moves
                        // to the UI thread.
                        final JSONObject resultJson = new JSONObject(jsonBody);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the reply has no "msg", the JSONException is printed and
                                    // no toast appears, but the success result below is still
                                    // sent.
                                    ToastUtil.showCenterToastDist(resultJson.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Success is reported for any 2xx reply with a JSON body, whatever
                                // the body says.
                                completionHandler.complete(jsonObject);
                            }
                        });

                    } catch (JSONException e) {
                        // Parse failure: the toast goes to the UI thread, while the error result
                        // is completed from the callback thread.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showCenterToastDist(R.string.device_basejsapi33);
                            }
                        });
                        completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi33)));
                    }

                } else {
                    // Non-2xx replies: the unread body is closed, then a toast and an error are
                    // shown on the UI thread.
                    response.close();
                    //服务器异常
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToastDist(R.string.device_basejsapi33);
                            completionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi33)));
                        }
                    });
                }
            }
        });

    }

    /**
     * 实现分享方法
     */
    @JavascriptInterface
    public void share(Object arg, final CompletionHandler completionHandler) {
        // When the host app's package name matches this value, the method returns without
        // completing, so the page receives no result.
        if (activity.getPackageName().equals("com.jaldevo.zqt.gov.xswghapp")) {
            return;
        }

        // The permission check and the share board are both started from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //有权限
                PermissionMgr.checkSDcardPermission(activity, new PermissionMgr.PermissionGrantListener() {
                    // All the work runs inside permissionHasGranted, the only callback supplied
                    // here.
                    @Override
                    public void permissionHasGranted(String permission) {
                        JSONObject content = (JSONObject) arg;
                        // A new listener is made on each call and stored in the field. The board's
                        // click callback reads it when the user taps.
                        mShareListener = new CustomShareListener(activity);
                        // url is required; without it an error is returned and no board is shown.
                        if (content.has("url")) {
                            try {
                                // optString gives "" for a missing title, so a share may have an
                                // empty title.
                                final String title = content.optString("title");
                                final String url = content.optString("url");
                                content.optString("detail");
                                // The board offers five platforms. Choosing one triggers onclick,
                                // which builds and sends the actual share.
                                mShareAction = new ShareAction(activity).setDisplayList(
                                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                                ).setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        // The launcher icon is always used as the share thumbnail.
                                        UMImage image = new UMImage(activity, BaseConstants.IC_LAUNCHER);
                                        String dstUri = url;
                                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                            dstUri = "http://" + url;
                                        }
                                        // No description is passed, so the share has only a link,
                                        // a title and the icon.
                                        UMWeb web = new UMWeb(dstUri, title, null, image);
                                        // A separate ShareAction is sent to the chosen platform,
                                        // and its outcome goes to mShareListener.
                                        new ShareAction(activity).withMedia(web)
                                                .setPlatform(share_media)
                                                .setCallback(mShareListener)
                                                .share();
                                    }
                                });
                                // Success is reported as soon as the board opens, before the user
                                // picks a platform or the share finishes.
                                mShareAction.open();

                                JsonObject jsonObject = createJsonObject();
                                completionHandler.complete(jsonObject);
                            } catch (Exception e) {
                                // Any exception is only printed, and the page receives no result.
                                e.printStackTrace();
                            }
                        } else {
                            JsonObject jsonResult = createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror23));
                            completionHandler.complete(jsonResult);
                        }
                    }
                });

            }
        });

    }

    /**
     * Turns share outcomes into short toasts that begin with the platform name. The activity is
     * held weakly, so a pending share callback does not keep it alive.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<ContainerActivity> mActivity;

        private CustomShareListener(ContainerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // WEIXIN_FAVORITE is matched by enum name and gets its own result message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi35), Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list get no toast on success; all others get the success
                // message.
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
            // The same platform list is excluded from the error toast.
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
            // Every cancellation gets a toast, whichever platform it came from.
            Toast.makeText(mActivity.get(), platform + AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_basejsapi38), Toast.LENGTH_SHORT).show();
        }
    }
}

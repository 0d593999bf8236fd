/*
 * Shows a web page in a fragment and connects the host activity's toolbar, close buttons,
 * segmented tabs and right-side menu to JavaScript handlers on the page. It also sends the results
 * of pickers, scanners and the camera back to that page. onActivityCreated stores its views in
 * public fields of the host BaseDistActivity, resolves the start address, installs the web clients
 * and JS APIs, and then loads the page. onActivityResult turns each activity result into JSON for
 * the host's commonCompletionHandler, or passes picked files to the file-chooser callbacks that
 * the chrome client stored earlier. onResume sends the shared refresh list to the page, and
 * onValue removes each name the page returns.
 */
package com.jaldevo.lib.container.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspCheckInterceptor;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.service.web.TokenIntercepter;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.TakePhotoUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.base.view.panterdialog.DialogType;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnSingleCallbackConfirmListener;
import com.jaldevo.lib.base.view.rightmenu.MenuItem;
import com.jaldevo.lib.base.view.rightmenu.TopRightMenu;
import com.jaldevo.lib.container.ApiService;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.activity.SettingIpAddressActivity;
import com.jaldevo.lib.container.activity.bean.CardData;
import com.jaldevo.lib.container.activity.bean.PostCardBody;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.lib.container.jsapiDist.ServiceContactJsApi;
import com.jaldevo.lib.container.util.ForwardingWebChromeClient;
import com.jaldevo.lib.container.util.WebViewDistUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.webview.OnReturnValue;
import com.jaldevo.lib.container.x5jsapi.TaroDistJsApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.Md5Utils;
import com.umeng.socialize.UMShareAPI;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnReturnValue so that onResume can pass this fragment as the reply receiver of
 * checkToRefreshPage; the replies arrive in onValue.
 */
public class ContailnerH5LeaseFragment extends BaseFragment  implements OnReturnValue<String> {
    /**
     * Host activity, assigned in onActivityCreated. Many view fields and settings are written into
     * it from here, and it is also cast to ContainerActivity to reach the toolbar, so the host
     * must be both types.
     */
    public BaseDistActivity baseActivity;

    /**
     * Bound in onActivityCreated. The bus, activity-result, back and resume paths all call into
     * it, so they expect the view to exist already.
     */
    public JSWebView webView;
    /**
     * Preference key for the debug tool flag. When its stored value is empty, the server-switch
     * button starts hidden.
     */
    private static final String DEBUG_TOOL = "DEBUG_TOOL";
    /**
     * Opens SettingIpAddressActivity when tapped. Bus events change its background to show whether
     * the local connection succeeded or failed.
     */
    private Button fabBtn;
    /**
     * Request code given to TakePhotoUtils for both camera and album. The matching branch in
     * onActivityResult passes the picked file to the pending chooser callback.
     */
    private final static int REQUEST_CODE = 9988;

    /**
     * Pending chooser callback that expects an array of URIs. It is set by onShowFileChooser and
     * is completed and nulled either by cancelCallback or by the REQUEST_CODE result branch.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Pending chooser callback for a single URI. The openFileChooser overloads set it, and it is
     * cleared in the same places as the array form.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Black holder attached to the window decor view while a video plays full screen. It is
     * non-null only between showCustomView and hideCustomView.
     */
    private FrameLayout fullscreenContainer;
    /**
     * View the page handed over for full screen. While it is non-null, full screen is active and a
     * second request is rejected.
     */
    private View customView;
    /**
     * Match-parent in both directions. It is used for the video view inside the holder and for the
     * holder inside the decor view.
     */
    protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Kept so that hideCustomView can tell the page its full-screen view was dismissed.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Before super, re-tints the toolbar back icon and the close icon with the colours Palette
     * sampled in onActivityCreated. The toolbar step is inside try because the cast, the toolbar
     * or its icon can fail. The close-icon step has no guard, so ivClose must already hold a
     * drawable.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        try {
            // DrawableCompat.wrap returns a drawable that accepts a tint on every API level. It is
            // set back on the toolbar so the tinted copy is the one shown.
            Drawable wrappedDrawable = DrawableCompat.wrap(((ContainerActivity) baseActivity).toolbar.getNavigationIcon());
            wrappedDrawable.setTint(baseActivity.backColor);
            ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(wrappedDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same wrap-tint-reassign sequence for the close icon, using closeColor.
        Drawable wrappedDrawable2 = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
        wrappedDrawable2.setTint(baseActivity.closeColor);
        baseActivity.ivClose.setImageDrawable(wrappedDrawable2);
        super.onDestroy();
    }

    /**
     * 削减图片大小,避免OOM
     */
    public static Bitmap getSmallBitmap(String imgPath, int width, int height) {
        // Two-pass decode. With inJustDecodeBounds set, the first decodeFile call only fills
        // outWidth and outHeight and returns no pixels, so a large photo costs no memory at this
        // step.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // A sample size of N divides each side by N. For example, 4 turns a 3000x4000 photo into
        // 750x1000, about one sixteenth of the pixels. If the file cannot be read, the second
        // decode returns null, and encodeImage turns null into an empty string.
        options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Preference key holding the MD5 of the page address last reported as connected, without its
     * fragment. onActivityCreated clears it, so the first success after opening always shows the
     * toast.
     */
    public static final String LEASE_LINK_URL_KEY = "LEASE_LINK_URL_KEY";

    /**
     * Bus message code posted together with the current page address when the page asks this
     * screen to exit.
     */
    public static final int REQUEST_ONLeaseBack = 10010778; // ContailnerH5LeaseFragment onEvent 回调

    private boolean isShowJudgeURL(String connect_url) {
        // split drops trailing empty strings, so an input of only "#" gives an empty array and the
        // method returns false without touching the stored hash.
        String[] parts = connect_url.split("\\#");
        if (parts.length > 0) {
            // Only the hash of the part before '#' is compared, so changes of in-page route after
            // '#' never count as a new connection.
            String md5 = Md5Utils.getMD5(parts[0]);
            String savedMd5 = AppDistSPManager.getValue(String.class, LEASE_LINK_URL_KEY);
            if (TextUtils.isEmpty(savedMd5)) {
                AppDistSPManager.saveValue(LEASE_LINK_URL_KEY, md5);
                return true;
            } else {
                if (!md5.equals(savedMd5)) {
                    AppDistSPManager.saveValue(LEASE_LINK_URL_KEY, md5);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles bus messages by msg.what. Every branch touches fabBtn, webView or baseActivity, so
     * the message must arrive after onActivityCreated has bound them.
     */
    @Override
    public void onEventBus(Message msg) {
        super.onEventBus(msg);
        switch (msg.what) {
            case TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPSUCCESS: //连接上本地了
                // Only http or https pages change the button. File and asset pages keep their
                // current background, and no toast is shown for them.
                if (webView.getUrl().startsWith("http://") || webView.getUrl().startsWith("https://")) {
                    fabBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.successload));
                    // The toast is shown only when isShowJudgeURL reports a base address different
                    // from the last stored one.
                    if (isShowJudgeURL(webView.getUrl())) {
                        Toast.makeText(getActivity(), "连接本地成功", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPFAIL:
                // On a failed local connection the button goes back to its normal background. The
                // stored hash is left unchanged.
                fabBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.nomoalload));
                break;

            case TaroDistJsApi.REQUEST_H5Bridge_SHOWBridge://显示服务器地址切换按钮
                // Makes the server-switch button visible even if the DEBUG_TOOL check hid it at
                // start.
                fabBtn.setVisibility(View.VISIBLE);
                break;
            case TaroDistJsApi.REQUEST_H5Bridge_ExitLeaseActivity://通知postValue
                // Sets back to "0" the "H5CurrentPage" flag that was set to "1" when a page
                // address was loaded. It then posts REQUEST_ONLeaseBack with the current address
                // and finishes the host.
                AppDistSPManager.saveValue("H5CurrentPage", "0");
                EventBusHelper.post(REQUEST_ONLeaseBack , webView.getUrl());
                baseActivity.finish();
                break;
            case TaroDistJsApi.REQUEST_CODE_ALIPAY:// 更新支付结果
                // Reads the payment result stored under "paystate". It is cleared before being
                // sent to the page handler appPayResult, so a repeated bus message with this code
                // does not resend the same result.
                String payState = AppDistSPManager.getValue(String.class, "paystate");
                if (!TextUtils.isEmpty(payState)) {
                    AppDistSPManager.saveValue("paystate","");
                    Object[] payObj = {payState};
                    webView.callHandler("appPayResult", payObj);
                }
                break;
            case TaroDistJsApi.REQUEST_H5Bridge_CHANGELEASEAPP: //切换服务器
                // msg.obj goes through String.valueOf, so a null object loads the literal text
                // "null" as the address.
                webView.loadUrl(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a two-item dialog with camera first and album second. The negative button calls
     * cancelCallback, so the page learns no file was picked. Picking an item starts TakePhotoUtils
     * with REQUEST_CODE and both pending callbacks; the result later arrives in onActivityResult.
     */
    private void takePhoto() {
        ArrayList<String> ltstring = new ArrayList<>();
        ltstring.add(getResources().getString(R.string.photo_carema));
        ltstring.add(getResources().getString(R.string.photo_album2));
        PanterDialog panterDialog = new PanterDialog(getActivity()).setPositiveNull(getResources().getString(R.string.layout_alert_sure)).setNegative(getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
            @Override
            public void onDialogButtonClicked(PanterDialog panterDialog) {
                cancelCallback();
            }
        }).setNegativeColor(Color.parseColor("#1890ff")).setPositiveColor(Color.parseColor("#1890ff")).setTitle("", 18).setTitleColor(Color.parseColor("#333333")).setDialogType(DialogType.CENTERSINGLECHOICE).setBottomGravity().setRadius(Float.parseFloat("10")).withAnimation(Animation.SLIDE).isCancelable(false);
        panterDialog.centeritems(ltstring, new OnSingleCallbackConfirmListener() {
            @Override
            public void onSingleCallbackConfirmed(PanterDialog panterDialog, int i, String s) {
                // Index 0 is the camera entry because it was added to the list first. Any other
                // index opens the album.
                if (i == 0) {
                    TakePhotoUtils.getCarema(getActivity(), REQUEST_CODE, false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                } else {
                    TakePhotoUtils.getAlbum(getActivity(), 1, REQUEST_CODE, false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                }
            }
        }).show();
    }

    /**
     * Gives each pending chooser callback a null value and then drops it. The web engine waits for
     * one value per chooser request, and nulling the fields keeps a later result from delivering a
     * second value.
     */
    public void cancelCallback() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadCallbackBelow != null) {
            mUploadCallbackBelow.onReceiveValue(null);
            mUploadCallbackBelow = null;
        }
    }

    /**
     * First forwards every result to UMShareAPI. A cancelled result clears the pending chooser
     * callbacks whatever the request code. Only RESULT_OK results reach the switch, and any other
     * result code does nothing beyond the forward.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded before any checks, so share and login results reach UMShareAPI even when no
        // branch below matches.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, intent);
        // The cancel check does not look at requestCode, so cancelling any started activity also
        // answers a pending file chooser with null.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancelCallback();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Request code 1 scans the first picked image. It is decoded within 768x768
                // bounds, compressed to JPEG, Base64-encoded and posted to postCard, and the reply
                // reaches commonCompletionHandler asynchronously.
                case 1:
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(intent);
                    if (selectList != null && selectList.size() > 0) {
                        // Uses getRealPath when it is non-null and non-empty, and otherwise falls
                        // back to getPath. Other branches below use the same preference.
                        String encodedImage = encodeImage(getSmallBitmap(selectList.get(0).getRealPath() != null && !StringUtils.isEmpty(selectList.get(0).getRealPath()) ? selectList.get(0).getRealPath() : selectList.get(0).getPath(), 768, 768));
                        // An empty string means decoding failed or the file was unreadable. The
                        // handler then gets a FAIL reply right away and no request is sent.
                        if (encodedImage.isEmpty()) {
                            JsonObject object = new JsonObject();
                            object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            object.addProperty("msg", getResources().getString(R.string.result_pictureError));
                            baseActivity.commonCompletionHandler.complete(object);
                            return;
                        }

                        // A new client and Retrofit instance are built on each call. The token and
                        // response-check interceptors are applied in the order they were added,
                        // against CommonConstants.BASE_URL.
                        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenIntercepter()).addInterceptor(new RspCheckInterceptor()).build();
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonConstants.BASE_URL).client(client).addConverterFactory(GsonConverterFactory.create()).build();
                        ApiService apiService = retrofit.create(ApiService.class);

                        Map<String, String> headerParams = new HashMap<>();
                        // These headers are passed per call through the postCard header map, not
                        // through the client.
                        headerParams.put("Content-Type", "application/json; charset=utf-8");

                        PostCardBody postCardBody = new PostCardBody();
                        postCardBody.setImage(encodedImage);

                        // enqueue returns at once. The JSON reply reaches the page later through
                        // the host's completion handler, not from this method.
                        apiService.postCard(headerParams, postCardBody).enqueue(new RetrofitCallBack<RspModel<CardData>>() {
                            @Override
                            public void onAutoLogin() {

                            }

                            @Override
                            public void onFail(String errorMsg) {
                                // errorMsg goes through String.valueOf, so a null message reaches
                                // the page as the text "null".
                                Log.e("scan failed - ", errorMsg);

                                JsonObject object = new JsonObject();
                                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                object.addProperty("msg", String.valueOf(errorMsg));
                                baseActivity.commonCompletionHandler.complete(object);
                            }

                            @Override
                            public void onSuc(Response<RspModel<CardData>> response) {
                                // info carries cardData.toString(), so the page receives whatever
                                // that method formats, not JSON that Gson serialised.
                                CardData cardData = response.body().getData();

                                JsonObject object = new JsonObject();
                                object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                object.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                object.addProperty("info", cardData.toString());

                                baseActivity.commonCompletionHandler.complete(object);
                            }
                        });

                    }


                    break;
                // Collects every picked path into a list. The reply carries errMsg, code and list
                // both at the top level and inside a "success" object.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList3 = PictureSelector.obtainSelectorList(intent);
                    List<String> lt3 = new ArrayList<>();
                    for (LocalMedia dto : selectList3) {
                        if (dto.getRealPath() != null && !StringUtils.isEmpty(dto.getRealPath())) {
                            lt3.add(dto.getRealPath());
                        } else {
                            lt3.add(dto.getPath());
                        }
                    }
                    // Without a completion handler the picked paths are dropped and nothing is
                    // sent.
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject result = new JsonObject();
                        result.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        // list is added as a JSON-encoded string, not as an array. For example,
                        // the paths ["/a.jpg"] arrive as the string "[\"/a.jpg\"]".
                        result.addProperty("list", new Gson().toJson(lt3));
                        JsonObject object = new JsonObject();
                        object.add("success", result);
                        object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(lt3));
                        baseActivity.commonCompletionHandler.complete(object);
                    }
                    break;
                // Scanner result. A missing or empty "result" extra is replaced by the localised
                // scan-error text, and the handler receives a plain string rather than JSON.
                case 333:
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        CompletionHandler completionHandler = baseActivity.commonCompletionHandler;
                        if (completionHandler != null) {
                            completionHandler.complete(TextUtils.isEmpty(result) ? getResources().getString(R.string.result_scanqrError) : result);
                        }
                    }
                    break;

                // QR scan whose reply also carries the "scanqrcode" preference value as "data". An
                // empty scan is wrapped under "fail" with the error text in "qr". A scanned value
                // is wrapped under "success". Unlike the list replies, nothing is repeated at the
                // top level.
                case 3333:
                    if (intent != null) {
                        String msg = intent.getStringExtra("result");
                        if (baseActivity.commonCompletionHandler != null) {
                            String data;
                            // Read on every scan, even when the scan failed, so "data" can be null
                            // or stale when that preference was not written.
                            data = AppDistSPManager.getValue(String.class, "scanqrcode");
                            if (TextUtils.isEmpty(msg)) {
                                JsonObject object = new JsonObject();
                                object.addProperty("errMsg", getResources().getString(R.string.result_dealDif));
                                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                object.addProperty("qr", getResources().getString(R.string.result_scanqrError));
                                object.addProperty("data", data);
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.add("fail", object);
                                baseActivity.commonCompletionHandler.complete(jsonObject);
                            } else {
                                JsonObject object = new JsonObject();
                                object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                object.addProperty("qr", msg);
                                object.addProperty("data", data);
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.add("success", object);
                                baseActivity.commonCompletionHandler.complete(jsonObject);
                            }
                        }
                    }
                    break;
                // Reads two separate extras, the single "result" and the list "multiResult". An
                // intent that carries both makes the handler receive two replies, the single one
                // first.
                case 7788:
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        if (!StringUtils.isEmpty(result) && baseActivity.commonCompletionHandler != null) {
                            ArrayList<String> data = new ArrayList<>();
                            data.add(result);
                            JsonObject object = new JsonObject();
                            object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                            object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            object.addProperty("list", new Gson().toJson(data));
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.add("success", object);
                            jsonObject.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                            jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            jsonObject.addProperty("list", new Gson().toJson(data));
                            baseActivity.commonCompletionHandler.complete(jsonObject);
                        }

                        // Each list entry is reported as-is in the same duplicated success shape
                        // used for the single value.
                        List<String> list = intent.getStringArrayListExtra("multiResult");
                        if (list != null && list.size() > 0 && baseActivity.commonCompletionHandler != null) {

                            JsonObject object = new JsonObject();
                            object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                            object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            object.addProperty("list", new Gson().toJson(list));
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.add("success", object);
                            jsonObject.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                            jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            jsonObject.addProperty("list", new Gson().toJson(list));

                            baseActivity.commonCompletionHandler.complete(jsonObject);
                        }
                    }
                    break;
                // Converts the first picked file to a file URI only if the file exists, and
                // otherwise uses null. The array callback then gets a one-element array that can
                // hold null, as in new Uri[]{null}.
                case REQUEST_CODE:
                    List<LocalMedia> selectedList = PictureSelector.obtainSelectorList(intent);
                    Uri singleUri = null; //单个值
                    if (selectedList != null && selectedList.size() > 0) {
                        File file;
                        // The same real-path-first rule as the other picker branches, applied to
                        // the one item the chooser accepts.
                        if (selectedList.get(0).getRealPath() != null && !StringUtils.isEmpty(selectedList.get(0).getRealPath())) {
                            file = new File(selectedList.get(0).getRealPath());
                        } else {
                            file = new File(selectedList.get(0).getPath());
                        }
                        if (file.exists()) {
                            singleUri = Uri.fromFile(file);
                        }
                    }
                    // Either callback may be pending, depending on which chooser entry point the
                    // page used. Each pending one gets the value.
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{singleUri});
                    }
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow.onReceiveValue(singleUri);
                    }
                    // Both fields are nulled even when only one was pending, so the next chooser
                    // request starts clean.
                    mUploadCallbackAboveL = null;
                    mUploadCallbackBelow = null;
                    break;
                // The "datas" extra is passed through unchanged as a string property, with a
                // SUCCESS code and name.
                case ServiceContactJsApi.REQUEST_CODE_MULTI:
                    String datas = intent.getStringExtra("datas");
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject object = new JsonObject();
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        object.addProperty("datas", datas);
                        baseActivity.commonCompletionHandler.complete(object);
                    }

                    break;
                // Reads "extra_result_selection". A missing list becomes an empty one, so the page
                // still gets a success reply, with list "[]".
                case 236:
                    ArrayList<String> strings = new ArrayList<>();
                    ArrayList<String> list = intent.getStringArrayListExtra("extra_result_selection");
                    if (list != null) {
                        strings = list;
                    }
                    if (baseActivity.commonCompletionHandler != null) {

                        JsonObject object = new JsonObject();
                        object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(strings));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.add("success", object);
                        jsonObject.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        jsonObject.addProperty("list", new Gson().toJson(strings));
                        baseActivity.commonCompletionHandler.complete(jsonObject);
                    }

                    break;
                // Reads "SELECTED_DOCS". When the extra is absent it becomes an empty list, and
                // the reply shape matches the other list branches.
                case 234:
                    ArrayList<String> result = intent.getStringArrayListExtra("SELECTED_DOCS");
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    if (baseActivity.commonCompletionHandler != null) {


                        JsonObject object = new JsonObject();
                        object.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(result));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.add("success", object);
                        jsonObject.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        jsonObject.addProperty("list", new Gson().toJson(result));
                        baseActivity.commonCompletionHandler.complete(jsonObject);
                    }
                    break;
                // Reloads the start page after a toast. A value containing "/>" or "</" is treated
                // as inline HTML and loaded with loadDataWithBaseURL; anything else is loaded as
                // an address.
                case 9911:
                    ToastUtil.showCenterToastDist(R.string.ac_container_refresh);
                    // This is the same markup test used for the first load, so a reload shows the
                    // content the same way.
                    if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
                        webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
                    } else {
                        webView.loadUrl(baseActivity.url);
                    }
                    break;
            }
        }
    }

    /**
     * Compresses at JPEG quality 100. A null bitmap gives an empty string, and the scan branch
     * treats that as a failure.
     */
    public String encodeImage(Bitmap bm) {
        if (bm == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Base64.DEFAULT wraps lines every 76 characters, so the posted image text contains
        // newline characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The toolbar back button does not navigate by itself. It sends the current address to the
     * page handler onPhysicalBack, and the page decides what to do.
     */
    public void dealBack() {
        Object[] data = {webView.getUrl()};
        webView.callHandler("onPhysicalBack", data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. All binding waits for onActivityCreated, when the host
        // activity is available.
        return inflater.inflate(R.layout.fragment_webview_leasel, container, false);
    }

    /**
     * Order matters here. The host type is checked first, views are then stored in host fields
     * before any listener reads them, the address is resolved before loading, and the chrome
     * client is wrapped only after WebViewDistUtil has installed it. The page loads near the end.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that is not a BaseDistActivity throws IllegalArgumentException at once instead of
        // failing later on a field access.
        if (getActivity() instanceof BaseDistActivity) {
            baseActivity = ((BaseDistActivity) getActivity());
        } else {
            throw new IllegalArgumentException("请继承BaseActivity。。。");
        }
        // The button starts hidden unless the DEBUG_TOOL preference holds a non-empty value.
        fabBtn = getView().findViewById(R.id.fab);
        if (TextUtils.isEmpty(AppDistSPManager.getValue(String.class, DEBUG_TOOL))) {
            fabBtn.setVisibility(View.GONE);
        }
        // Clears the saved address hash, so the first successful local connection after opening
        // always shows the toast.
        AppDistSPManager.remove(LEASE_LINK_URL_KEY);
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingIpAddressActivity.class);
                startActivity(intent);
            }
        });
        // Sets the host's state to no back binding, an empty callback name and an empty right-menu
        // list. The right-icon click handler reads this list later.
        baseActivity.isBindBackBtn = false;
        baseActivity.callbackName = "";
        baseActivity.rightCallbackNames = new ArrayList<>();

        ((ContainerActivity) baseActivity).toolbar = getView().findViewById(R.id.common_toolbar);
        ((ContainerActivity) baseActivity).toolbar.setVisibility(View.GONE);
        ((ContainerActivity) baseActivity).toolbar.setBackgroundColor(getResources().getColor(com.jaldevo.lib.base.R.color.color_base_tab_nav));
        ((ContainerActivity) baseActivity).toolbarTitleTextView = getView().findViewById(R.id.common_toolbar_title);
        // The right icon is visible but has no drawable until something else sets one.
        baseActivity.rightImageView = getView().findViewById(R.id.toolbar_right_btn_add);
        baseActivity.rightImageView.setImageDrawable(null);
        baseActivity.rightImageView.setVisibility(View.VISIBLE);
        baseActivity.flOther = getView().findViewById(R.id.fl_other);
        ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        baseActivity.ivClose = getView().findViewById(R.id.iv_close);
        // The toolbar becomes the support action bar, and its built-in title is turned off because
        // the custom title view shows the name.
        baseActivity.setSupportActionBar(baseActivity.toolbar);
        baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Palette runs in the background. The icon drawable is cast to BitmapDrawable, so the back
        // icon resource must be a bitmap, or this cast throws. The vibrant swatch is preferred,
        // then the first swatch in the list, and the result becomes backColor, which onDestroy
        // uses. If there is no swatch, backColor keeps its old value.
        Palette.from(((BitmapDrawable) ((ContainerActivity) baseActivity).toolbar.getNavigationIcon()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                // Guards the callback even though the parameter is marked non-null.
                if (palette == null) return;
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                if (vibrantSwatch == null) {
                    // The loop stops after one pass, so it just takes the first swatch when there
                    // is one.
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        vibrantSwatch = swatch;
                        break;
                    }
                }
                if (vibrantSwatch != null) {
                    baseActivity.backColor = vibrantSwatch.getRgb();
                }
            }
        });

        // Same sampling for the close icon, stored in closeColor for the close click and
        // onDestroy. The drawable must also be a BitmapDrawable.
        Palette.from(((BitmapDrawable) baseActivity.ivClose.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) return;
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                if (vibrantSwatch == null) {
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        vibrantSwatch = swatch;
                        break;
                    }
                }
                if (vibrantSwatch != null) {
                    baseActivity.closeColor = vibrantSwatch.getRgb();
                }
            }
        });

        // Container, web view and progress bar. The progress bar is passed to the client setup
        // below.
        baseActivity.flWebview = getView().findViewById(R.id.fl_webview);
        webView = getView().findViewById(R.id.wv_webview);
        baseActivity.progressBar = getView().findViewById(R.id.pb_webview);


        baseActivity.common_single_line = getView().findViewById(R.id.common_single_line);
        // The divider under the toolbar starts hidden.
        baseActivity.common_single_line.setVisibility(View.GONE);

        baseActivity.tvClose = getView().findViewById(R.id.tv_close);
        // The text close button finishes the host without re-tinting anything.
        baseActivity.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.finish();
            }
        });

        baseActivity.ivClose.setVisibility(View.VISIBLE);
        // The icon close button re-tints with closeColor before finishing, the same as onDestroy
        // does.
        baseActivity.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable wrappedDrawable = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
                wrappedDrawable.setTint(baseActivity.closeColor);
                baseActivity.ivClose.setImageDrawable(wrappedDrawable);
                baseActivity.finish();
            }
        });

        baseActivity.flNewWebview = getView().findViewById(R.id.fl_new_webview);
        baseActivity.tvRight = getView().findViewById(R.id.common_toolbar_finish);
        baseActivity.tvNum = getView().findViewById(R.id.tv_num);

        baseActivity.llSelecttext = getView().findViewById(R.id.ll_selecttext);
        baseActivity.tvThreeApptypel = getView().findViewById(R.id.tv_selectT0);
        baseActivity.tvThreeApptyper = getView().findViewById(R.id.tv_selectT1);


        // The left tab highlights itself, greys the right tab and sends "0" to the page handler
        // setSegmentedControl. The right tab below does the mirror image and sends "1".
        baseActivity.tvThreeApptypel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                Object[] segmentArgs = {"0"};
                webView.callHandler("setSegmentedControl", segmentArgs);
            }
        });

        // Mirror of the left tab: it highlights itself, resets the left tab and sends "1".
        baseActivity.tvThreeApptyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                Object[] segmentArgs = {"1"};
                webView.callHandler("setSegmentedControl", segmentArgs);
            }
        });

        // The title is set only when the host name is not blank. isSpace also treats
        // whitespace-only names as blank.
        if (!StringUtils.isSpace(baseActivity.name)) {
            ((ContainerActivity) baseActivity).toolbarTitleTextView.setText(baseActivity.name);
        }
        // An "H5_URL" intent extra overrides the host address only when it is not blank.
        String url = baseActivity.getIntent().getStringExtra("H5_URL");
        if (!StringUtils.isSpace(url)) {
            baseActivity.url = url;
        }

        // A null or empty address becomes "about:blank", so the later startsWith and contains
        // calls never see null.
        if (TextUtils.isEmpty(baseActivity.url)) {
            baseActivity.url = "about:blank";
        }

        if (baseActivity.url.startsWith("http://ZQT_") || baseActivity.url.startsWith("https://ZQT_")) {
            String zipname = baseActivity.url.substring(baseActivity.url.indexOf("ZQT_"));
            baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + zipname + "/" + zipname + "/index.html";
        }
        // A bare "ZQT_" address is split at its first '/'. The part before names the folder, and
        // the rest is appended straight after "index.html" with nothing between. For example,
        // "ZQT_abc/?id=1" gives ".../ZQT_abc/ZQT_abc/index.html?id=1", and "ZQT_abc" alone gives
        // ".../index.html".
        if (baseActivity.url.startsWith("ZQT_")) {
            String param;
            String zipFlie;
            if (!baseActivity.url.contains("/")) {
                zipFlie = baseActivity.url;
                param = "";
            } else {
                zipFlie = baseActivity.url.substring(0, baseActivity.url.indexOf("/"));
                param = baseActivity.url.substring(baseActivity.url.indexOf("/") + 1);
            }
            baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + zipFlie + "/" + zipFlie + "/index.html" + param;
        }

        // Installs the page client, the chrome client and the public and private JS APIs. The
        // chrome client must exist before it is read and wrapped below.
        WebViewDistUtil.initWebViewClient(webView, baseActivity.progressBar, baseActivity);
        WebViewDistUtil.initWebChromeClient(webView, baseActivity.progressBar, baseActivity, baseActivity.flNewWebview);
        WebViewDistUtil.initPublicJsApis(webView, baseActivity);
        WebViewDistUtil.initPrivateJsApis(webView, baseActivity);


        // File access lets the local package pages and the bundled asset page load.
        webView.getSettings().setAllowFileAccess(true);
        //设置WebView是否可以访问ContentProvider定位的内容，默认true
        webView.getSettings().setAllowContentAccess(true);
        // LOAD_NO_CACHE makes each load ignore cached copies, so updated pages show on the next
        // load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wraps the chrome client installed above by passing it to ForwardingWebChromeClient. The
        // methods defined here handle file choosing and full-screen video for this fragment.
        webView.setWebChromeClient(new ForwardingWebChromeClient(webView.getWebChromeClient()) {
            // All three openFileChooser overloads end here, ignoring the accept type and capture
            // hints. They store the single-URI callback and open the dialog.
            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.e("FileChooser", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("FileChooser", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("FileChooser", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }

            // Stores the array callback and opens the dialog. Returning true tells the engine the
            // app will deliver the value later, which happens in cancelCallback or in the
            // REQUEST_CODE branch.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.e("FileChooser", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = valueCallback;
                takePhoto();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            // 视频播放全屏问题
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Enters full screen and then forces landscape. onHideCustomView goes back to
                // portrait.
                showCustomView(view, customViewCallback);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.e("FileChooser", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = valueCallback;
                takePhoto();
                return true;
            }

            // Does nothing when not in full screen. Otherwise it shows the status bar, removes the
            // holder, clears the state, tells the page through the saved callback, shows the web
            // view, restores the light status bar colour and forces portrait.
            private void hideCustomView() {
                if (customView == null) {
                    return;
                }
                //全屏显示状态栏 恢复状态栏
                setStatusBarVisibility(true);
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                decor.removeView(fullscreenContainer);
                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                Eyes.setStatusBarLightMode(getActivity(), getActivity().getResources().getColor(R.color.home_color));
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }

            // Puts the page's video view in a black holder laid over the whole window and hides
            // the status bar. The parameter hides the field of the same name, so the field is
            // assigned through ContailnerH5LeaseFragment.this.
            private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    // Only one full-screen view is allowed. A second request is ended at once
                    // through its own callback, and the first stays on screen.
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                //全屏显示 隐藏状态栏
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                fullscreenContainer = new FullscreenHolder(getActivity());
                fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
                customView = view;
                setStatusBarVisibility(false);
                ContailnerH5LeaseFragment.this.customViewCallback = customViewCallback;
            }

            // setFlags changes only the bits in the mask, FLAG_FULLSCREEN. A value of 0 clears it
            // and shows the status bar, the flag value sets it and hides the bar, and other window
            // flags are left unchanged.
            private void setStatusBarVisibility(boolean visible) {
                int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Black background for the full-screen video.
            class FullscreenHolder extends FrameLayout {
                public FullscreenHolder(Context ctx) {
                    super(ctx);
                    setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
                }

                /**
                 * Returns true for every touch, so touches on the holder do not reach the views
                 * behind it.
                 */
                @Override
                public boolean onTouchEvent(MotionEvent evt) {
                    return true;
                }
            }
        });

        // For one fixed test package name, "isDebug=true" is appended with '&' when the address
        // already has a query and with '?' otherwise. For example, "index.html?id=1" becomes
        // "index.html?id=1&isDebug=true".
        if (baseActivity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")) {
            if (baseActivity.url.contains("?")) {
                baseActivity.url = baseActivity.url + "&isDebug=true";
            } else {
                baseActivity.url = baseActivity.url + "?isDebug=true";
            }
        }
        // Inline HTML is loaded directly and skips the page flag and the bundled-page replacement
        // below.
        if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
            webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
        } else {
            // The flag is set to "1" only for address loads. Exiting through the bus sets it back
            // to "0".
            AppDistSPManager.saveValue("H5CurrentPage", "1");// 是否是长租车的界面
            // Only addresses containing "lease/index.html" are loaded as given. Any other address
            // is replaced by the bundled asset page, and the resolved address is not loaded.
            if (baseActivity.url.contains("lease/index.html")) {
                webView.loadUrl(baseActivity.url);
            } else {
                // After loading the bundled page, the stored network version for "dist" is copied
                // into the ZIP_NAME "_lastVersion" record. If the first value is absent, the copy
                // writes whatever getValue returned.
                webView.loadUrl("file:///android_asset/dist/index.html");
                String netNewVersion = AppDistSPManager.getValue(String.class, "dist" + "_netVersion");
                AppDistSPManager.saveValue(H5UpdateHelperDist.ZIP_NAME + "_lastVersion", netNewVersion);
            }
        }

        ((ContainerActivity) baseActivity).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar back hands control to the page through dealBack instead of finishing.
                dealBack();
            }
        });

        // Calls the page handler named by callbackNameRight with no arguments. An empty name makes
        // the tap do nothing.
        baseActivity.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(baseActivity.callbackNameRight)) {
                    Object[] data = {};
                    webView.callHandler(baseActivity.callbackNameRight, data);
                }
            }
        });

        // Builds the right-side menu. Menu icons may come from network addresses, and sendImage
        // reads them with blocking I/O, so the list is built on a new thread and only the popup is
        // shown on the UI thread.
        baseActivity.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In one-menu mode the popup is always shown, even for a single entry. Entries
                // without a callback are left out.
                if (baseActivity.isOneMenu) {
                    new Thread() {
                        @Override
                        public void run() {
                            baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
                            final List<MenuItem> menuItems_final = new ArrayList<>();
                            final List<JSONObject> values_final = new ArrayList<>();
                            for (JSONObject value : baseActivity.rightCallbackNames) {
                                try {
                                    // When an entry has both "androidIcon" and "icon", "icon" wins
                                    // because it is read last.
                                    String icon = "";
                                    if (value.has("androidIcon")) {
                                        icon = value.getString("androidIcon");
                                    }
                                    if (value.has("icon")) {
                                        icon = value.getString("icon");
                                    }

                                    // Entries whose callback is missing or empty are skipped.
                                    // values_final stays parallel to menuItems_final, so a menu
                                    // position maps to the right entry.
                                    if (!value.has("callback") || StringUtils.isEmpty(String.valueOf(value.getString("callback")))) {
                                        continue;
                                    }
                                    Drawable drawable = sendImage(icon);
                                    menuItems_final.add(new MenuItem(drawable, value.getString("title")));
                                    values_final.add(value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Showing a popup must happen on the main thread, so the finished
                            // lists are handed over through runOnUiThread.
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The height is the item count times 48.5dp, converted to
                                    // pixels and cast to int. For example, 3 items give 145.5dp
                                    // before conversion. The popup drops down from the right icon,
                                    // shifted 210 pixels to the left.
                                    baseActivity.mTopRightMenu
                                            .setHeight((int) (menuItems_final.size() * CommonUtils.dp2Px(48.5f)))
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标，默认为true
                                            .dimBackground(true)           //背景变暗，默认为true
                                            .needAnimationStyle(true)   //显示动画，默认为true
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                            .addMenuList(menuItems_final)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {
                                                    try {
                                                        Object[] data = {};
                                                        webView.callHandler(values_final.get(position).getString("callback"), data);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .showAsDropDown(baseActivity.rightImageView, -210, 0);
                                }
                            });

                        }
                    }.start();
                } else {
                    // Outside one-menu mode, a single entry is called directly without a menu. An
                    // empty list falls through to an empty menu.
                    if (baseActivity.rightCallbackNames.size() == 1) {
                        try {
                            Object[] data = new Object[]{};
                            webView.callHandler(baseActivity.rightCallbackNames.get(0).getString("callback"), data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same background build as above, but no entry is skipped for a missing
                        // callback.
                        new Thread() {
                            @Override
                            public void run() {
                                baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
                                final List<MenuItem> menuItems_final = new ArrayList<>();
                                for (JSONObject value : baseActivity.rightCallbackNames) {
                                    try {
                                        String icon = "";
                                        if (value.has("androidIcon")) {
                                            icon = value.getString("androidIcon");
                                        }
                                        if (value.has("icon")) {
                                            icon = value.getString("icon");
                                        }

                                        Drawable drawable = sendImage(icon);
                                        // optString returns an empty string for a missing title,
                                        // so untitled entries still get a menu row.
                                        menuItems_final.add(new MenuItem(drawable, value.optString("title")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The height uses the full list size, which matches the
                                        // item count unless an entry threw while being read.
                                        baseActivity.mTopRightMenu
                                                .setHeight((int) (baseActivity.rightCallbackNames.size() * CommonUtils.dp2Px(48.5f)))
                                                .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标，默认为true
                                                .dimBackground(true)           //背景变暗，默认为true
                                                .needAnimationStyle(true)   //显示动画，默认为true
                                                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                                .addMenuList(menuItems_final)
                                                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                    @Override
                                                    public void onMenuItemClick(int position) {
                                                        try {
                                                            Object[] data = new Object[]{};
                                                            // The position indexes rightCallbackNames directly.
                                                            // This relies on every entry having been added, and
                                                            // an entry without "callback" throws here and is
                                                            // only logged.
                                                            webView.callHandler(baseActivity.rightCallbackNames.get(position).getString("callback"), data);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .showAsDropDown(baseActivity.rightImageView, -210, 0);
                                    }
                                });

                            }
                        }.start();
                    }
                }

            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests permissions as soon as the view exists. Both grant listeners are empty, so no later
     * step waits for the outcome.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Location permission goes through its own helper before the combined request that
        // follows.
        PermissionMgr.checkLocationPermission(requireActivity(), new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permissionName) {
            }
        });

        // Camera, storage and fine location are requested together, and fine location is asked for
        // a second time here.
        PermissionMgr.reqPermission(requireActivity(), null, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permissionName) {
            }
        }, null, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"});

    }

    /**
     * Turns an icon string into a drawable. An empty string gives null. A string containing
     * "base64" and a comma is decoded as inline image data. Anything else is opened as an address
     * with a blocking stream, so this method must run off the main thread, as the menu builders
     * do.
     */
    public Drawable sendImage(String iconIn) {
        Bitmap bitmap = null;
        Drawable bd = null;
        if (!StringUtils.isEmpty(iconIn)) {
            if (iconIn.contains("base64") && iconIn.contains(",") && iconIn.split(",").length > 1) {
                // Only the text between the first and second comma is decoded, because split index
                // 1 is used. Any decode failure returns null instead of a drawable.
                try {
                    //将Base64编码的图片数据转码
                    byte[] b = Base64.decode(iconIn.split(",")[1], Base64.DEFAULT);
                    //将图片数据转为bitmap
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    bd = new BitmapDrawable(bitmap);
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    // A string that is not a valid address throws MalformedURLException, which is
                    // an IOException, so it also gives null.
                    URL imageUrl = new URL(iconIn);
                    // try-with-resources closes the network stream even if creating the drawable
                    // throws.
                    try (InputStream is = imageUrl.openStream()) {
                        bd = Drawable.createFromResourceStream(getResources(), null, is, "image", null);
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return bd;
    }

    /**
     * Reply from the page to checkToRefreshPage. Each returned name is removed from the shared
     * refresh list, so it is not sent again on the next resume. A null reply is ignored.
     */
    @Override
    public void onValue(String value) {
        if (value != null) {
            BaseDistApplication.refreshList.remove(value);
        }
    }

    /**
     * Runs after onActivityCreated has bound webView. Each resume sends the current refresh list
     * to the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is copied into a String array sized to its current length. The page's reply
        // arrives in onValue because this fragment is passed as the receiver.
        webView.callHandler("checkToRefreshPage", BaseDistApplication.refreshList.toArray(new String[BaseDistApplication.refreshList.size()]), this);
    }
}

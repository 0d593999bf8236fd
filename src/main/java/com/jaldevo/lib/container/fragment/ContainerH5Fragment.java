/*
 * Hosts a JS-bridged web page inside a BaseDistActivity that is also a ContainerActivity, and uses
 * this fragment's layout to fill that activity's toolbar, close, menu and overlay fields. After
 * the view is inflated and permissions are requested, onActivityCreated resolves the start URL,
 * installs the WebView clients and JS APIs, wraps the chrome client for file choosing and
 * fullscreen video, and loads the page. The chooser callbacks are held in fields until takePhoto's
 * dialog leads to onActivityResult or cancelCallback. onActivityResult routes each returned
 * request code back to the page through the activity's commonCompletionHandler or through those
 * pending callbacks.
 */
package com.jaldevo.lib.container.fragment;

import android.Manifest;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspCheckInterceptor;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.service.web.TokenIntercepter;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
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
import com.jaldevo.lib.container.activity.bean.CardData;
import com.jaldevo.lib.container.activity.bean.PostCardBody;
import com.jaldevo.lib.container.jsapi.JsonCode;
import com.jaldevo.lib.container.jsapiDist.ServiceContactJsApi;
import com.jaldevo.lib.container.util.ForwardingWebChromeClient;
import com.jaldevo.lib.container.util.WebViewDistUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.webview.OnReturnValue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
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

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives string values through OnReturnValue and drives the page shown in the host activity,
 * which must be a BaseDistActivity and a ContainerActivity at the same time.
 */
public class ContainerH5Fragment extends BaseFragment implements OnReturnValue<String> {
    /**
     * Request code passed to both the camera and the album picker from takePhoto, so
     * onActivityResult can hand the chosen file to the pending upload callback.
     */
    private static final int REQUEST_CODE = 9988;
    /**
     * Host activity, set in onActivityCreated; every listener and onActivityResult reads shared
     * page state through it, so none of them work before that method has run.
     */
    public BaseDistActivity baseActivity;
    public JSWebView webView;
    /**
     * Single-Uri upload callback from the openFileChooser overloads; it holds a value only while a
     * choice is pending and is reset to null once answered.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Uri-array upload callback from onShowFileChooser; like the single-Uri one, it is answered
     * once and then cleared, either in onActivityResult or in cancelCallback.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * View handed over by onShowCustomView; a non-null value means fullscreen mode is active and
     * further requests are refused.
     */
    private View customView;
    /**
     * Black holder added to the window's decor view while fullscreen; removed and nulled again in
     * hideCustomView.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Callback kept from onShowCustomView and told the view is hidden when fullscreen ends.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Match-parent params shared by the fullscreen holder and by the view placed inside it, so
     * both cover the whole window.
     */
    protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * Decodes in two passes: the first pass with inJustDecodeBounds reads only the image size,
     * then the sample size is chosen from that size and the target, and the second pass decodes
     * the shrunken pixels. If the helper picked 4, a 3000x2000 photo would decode as about
     * 750x500. BitmapFactory returns null when the file cannot be decoded, which encodeImage turns
     * into an empty string.
     */
    public static Bitmap getSmallBitmap(String filePath, int newWidth, int newHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Sample size is worked out from the bounds read above, so it must come after the first
        // decode and before inJustDecodeBounds is turned off.
        options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, newWidth, newHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Shows a bottom single-choice dialog with a camera entry and an album entry. Both pickers are
     * launched with REQUEST_CODE and the pending upload callbacks, so the chosen file returns
     * through onActivityResult. The dialog cannot be dismissed by back or outside touch, so the
     * page's pending chooser ends only by a pick or by Cancel.
     */
    private void takePhoto() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getResources().getString(R.string.photo_carema));
        strings.add(getResources().getString(R.string.photo_album2));
        PanterDialog panterDialog = new PanterDialog(getActivity());
        panterDialog
                .setPositiveNull(getResources().getString(R.string.layout_alert_sure))
                .setNegative(getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
                    @Override
                    public void onDialogButtonClicked(PanterDialog dialog) {
                        // Cancel answers the page with null so the chooser request does not stay
                        // open.
                        cancelCallback();
                    }
                })
                .setNegativeColor(Color.parseColor("#1890ff"))
                .setPositiveColor(Color.parseColor("#1890ff"))
                .setTitle("", 18)
                .setTitleColor(Color.parseColor("#333333"))
                .setDialogType(DialogType.CENTERSINGLECHOICE)
                .setBottomGravity()
                .setRadius(10)
                .withAnimation(Animation.SLIDE)
                .isCancelable(false)
                .centeritems(strings, new OnSingleCallbackConfirmListener() {
                    @Override
                    public void onSingleCallbackConfirmed(PanterDialog dialog, int positon, String name) {
                        // Position 0 is the first list entry (camera); any other position, here
                        // only the album entry, opens the album picker.
                        if (positon == 0) {
                            TakePhotoUtils.getCarema(getActivity(), REQUEST_CODE, false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                        } else {
                            // The 1 passed here is the album's selection limit as given to
                            // TakePhotoUtils.
                            TakePhotoUtils.getAlbum(getActivity(), 1, REQUEST_CODE, false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                        }
                    }
                })
                .show();
    }


    /**
     * Answers whichever chooser callbacks are pending with null, meaning nothing was chosen, and
     * clears them so a later result cannot reach a request already answered. Called from the
     * dialog's Cancel and on RESULT_CANCELED.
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
     * Back handling for the toolbar arrow. Extra web views stacked in flNewWebview are closed
     * first, the newest (last child) on each press; only when none remain may the activity finish.
     * With two stacked views, the first press removes index 1, the second removes index 0 and
     * hides the container, and the third press reaches the finish check.
     */
    public void dealBack() {
        if (baseActivity.flNewWebview.getChildCount() > 0) {
            baseActivity.flNewWebview.removeViewAt(baseActivity.flNewWebview.getChildCount() - 1);
            // Hiding the empty container lets the main web view underneath show again.
            if (baseActivity.flNewWebview.getChildCount() == 0) {
                baseActivity.flNewWebview.setVisibility(View.GONE);
            }
            return;
        }
        // The activity finishes only when the page has not bound the back button or has left no
        // callback name; otherwise this press does nothing here.
        if (!baseActivity.isBindBackBtn || StringUtils.isSpace(baseActivity.callbackName)) {
            // Marked before finish so the host activity can tell a user back press from other ways
            // of closing.
            baseActivity.isClickBack = true;
            baseActivity.finish();
        }
    }

    /**
     * Compresses the bitmap as JPEG at full quality and Base64-encodes the bytes; Base64.DEFAULT
     * wraps the output with line breaks. A null bitmap yields an empty string, which the
     * compressed-image result branch treats as a failed picture.
     */
    public String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }


    /**
     * Main setup, run once the host activity exists: binds this layout's views into the activity's
     * fields, resets per-page state, resolves and rewrites the URL, installs the WebView clients,
     * loads the page, then attaches the toolbar and menu listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any other host fails fast here; the later casts to ContainerActivity also require the
        // host to be of that type.
        if (getActivity() instanceof BaseDistActivity) {
            baseActivity = (BaseDistActivity) getActivity();
        } else {
            throw new IllegalArgumentException("请继承BaseActivity。。。");
        }
        ((Button) getView().findViewById(R.id.fab)).setVisibility(View.GONE);
        //boolean to control titlebar
        baseActivity.isBindBackBtn = false;

        // Clears the back-button callback and right-menu entries left from a previous page, since
        // the page registers them again after loading.
        baseActivity.callbackName = "";
        baseActivity.rightCallbackNames = new ArrayList<>();
        // toolbar
        ((ContainerActivity) baseActivity).toolbar = (Toolbar) getView().findViewById(R.id.common_toolbar);
        ((ContainerActivity) baseActivity).toolbar.setBackgroundColor((getResources().getColor(com.jaldevo.lib.base.R.color.color_base_tab_nav)));
        ((ContainerActivity) baseActivity).toolbarTitleTextView = (TextView) getView().findViewById(R.id.common_toolbar_title);
        // The right button starts with no image and stays visible, so a page can set an icon later
        // without changing its visibility.
        baseActivity.rightImageView = getView().findViewById(R.id.toolbar_right_btn_add);
        baseActivity.rightImageView.setImageDrawable(null);
        baseActivity.rightImageView.setVisibility(View.VISIBLE);
        baseActivity.flOther = getView().findViewById(R.id.fl_other);

        // 返回箭头
        ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        baseActivity.ivClose = getView().findViewById(R.id.iv_close);
        // The custom toolbar becomes the action bar, and the built-in title is hidden because the
        // title is shown in common_toolbar_title instead.
        baseActivity.setSupportActionBar(baseActivity.toolbar);
        baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 返回箭头可动态换色
        Palette.from(((BitmapDrawable) ((ContainerActivity) baseActivity).toolbar.getNavigationIcon()).getBitmap()).generate(new Palette.PaletteAsyncListener() {

            // Runs asynchronously once Palette has analysed the back-arrow bitmap; it takes the
            // vibrant swatch, or else the first swatch found, and stores its colour as backColor,
            // which onDestroy uses to tint the arrow. The navigation icon must be a BitmapDrawable
            // for the cast above to succeed.
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
                Palette.Swatch markedColor = palette.getVibrantSwatch();
                if (markedColor == null) {
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        markedColor = swatch;
                        break;
                    }
                }

                if (null != markedColor) {
                    baseActivity.backColor = markedColor.getRgb();
                }
            }
        });
        // 关闭按钮可动态换色
        Palette.from(((BitmapDrawable) baseActivity.ivClose.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {

            // Same swatch choice for the close icon; the colour lands in closeColor, used when the
            // close icon is clicked and in onDestroy. If no swatch is found, closeColor keeps its
            // previous value.
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
                Palette.Swatch markedColor = palette.getVibrantSwatch();
                if (markedColor == null) {
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        markedColor = swatch;
                        break;
                    }
                }

                if (null != markedColor) {

                    baseActivity.closeColor = markedColor.getRgb();
                }
            }
        });

        // 组件
        baseActivity.flWebview = getView().findViewById(R.id.fl_webview);
        // The page's JSWebView; every later load, reload and client setup goes through this field.
        webView = getView().findViewById(R.id.wv_webview);
        baseActivity.progressBar = getView().findViewById(R.id.pb_webview);
        baseActivity.common_single_line = getView().findViewById(R.id.common_single_line);
        // The divider under the toolbar starts hidden for web pages.
        baseActivity.common_single_line.setVisibility(View.GONE);


        baseActivity.tvClose = getView().findViewById(R.id.tv_close);
        // The text close button finishes the whole activity at once, bypassing the stacked-view
        // handling in dealBack.
        baseActivity.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.finish();
            }
        });
        // The icon close button starts hidden; its click tints the icon with closeColor and then
        // finishes the activity.
        baseActivity.ivClose.setVisibility(View.GONE);//头部关闭
        baseActivity.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Drawable drawableb = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
                drawableb.setTint(baseActivity.closeColor);
                baseActivity.ivClose.setImageDrawable(drawableb);


                baseActivity.finish();
            }
        });

        // Container for extra web views opened by the chrome client; dealBack pops its children
        // before allowing the activity to finish.
        baseActivity.flNewWebview = getView().findViewById(R.id.fl_new_webview);
        baseActivity.tvRight = getView().findViewById(R.id.common_toolbar_finish);
        baseActivity.tvNum = getView().findViewById(R.id.tv_num);

        // Two-option text switch; each click below gives the tapped side the blue pressed style
        // and white text and returns the other side to the white style with dark text.
        baseActivity.llSelecttext = getView().findViewById(R.id.ll_selecttext);
        baseActivity.tvThreeApptypel = getView().findViewById(R.id.tv_selectT0);
        baseActivity.tvThreeApptyper = getView().findViewById(R.id.tv_selectT1);

        // Left option selected: left turns blue, right turns white.
        baseActivity.tvThreeApptypel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                Object[] appType = {"0"};
            }
        });
        // Right option selected: the mirror of the left handler.
        baseActivity.tvThreeApptyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                Object[] appType = {"1"};
            }
        });

        // 标题使用name
        if (!StringUtils.isSpace(baseActivity.name)) {
            ((ContainerActivity) baseActivity).toolbarTitleTextView.setText(baseActivity.name);
        }
        //h5传的url有值的用h5的url
        String h5FromUrl = baseActivity.getIntent().getStringExtra("H5_URL");
        // A non-blank H5_URL extra on the launching intent replaces any URL already set on the
        // activity.
        if (!StringUtils.isSpace(h5FromUrl)) {
            baseActivity.url = h5FromUrl;
        }
        // An empty URL falls back to about:blank so loadUrl always gets a value.
        if (TextUtils.isEmpty(baseActivity.url)) {
            baseActivity.url = "about:blank";
        }

        if (baseActivity.url.startsWith("http://ZQT_") || baseActivity.url.startsWith("https://ZQT_")) {
            String apkCode = baseActivity.url.substring(baseActivity.url.indexOf("ZQT_"));
            baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + apkCode + "/" + apkCode + "/" + "index.html";
        }

        // A bare ZQT_ URL is split at its first slash into the bundle code and a suffix, and the
        // suffix is appended directly after index.html with no separator added. For ZQT_abc/?id=1
        // the code is ZQT_abc, the suffix is ?id=1, and the result ends in
        // /ZQT_abc/ZQT_abc/index.html?id=1. Without a slash the suffix stays empty.
        if (baseActivity.url.startsWith("ZQT_")) {
            //非html路径第一个斜杠就是分割器，方便给与地址
            String apkCode;
            String getParam = "";
            if (!baseActivity.url.contains("/")) {
                apkCode = baseActivity.url;
            } else {
                apkCode = baseActivity.url.substring(0, baseActivity.url.indexOf("/"));
                getParam = baseActivity.url.substring(baseActivity.url.indexOf("/") + 1);
            }
            baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + apkCode + "/" + apkCode + "/" + "index.html" + getParam;
        }
        // The shared clients and JS APIs must be installed first, because the wrapper set further
        // down is built around the chrome client that initWebChromeClient installs.
        WebViewDistUtil.initWebViewClient(webView, baseActivity.progressBar, baseActivity);
        WebViewDistUtil.initWebChromeClient(webView, baseActivity.progressBar, baseActivity, baseActivity.flNewWebview);
        WebViewDistUtil.initPublicJsApis(webView, baseActivity);
        WebViewDistUtil.initPrivateJsApis(webView, baseActivity);

        //允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // Wraps the chrome client already installed, passing it to the wrapper, and adds
        // file-chooser handling through takePhoto plus fullscreen custom-view handling.
        webView.setWebChromeClient(new ForwardingWebChromeClient(webView.getWebChromeClient()) {
            // Shared path for both openFileChooser overloads: keeps the single-Uri callback and
            // opens the camera/album dialog.
            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.e("ChenX", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            // Three-argument overload; accept type and capture hint are only logged, and the
            // chooser is always the same dialog.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                Log.e("ChenX", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadFile);
            }

            // Keeps the Uri-array callback and returns true, which tells the WebView that the app
            // will answer the callback later, from onActivityResult or cancelCallback.
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("ChenX", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = filePathCallback;
                takePhoto();
                return true;
            }

            // Two-argument overload; it behaves like the three-argument one.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                Log.e("ChenX", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadFile);
            }

            // Leaves fullscreen: returns at once when nothing is shown, otherwise restores the
            // status bar, removes the black holder, clears the state, tells the page the view is
            // hidden, shows the web view again and returns to portrait.
            private void hideCustomView() {
                if (customView == null) {
                    return;
                }

                setStatusBarVisibility(true);
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                decor.removeView(fullscreenContainer);

                // State is cleared before the callback fires, so a new fullscreen request made
                // from within it is not refused as a duplicate.
                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                // Restores the light status bar in the home colour after fullscreen turned it off.
                Eyes.setStatusBarLightMode(getActivity(), getActivity().getResources().getColor(R.color.home_color));
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // setFlags uses FLAG_FULLSCREEN as the mask, so passing 0 clears the flag and shows
            // the status bar, while passing the flag sets it and hides the bar.
            private void setStatusBarVisibility(boolean visible) {
                int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Enters fullscreen, then forces landscape for the video.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                showCustomView(view, callback);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            // Puts the page's view into a new black holder laid over the whole decor view and
            // hides the status bar. When a view is already shown, the new request is answered as
            // hidden at once, so only one fullscreen view exists at a time.
            private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                fullscreenContainer = new FullscreenHolder(getActivity());
                fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
                customView = view;
                setStatusBarVisibility(false);
                customViewCallback = callback;
            }

            // Black fullscreen backdrop; onTouchEvent returns true so touches its children do not
            // handle stop here instead of reaching the views underneath.
            class FullscreenHolder extends FrameLayout {

                public FullscreenHolder(Context context) {
                    super(context);
                    setBackgroundColor(context.getResources().getColor(android.R.color.black));
                }

                @Override
                public boolean onTouchEvent(MotionEvent evt) {
                    return true;
                }
            }

        });
        //wv  测试用
        if (baseActivity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")) {
            // For one specific test package name, isDebug=true is appended with the right
            // separator: page.html becomes page.html?isDebug=true, while page.html?a=1 becomes
            // page.html?a=1&isDebug=true.
            if (baseActivity.url.contains("?")) {
                baseActivity.url = baseActivity.url + "&isDebug=true";
            } else {
                baseActivity.url = baseActivity.url + "?isDebug=true";
            }
        }
        /**
         * if xml code we will load string
         */
        if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
            // A URL containing /> or </ is taken as inline markup and loaded as HTML text with no
            // base URL; for example <p>hi</p> is rendered directly rather than fetched. Anything
            // else is loaded as an address.
            webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(baseActivity.url);
        }
        ((ContainerActivity) baseActivity).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow uses the same stacked-view and bound-back rules as dealBack.
                dealBack();
            }
        });
        baseActivity.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextUtils.isEmpty(baseActivity.callbackNameRight);
            }
        });
        // Builds the right drop-down menu from the entries the page registered in
        // rightCallbackNames. In single-menu mode only entries with a non-empty callback are
        // listed; otherwise a menu opens only when the entry count is not exactly one. Icons are
        // loaded on a new thread, because sendImage may open a network stream, which Android
        // forbids on the main thread; the menu is then shown from the UI thread.
        baseActivity.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseActivity.isOneMenu) {
                    new Thread() {
                        @Override
                        public void run() {

                            baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);

                            List<MenuItem> menuItems = new ArrayList<>();
                            // For each entry, icon overrides androidIcon because it is read
                            // second; with both present, icon wins. A missing title or callback
                            // value throws JSONException, which skips that entry.
                            for (JSONObject jsonObj : baseActivity.rightCallbackNames) {
                                try {
                                    String icon = "";
                                    if (jsonObj.has("androidIcon")) {
                                        icon = jsonObj.getString("androidIcon");
                                    }
                                    if (jsonObj.has("icon")) {
                                        icon = jsonObj.getString("icon");
                                    }
                                    if (jsonObj.has("callback") && !StringUtils.isEmpty(String.valueOf(jsonObj.getString("callback")))) {
                                        Drawable mdrawable = sendImage(icon);
                                        menuItems.add(new MenuItem(mdrawable, jsonObj.getString("title")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Showing must return to the UI thread; the height is 48.5 dp per
                            // item, so three items give 145.5 dp, converted to pixels and
                            // truncated to int.
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 显示
                                    baseActivity.mTopRightMenu
                                            .setHeight((int) (menuItems.size() * CommonUtils.dp2Px(48.5f)))
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                            .dimBackground(true)        //背景变暗
                                            .needAnimationStyle(true)   //显示动画
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                                            .addMenuList(menuItems)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {
                                                }
                                            })
                                            .showAsDropDown(baseActivity.rightImageView, -210, 0);
                                }
                            });


                        }
                    }.start();


                } else {
                    // With exactly one registered entry this button opens no menu.
                    if (baseActivity.rightCallbackNames.size() != 1) {
                        new Thread() {
                            @Override
                            public void run() {

                                baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);

                                List<MenuItem> menuItems = new ArrayList<>();
                                // Unlike single-menu mode, every entry is listed here whether or
                                // not it has a callback, as long as its title can be read.
                                for (JSONObject jsonObj : baseActivity.rightCallbackNames) {
                                    try {
                                        String icon = "";
                                        if (jsonObj.has("androidIcon")) {
                                            icon = jsonObj.getString("androidIcon");
                                        }
                                        if (jsonObj.has("icon")) {
                                            icon = jsonObj.getString("icon");
                                        }
                                        Drawable mdrawable = sendImage(icon);
                                        menuItems.add(new MenuItem(mdrawable, jsonObj.getString("title")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The height here is taken from the registered entry count rather
                                // than from the built item list.
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 显示
                                        baseActivity.mTopRightMenu
                                                .setHeight((int) (baseActivity.rightCallbackNames.size() * CommonUtils.dp2Px(48.5f)))
                                                .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                                .dimBackground(true)        //背景变暗
                                                .needAnimationStyle(true)   //显示动画
                                                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                                                .addMenuList(menuItems)
                                                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                    @Override
                                                    public void onMenuItemClick(int position) {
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


    /**
     * Forwards every result to the Umeng share API first, releases pending chooser callbacks on
     * cancel, and on RESULT_OK sends the data back to the page by request code. Most branches
     * reply through commonCompletionHandler only when the page set one; a handler left from an
     * earlier call receives whatever result arrives next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or album pick must still answer the page; callbacks already cleared
        // are left alone.
        if (resultCode == Activity.RESULT_CANCELED) {//cancel
            cancelCallback();
        }
        JsonObject successObj;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Multi-contact result: the datas extra is passed through as one string alongside
                // the success code and name.
                case ServiceContactJsApi.REQUEST_CODE_MULTI:
                    String result1 = data.getStringExtra("datas");
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject responseObject = new JsonObject();
                        responseObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        responseObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        responseObject.addProperty("datas", result1);
                        baseActivity.commonCompletionHandler.complete(responseObject);
                    }
                    break;
                // Camera or album result from takePhoto: the first selected item's real path is
                // preferred, with the plain path as fallback. A Uri is made only when that file
                // exists, so a missing file answers the page with null, inside an array for the
                // array callback.
                case REQUEST_CODE:
                    List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                    Uri uri = null;
                    if (result != null && result.size() > 0) {
                        String path;
                        if (result.get(0).getRealPath() != null && !StringUtils.isEmpty(result.get(0).getRealPath())) {
                            path = result.get(0).getRealPath();
                        } else {
                            path = result.get(0).getPath();
                        }
                        File takePhotoFile = new File(path);
                        if (takePhotoFile.exists()) {
                            uri = Uri.fromFile(takePhotoFile);
                        }
                    }
                    // Both callback kinds are answered and cleared, though only the one the
                    // WebView set is normally non-null.
                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                        mUploadCallbackAboveL = null;
                    }
                    if (null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(uri);
                        mUploadCallbackBelow = null;
                    }
                    break;
                // The document list is serialised to a JSON string and placed under list, both
                // inside a success object and at the top level. For ["a.pdf"] the list property
                // holds the text ["a.pdf"], not a JSON array.
                case 234://选文档
                    ArrayList<String> Documents = data.getStringArrayListExtra("SELECTED_DOCS");
                    // A missing extra is reported as an empty list rather than skipped.
                    if (Documents == null) {
                        Documents = new ArrayList<>();
                    }

                    if (baseActivity.commonCompletionHandler != null) {
                        successObj = new JsonObject();
                        successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successObj.addProperty("list", new Gson().toJson(Documents));

                        JsonObject result2 = new JsonObject();

                        result2.add("success", successObj);
                        result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result2.addProperty("list", new Gson().toJson(Documents));

                        baseActivity.commonCompletionHandler.complete(result2);
                    }
                    break;
                // Same reply shape as the document branch, built from the extra_result_selection
                // list.
                case 236://选文件
                    ArrayList<String> selectedFiles = data.getStringArrayListExtra("extra_result_selection");
                    if (selectedFiles == null) {
                        selectedFiles = new ArrayList<>();
                    }

                    if (baseActivity.commonCompletionHandler != null) {
                        successObj = new JsonObject();
                        successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successObj.addProperty("list", new Gson().toJson(selectedFiles));

                        JsonObject result2 = new JsonObject();

                        result2.add("success", successObj);
                        result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result2.addProperty("list", new Gson().toJson(selectedFiles));

                        baseActivity.commonCompletionHandler.complete(result2);
                    }
                    break;
                // Request 333 completes with the raw result string, or with the scan-error text
                // when that string is empty.
                case 333:
                    if (data != null) {
                        String result2 = data.getStringExtra("result");
                        if (baseActivity.commonCompletionHandler != null) {
                            baseActivity.commonCompletionHandler.complete(TextUtils.isEmpty(result2) ? getResources().getString(R.string.result_scanqrError) : result2);
                        }
                    }
                    break;
                // Reload after the launched screen returns, using the same markup-or-address rule
                // as the first load.
                case 9911://刷新页面
                    ToastUtil.showCenterToastDist(R.string.ac_container_refresh);
                    if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
                        webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
                    } else {
                        webView.loadUrl(baseActivity.url);
                    }
                    break;
                // Request 7788 handles two extras independently: a non-empty result string is sent
                // as a one-item list, and a non-empty multiResult list is sent as is. When both
                // are present, the handler is completed twice, first for the single result and
                // then for the list.
                case 7788:

                    if (data != null) {
                        String result7 = data.getStringExtra("result");
                        if (!StringUtils.isEmpty(result7)) {
                            if (baseActivity.commonCompletionHandler != null) {
                                List<String> successList = new ArrayList<String>();
                                successList.add(result7);
                                successObj = new JsonObject();
                                successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successObj.addProperty("list", new Gson().toJson(successList));

                                JsonObject result2 = new JsonObject();

                                result2.add("success", successObj);
                                result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                result2.addProperty("list", new Gson().toJson(successList));

                                baseActivity.commonCompletionHandler.complete(result2);
                            }
                        }
                        List<String> successList2 = data.getStringArrayListExtra("multiResult");

                        if (successList2 != null && successList2.size() > 0) {
                            if (baseActivity.commonCompletionHandler != null) {
                                successObj = new JsonObject();
                                successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successObj.addProperty("list", new Gson().toJson(successList2));

                                JsonObject result2 = new JsonObject();

                                result2.add("success", successObj);
                                result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                result2.addProperty("list", new Gson().toJson(successList2));

                                baseActivity.commonCompletionHandler.complete(result2);
                            }
                        }
                    }
                    break;
                // Scan result: the value stored under scanqrcode is sent under data in both
                // outcomes; an empty scan gives a fail object with the error text as qr, otherwise
                // a success object carrying the scanned text as qr.
                case 3333://扫码本身
                    if (data != null) {
                        String result2 = data.getStringExtra("result");
                        if (baseActivity.commonCompletionHandler != null) {
                            String scanQrcode = AppDistSPManager.getValue(String.class, "scanqrcode");
                            JsonObject resultObject = new JsonObject();
                            if (TextUtils.isEmpty(result2)) {

                                JsonObject errorObject = new JsonObject();
                                errorObject.addProperty("errMsg", getResources().getString(R.string.result_dealDif));
                                errorObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                errorObject.addProperty("qr", getResources().getString(R.string.result_scanqrError));
                                errorObject.addProperty("data", scanQrcode);

                                resultObject.add("fail", errorObject);

                            } else {
                                successObj = new JsonObject();
                                successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successObj.addProperty("qr", result2);
                                successObj.addProperty("data", scanQrcode);

                                resultObject.add("success", successObj);

                            }

                            baseActivity.commonCompletionHandler.complete(resultObject);
                        }
                    }
                    break;
                // Picture-selector result: every selected item's real path, or its plain path when
                // the real one is empty, goes into the list.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selected = PictureSelector.obtainSelectorList(data);
                    List<String> FileList = new ArrayList<>();
                    for (LocalMedia localMedia : selected) {
                        String path;
                        if (localMedia.getRealPath() != null && !StringUtils.isEmpty(localMedia.getRealPath())) {

                            path = localMedia.getRealPath();
                        } else {
                            path = localMedia.getPath();
                        }
                        FileList.add(path);
                    }

                    if (baseActivity.commonCompletionHandler != null) {
                        successObj = new JsonObject();
                        successObj.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successObj.addProperty("list", new Gson().toJson(FileList));

                        JsonObject result2 = new JsonObject();

                        result2.add("success", successObj);
                        result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result2.addProperty("list", new Gson().toJson(FileList));


                        baseActivity.commonCompletionHandler.complete(result2);
                    }
                    break;
                // Compressed-image request: the first pick is decoded at reduced size for a
                // 768x768 target, Base64-encoded and posted; the page is answered later from the
                // network callback. An undecodable picture is answered at once with a failure
                // code.
                case 1: //回调压缩图
                    List<LocalMedia> res1 = PictureSelector.obtainSelectorList(data);
                    if (res1 != null && res1.size() > 0) {
                        String path;
                        if (res1.get(0).getRealPath() != null && !StringUtils.isEmpty(res1.get(0).getRealPath())) {

                            path = res1.get(0).getRealPath();
                        } else {
                            path = res1.get(0).getPath();
                        }
                        //压缩图片
                        Bitmap bitMap = getSmallBitmap(path, 768, 768);
                        String zipBase64Str = encodeImage(bitMap);
                        if (zipBase64Str.isEmpty()) {
                            JsonObject millObject = new JsonObject();
                            millObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            millObject.addProperty("msg", getResources().getString(R.string.result_pictureError));
                            baseActivity.commonCompletionHandler.complete(millObject);
                        } else {
                            //请求
                            OkHttpClient mMyClient = new OkHttpClient.Builder()
                                    // 其他公共逻辑处理类封装
                                    .addInterceptor(new TokenIntercepter())
                                    // 接口返回结果状态码处理类封装
                                    .addInterceptor(new RspCheckInterceptor())
                                    .build();
                            // A client is built per request with the token and response-check
                            // interceptors and the Gson converter, relative to
                            // CommonConstants.BASE_URL.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(CommonConstants.BASE_URL)
                                    .client(mMyClient)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            ApiService mApiService = retrofit.create(ApiService.class);

                            Map<String, String> headers = new HashMap<>();
                            // The JSON content type is set explicitly on the call, and the Base64
                            // image goes in the request body.
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            PostCardBody body = new PostCardBody();
                            body.setImage(zipBase64Str);
                            Call<RspModel<CardData>> call = mApiService.postCard(headers, body);
                            // enqueue runs the call asynchronously, so this method returns before
                            // the page gets its answer.
                            call.enqueue(new RetrofitCallBack<RspModel<CardData>>() {


                                @Override
                                public void onSuc(Response<RspModel<CardData>> response) {
                                    // Success reads body and data without a null check and sends
                                    // the data's toString() text under info.
                                    RspModel<CardData> rspModel = response.body();
                                    CardData cardData = rspModel.getData();
                                    JsonObject mJsonObject = new JsonObject();
                                    mJsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                    mJsonObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                    mJsonObject.addProperty("info", cardData.toString());
                                    baseActivity.commonCompletionHandler.complete(mJsonObject);
                                }

                                @Override
                                public void onFail(String msg) {
                                    Log.e("scan failed - ", msg);
                                    JsonObject mJsonObject = new JsonObject();
                                    mJsonObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                    mJsonObject.addProperty("msg", String.valueOf(msg));
                                    baseActivity.commonCompletionHandler.complete(mJsonObject);
                                }

                                // An auto-login signal sends nothing to the page.
                                @Override
                                public void onAutoLogin() {
                                }
                            });
                        }
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the layout that holds every id looked up in onActivityCreated; attachToRoot is
     * false because the fragment manager attaches the view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview_act, container, false);
    }


    /**
     * Restores the toolbar arrow and close icon tints from the Palette colours before teardown.
     * Drawable.setTint needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        // Any exception while retinting the arrow is printed and ignored, so the close-icon tint
        // and super.onDestroy still run.
        try {
            Drawable drawable = DrawableCompat.wrap(((ContainerActivity) baseActivity).toolbar.getNavigationIcon());
            drawable.setTint(baseActivity.backColor);
            ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 原始色
        Drawable drawableb = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
        drawableb.setTint(baseActivity.closeColor);
        baseActivity.ivClose.setImageDrawable(drawableb);
        super.onDestroy();
    }


    @Override
    public void onEventBus(Message message) {
        super.onEventBus(message);
        int what = message.what;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for location first, then camera, storage and fine location together; both grant
     * listeners are empty, so the page loads whether or not permission is granted.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PermissionMgr.checkLocationPermission(requireActivity(), new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
            }
        });
        PermissionMgr.reqPermission(requireActivity(), null, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
            }
        }, null, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION});
    }


    /**
     * Turns a menu icon string into a Drawable. Text containing base64 and a comma is decoded from
     * the part after the first comma; anything else is opened as a URL and read synchronously, so
     * callers must run off the main thread. Empty input, a decode exception or an IO error,
     * including a malformed URL, gives null.
     */
    public Drawable sendImage(String image) {
        if (!StringUtils.isEmpty(image)) {


            if (image.contains("base64") && image.contains(",") && (image.split(",").length > 1)) {

                try {
                    // 将base64编码进行解码
                    byte[] decodedString = Base64.decode(image.split(",")[1], Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not an image; that null
                    // bitmap still ends up wrapped.
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    return new BitmapDrawable(myBitmap);
                } catch (Exception e) {

                }

            } else {

                //网络
                try {

                    URL url = new URL(image);
                    // try-with-resources closes the stream even when creating the drawable fails.
                    try (InputStream is = url.openStream()) {
                        // The name image is only the source label given to the drawable.
                        return Drawable.createFromResourceStream(getResources(), null, is, "image", null);
                    }
                } catch (IOException e) {
                }
            }

        }


        // Reached for empty input and for every failure caught above; menu items then get no icon.
        return null;

    }

    /**
     * Called back with a string that is removed from the application's shared refreshList; a null
     * value is ignored.
     */
    @Override
    public void onValue(String value) {
        if (null != value) {
            BaseDistApplication.refreshList.remove(value);
        }
    }
}

/*
 * Hosts a web page inside the container screen and connects the page to native features. Once the
 * activity exists, onActivityCreated binds the toolbar, close, right-menu and segmented views onto
 * fields of the host activity. It then turns the incoming URL into a remote address, a local
 * bundle path or inline HTML, installs the bridge APIs and chrome client, and loads the page.
 * Results from pickers, scanners and the file chooser come back through onActivityResult and go
 * either to the pending file-chooser callbacks or to the host activity's commonCompletionHandler.
 * onResume and onValue together keep the app-wide refresh list in step with what the page has
 * reloaded.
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
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspCheckInterceptor;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.service.web.TokenIntercepter;
import com.jaldevo.lib.base.util.AppSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.H5UpdateHelper;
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
import com.jaldevo.lib.container.jsapi.ServiceContactJsApi;
import com.jaldevo.lib.container.util.ForwardingWebChromeClient;
import com.jaldevo.lib.container.util.WebViewUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.lib.container.webview.OnReturnValue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebView;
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
 * 容器化    V1版本
 */
public class ContainerH5V1Fragment extends BaseFragment implements OnReturnValue<String> {
    /**
     * Host activity, assigned in onActivityCreated. Most views and page state are stored on it
     * rather than on this fragment, so bridge code holding the activity can reach them too.
     */
    public BaseActivity baseActivity;
    /**
     * Bridge-enabled WebView found in onActivityCreated. callHandler on it invokes a JavaScript
     * handler registered by the page under the given name, with the given arguments.
     */
    public JSWebView webView;

    /**
     * Pending single-Uri file-chooser callback from the openFileChooser entry points. It is
     * answered at most once, in onActivityResult or cancelCallback, and then cleared so a later
     * result cannot reach it again.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;//定义上传文件的回调
    /**
     * Pending array file-chooser callback from onShowFileChooser. It follows the same lifecycle as
     * the single-Uri callback and is answered with a one-element array or with null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;//定义上传文件的回调

    /**
     * Request code handed to the camera and album launches in takePhoto. onActivityResult matches
     * it to route the picked file back to whichever file-chooser callback is pending.
     */
    private static final int REQUEST_CODE = 9988;

    //视频全屏播放
    private View customView;
    /**
     * Black holder added to the window's decor view while a video plays fullscreen; it is null
     * whenever fullscreen is not showing.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Callback the page supplied with its fullscreen view; it is told onCustomViewHidden when
     * fullscreen ends.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Match-parent layout parameters shared by the fullscreen holder and by the video view placed
     * inside it, so both fill the whole window.
     */
    protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the toolbar, the WebView, the progress bar, an overlay container for
        // pages opened as new windows, and the right-side controls that onActivityCreated binds
        // later.
        return inflater.inflate(R.layout.fragment_webview_act, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both permission requests fire on every view creation. Their grant listeners are empty,
        // so page loading never waits on the user's answer.
        PermissionMgr.checkLocationPermission(requireActivity(), new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String perm) {
            }
        });
        PermissionMgr.reqPermission(requireActivity(), null, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String perm) {
            }
        }, null, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"});
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseActivity, or this throws. The casts to ContainerActivity below
        // also throw ClassCastException unless the host is that subclass.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new IllegalArgumentException("请继承BaseActivity。。。");
        }
        baseActivity = (BaseActivity) getActivity();

        // Starts with back not bound to JavaScript and an empty right-button callback list. Bridge
        // calls from the page fill these in after it loads.
        baseActivity.isBindBackBtn = false;
        ((ContainerActivity) baseActivity).callbackName = "";
        ((ContainerActivity) baseActivity).rightCallbackNames = new ArrayList<>();
        ((ContainerActivity) baseActivity).toolbar = (Toolbar) getView().findViewById(R.id.common_toolbar);
        ((ContainerActivity) baseActivity).toolbar.setBackgroundColor(getResources().getColor(com.jaldevo.lib.base.R.color.color_base_tab_nav));
        ((ContainerActivity) baseActivity).toolbarTitleTextView = (TextView) getView().findViewById(R.id.common_toolbar_title);
        baseActivity.rightImageView = getView().findViewById(R.id.toolbar_right_btn_add);
        baseActivity.rightImageView.setImageDrawable(null);
        baseActivity.rightImageView.setVisibility(View.VISIBLE);
        //嵌入其他布局
        baseActivity.flOther = getView().findViewById(R.id.fl_other);
        ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        baseActivity.ivClose = getView().findViewById(R.id.iv_close);
        // The toolbar becomes the action bar; its built-in title is hidden because the custom
        // title TextView shows the name instead.
        baseActivity.setSupportActionBar(baseActivity.toolbar);
        baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 取返回图标的主色
        Palette.from(((BitmapDrawable) ((ContainerActivity) baseActivity).toolbar.getNavigationIcon()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
                // Prefers the vibrant swatch. If there is none, the loop takes the first swatch
                // and stops; if the list is empty, backColor keeps its earlier value.
                Palette.Swatch vibrant = palette.getVibrantSwatch(); // 有活力
                if (vibrant == null) {
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        vibrant = swatch;
                        break;
                    }
                }
                if (vibrant != null) {
                    baseActivity.backColor = vibrant.getRgb();
                }
            }
        });

        // 取关闭图标的主色
        Palette.from(((BitmapDrawable) baseActivity.ivClose.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
                Palette.Swatch vibrant = palette.getVibrantSwatch(); // 有活力
                if (vibrant == null) {
                    for (Palette.Swatch swatch : palette.getSwatches()) {
                        vibrant = swatch;
                        break;
                    }
                }
                if (vibrant != null) {
                    baseActivity.closeColor = vibrant.getRgb();
                }
            }
        });

        baseActivity.flWebview = getView().findViewById(R.id.fl_webview);
        webView = getView().findViewById(R.id.wv_webview);
        baseActivity.progressBar = getView().findViewById(R.id.pb_webview);
        baseActivity.common_single_line = getView().findViewById(R.id.common_single_line);
        baseActivity.common_single_line.setVisibility(View.GONE);
        baseActivity.tvClose = getView().findViewById(R.id.tv_close);
        // Both the close text and the close icon finish the activity directly, bypassing dealBack
        // and any JavaScript back handler.
        baseActivity.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.finish();
            }
        });
        baseActivity.ivClose.setVisibility(View.VISIBLE);
        baseActivity.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tints the close icon with the extracted color just before the activity finishes.
                Drawable wrappedDrawable = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());// 通过wrap对icon进行tint着色
                DrawableCompat.setTint(wrappedDrawable, baseActivity.closeColor);// 设置图标的颜色
                baseActivity.ivClose.setImageDrawable(wrappedDrawable);
                baseActivity.finish();
            }
        });

        // Overlay container for pages opened as new windows. It is passed to the chrome client
        // setup below, and dealBack removes its children one at a time.
        baseActivity.flNewWebview = getView().findViewById(R.id.fl_new_webview);
        baseActivity.tvRight = getView().findViewById(R.id.common_toolbar_finish);
        baseActivity.tvNum = getView().findViewById(R.id.tv_num);

        baseActivity.llSelecttext = getView().findViewById(R.id.ll_selecttext);
        baseActivity.tvThreeApptypel = getView().findViewById(R.id.tv_selectT0);
        baseActivity.tvThreeApptyper = getView().findViewById(R.id.tv_selectT1);
        // The two segment views form a two-way toggle. The tapped one gets the blue pressed
        // background and white text, the other gets the white background and gray text. The page
        // handler setSegmentedControl then receives the string "0" for the left segment or "1" for
        // the right one.
        baseActivity.tvThreeApptypel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                webView.callHandler("setSegmentedControl", new Object[]{"0"});

            }
        });
        baseActivity.tvThreeApptyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_5a626d));
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_white_gradient1_onpress));
                webView.callHandler("setSegmentedControl", new Object[]{"1"});
            }
        });

        // The title is shown only when name has some non-whitespace text.
        if (!StringUtils.isSpace(baseActivity.name)) {
            ((ContainerActivity) baseActivity).toolbarTitleTextView.setText(((ContainerActivity) baseActivity).name);
        }
        Intent resultIntent = baseActivity.getIntent();
        // A non-blank H5_URL extra replaces any URL already on the activity, and blank extras are
        // ignored. When no URL is left at all, the page loads about:blank.
        String url = resultIntent.getStringExtra("H5_URL");
        if (!StringUtils.isSpace(url)) {
            baseActivity.url = url;
        }
        if (TextUtils.isEmpty(baseActivity.url)) {
            baseActivity.url = "about:blank";
        }
        if (baseActivity.url.startsWith("http://ZQT_") || baseActivity.url.startsWith("https://ZQT_")) {
            baseActivity.url = baseActivity.url.substring(baseActivity.url.indexOf("ZQT_"));
            baseActivity.url = H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + baseActivity.url + "/" + baseActivity.url + "/index.html";
            baseActivity.url = "file://" + baseActivity.url;
        }
        if (baseActivity.url.startsWith("ZQT_")) {
            String h5Param = "";
            if (!baseActivity.url.contains("/")) {
                baseActivity.url = H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + baseActivity.url + "/" + baseActivity.url + "/index.html";
            } else {
                h5Param = baseActivity.url.substring(baseActivity.url.indexOf("/") + 1);
                baseActivity.url = baseActivity.url.substring(0, baseActivity.url.indexOf("/"));
                baseActivity.url = H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + baseActivity.url + "/" + baseActivity.url + "/index.html" + h5Param;
            }
            baseActivity.url = "file://" + baseActivity.url;
        }

        // The order matters. The shared clients and bridge APIs are installed first, and the
        // chrome client set here is then read back and handed to the wrapper installed below.
        WebViewUtil.initWebViewClient(webView, ((ContainerActivity) baseActivity).progressBar, (ContainerActivity) baseActivity);
        WebViewUtil.initWebChromeClient(webView, ((ContainerActivity) baseActivity).progressBar, (ContainerActivity) baseActivity, ((ContainerActivity) baseActivity).flNewWebview);
        WebViewUtil.initPublicJsApis(webView, baseActivity);
        WebViewUtil.initPrivateJsApis(webView, baseActivity);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // The wrapper is given the chrome client installed above. It overrides the file-chooser
        // and fullscreen-video callbacks with the fragment's own handling.
        webView.setWebChromeClient(new ForwardingWebChromeClient(webView.getWebChromeClient()) {
            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("ZhouQ", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = filePathCallback;
                takePhoto();
                return true;
            }

            // Same handling for the signature that uses the platform ValueCallback type: store the
            // callback, open the source dialog, claim the request.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                Log.e("ZhouQ", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = filePathCallback;
                takePhoto();
                return true;
            }

            // Older chooser entry points. acceptType and capture are only logged; both overloads
            // end in the one-argument version, which stores the single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("ZhouQ", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("ZhouQ", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.e("ZhouQ", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            // Only one fullscreen view can exist at a time. A second request is ended at once
            // through its own callback, and the first view stays on screen.
            private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // 为播放器创建全屏父布局，并加入到DecorView中
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                fullscreenContainer = new FullscreenHolder(getActivity());
                fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
                customView = view;
                setStatusBarVisibility(false);
                customViewCallback = callback;
            }

            // Black full-window holder. onTouchEvent returns true, so touches that reach it are
            // consumed and never pass through to the page behind.
            class FullscreenHolder extends FrameLayout {
                public FullscreenHolder(Context ctx) {
                    super(ctx);
                    setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
                }

                @Override
                public boolean onTouchEvent(MotionEvent evt) {
                    return true;
                }
            }

            // 设置横屏
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                showCustomView(view, callback);
                // Landscape is requested right after the view is shown; hideCustomView later
                // requests portrait.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            //隐藏自定义的View ,一般指视频 ,
            //视频全屏播放之后用户点击back 键调用
            private void hideCustomView() {
                // Nothing to do when fullscreen is not showing, so repeated hide calls do no harm.
                if (customView == null) {
                    return;
                }

                // Teardown runs in order: the status bar comes back, the holder is removed, the
                // fields are cleared, and then the page's callback learns that the view is gone.
                setStatusBarVisibility(true);
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                decor.removeView(fullscreenContainer);

                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                // 横屏后退出全屏播放 ,设置竖屏
                webView.setVisibility(View.VISIBLE);


                // 恢复statusBar状态
                Eyes.setStatusBarLightMode(getActivity(), getActivity().getResources().getColor(R.color.home_color));

                // Requests portrait explicitly rather than restoring whatever orientation was set
                // before fullscreen.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            private void setStatusBarVisibility(boolean visible) {
                // setFlags(value, mask) changes only FLAG_FULLSCREEN. A value of 0 clears it,
                // which shows the status bar; a value of FLAG_FULLSCREEN sets it, which hides the
                // bar.
                int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        if (baseActivity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")) {
            // 针对网页测试环境添加测试开关
            if (baseActivity.url.contains("?")) {
                baseActivity.url += "&isDebug=true";
            } else {
                baseActivity.url += "?isDebug=true";
            }
        }

        // A URL containing "/>" or "</" is treated as inline HTML markup and loaded as data with a
        // null base URL. Anything else is loaded as an address.
        if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
            webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(baseActivity.url);
        }

        ((ContainerActivity) baseActivity).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow goes through dealBack. It closes overlay pages first,
                // then tries the page's back handler, and only then finishes the activity.
                dealBack();
            }
        });

        baseActivity.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right text button does nothing until the page has registered
                // callbackNameRight.
                if (!TextUtils.isEmpty(baseActivity.callbackNameRight)) {
                    webView.callHandler(baseActivity.callbackNameRight, new Object[]{});
                }
            }
        });
        baseActivity.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon has three modes. With isOneMenu, a menu is built only from
                // entries that carry a non-empty callback. With exactly one entry, that callback
                // runs directly. Otherwise every entry becomes a menu item. Menus are built on a
                // background thread because sendImage may read a URL stream, and they are shown on
                // the UI thread.
                if (((ContainerActivity) baseActivity).isOneMenu) {
                    new Thread() {
                        @Override
                        public void run() {
                            ((ContainerActivity) baseActivity).mTopRightMenu = new TopRightMenu((ContainerActivity) baseActivity);
                            // 动态创建MenuItem
                            final List<MenuItem> menuItemsFinal = new ArrayList<>();
                            final List<JSONObject> callDatasFinal = new ArrayList<>();
                            for (JSONObject callDatas : baseActivity.rightCallbackNames) {//提取数据
                                try {
                                    String image = "";
                                    // When an entry has both icon keys, "icon" wins because it is
                                    // read second.
                                    if (callDatas.has("androidIcon")) {
                                        image = callDatas.getString("androidIcon");
                                    }
                                    if (callDatas.has("icon")) {
                                        image = callDatas.getString("icon");
                                    }
                                    // Entries without a usable callback get no menu item. The
                                    // parallel callDatasFinal list keeps positions aligned, so
                                    // menu position n calls the callback of the nth kept entry,
                                    // not the nth original entry.
                                    if (callDatas.has("callback") && !StringUtils.isEmpty(String.valueOf(callDatas.getString("callback")))) {
                                        Drawable lDrawable = sendImage(image);
                                        menuItemsFinal.add(new MenuItem(lDrawable, callDatas.getString("title")));
                                        callDatasFinal.add(callDatas);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ContainerActivity) baseActivity).mTopRightMenu
                                            .setHeight((int) (menuItemsFinal.size() * CommonUtils.dp2Px(48.5f)))     //按菜单项数设置高度
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                            .dimBackground(true)           //背景变暗
                                            .needAnimationStyle(true)   //显示动画
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                                            .addMenuList(menuItemsFinal)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {
                                                    try {
                                                        webView.callHandler(callDatasFinal.get(position).getString("callback"), new Object[]{});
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
                } else if (((ContainerActivity) baseActivity).rightCallbackNames.size() == 1) {
                    try {
                        // With exactly one entry no menu appears, and its callback is invoked
                        // directly. A missing callback key only logs the JSONException.
                        webView.callHandler(baseActivity.rightCallbackNames.get(0).getString("callback"), new Object[]{});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            ((ContainerActivity) baseActivity).mTopRightMenu = new TopRightMenu((ContainerActivity) baseActivity);
                            // 动态创建MenuItem
                            final List<MenuItem> menuItemsFinal = new ArrayList<>();
                            for (JSONObject callDatas : baseActivity.rightCallbackNames) {//提取数据
                                try {
                                    String image = "";
                                    if (callDatas.has("androidIcon")) {
                                        image = callDatas.getString("androidIcon");
                                    }
                                    if (callDatas.has("icon")) {
                                        image = callDatas.getString("icon");
                                    }
                                    // Entries are not filtered in this mode. An icon that fails to
                                    // load yields a null drawable, and a missing title becomes the
                                    // empty string from optString.
                                    Drawable lDrawable = sendImage(image);
                                    menuItemsFinal.add(new MenuItem(lDrawable, callDatas.optString("title")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ContainerActivity) baseActivity).mTopRightMenu
                                            .setHeight((int) (((ContainerActivity) baseActivity).rightCallbackNames.size() * CommonUtils.dp2Px(48.5f)))     //按菜单项数设置高度
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                            .dimBackground(true)           //背景变暗
                                            .needAnimationStyle(true)   //显示动画
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                                            .addMenuList(menuItemsFinal)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {
                                                    try {
                                                        // Position indexes rightCallbackNames directly. This
                                                        // lines up as long as each entry produced one menu
                                                        // item above.
                                                        webView.callHandler(baseActivity.rightCallbackNames.get(position).getString("callback"), new Object[]{});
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
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        // Tints the navigation icon with backColor as the fragment goes away. A failure here is
        // only logged, so the close-icon tint and super.onDestroy still run.
        try {
            Drawable wrappedDrawable = DrawableCompat.wrap(((ContainerActivity) baseActivity).toolbar.getNavigationIcon());// 通过wrap对icon进行tint着色
            DrawableCompat.setTint(wrappedDrawable, baseActivity.backColor);// 设置图标的颜色
            ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(wrappedDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close icon gets closeColor the same way, outside the try.
        Drawable wrappedDrawable2 = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());// 通过wrap对icon进行tint着色
        DrawableCompat.setTint(wrappedDrawable2, baseActivity.closeColor);// 设置图标的颜色
        baseActivity.ivClose.setImageDrawable(wrappedDrawable2);
        super.onDestroy();
    }

    @Override
    public void onEventBus(Message message) {
        super.onEventBus(message);
        int what = message.what;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI first, whatever its request code, so its own flows
        // receive their results.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        ////判断用户取消时也销毁监听
        if (resultCode == Activity.RESULT_CANCELED) {
            cancelCallback();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Multi-image pick. Each item contributes its real path, or its plain path when
                // the real path is null or empty. The list is serialized to a JSON string, so the
                // page receives text such as "list":"[\"/a.jpg\",\"/b.jpg\"]", both at the top
                // level and inside a "success" object.
                case PictureConfig.CHOOSE_REQUEST:// 多图选择
                    List<LocalMedia> selectListImage = PictureSelector.obtainSelectorList(data);
                    List<String> resultMulImages = new ArrayList<>();
                    for (LocalMedia locationMedia : selectListImage) {
                        if (locationMedia.getRealPath() == null || StringUtils.isEmpty(locationMedia.getRealPath())) {
                            resultMulImages.add(locationMedia.getPath());
                        } else {
                            resultMulImages.add(locationMedia.getRealPath());
                        }
                    }
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject successData = new JsonObject();
                        successData.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successData.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successData.addProperty("list", new Gson().toJson(resultMulImages));
                        JsonObject result = new JsonObject();
                        result.add("success", successData);
                        result.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result.addProperty("list", new Gson().toJson(resultMulImages));
                        baseActivity.commonCompletionHandler.complete(result);
                    }
                    break;
                // Single picture for card recognition. Only the first selected item is used; it is
                // decoded down toward 768×768, JPEG-encoded and sent as Base64.
                case 1:// 选择图片相册
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (selectList != null && selectList.size() > 0) {
                        String imageBase64 = "";
                        if (selectList.get(0).getRealPath() == null || StringUtils.isEmpty(selectList.get(0).getRealPath())) {
                            Bitmap bitmap = getSmallBitmap(selectList.get(0).getPath(), 768, 768);
                            imageBase64 = encodeImage(bitmap);
                        } else {

                            Bitmap bitmap = getSmallBitmap(selectList.get(0).getRealPath(), 768, 768);
                            imageBase64 = encodeImage(bitmap);
                        }
                        // An empty string means decoding failed, since encodeImage returns "" for
                        // a null bitmap. FAIL is reported without sending any request.
                        if (imageBase64.isEmpty()) {
                            JsonObject param = new JsonObject();
                            param.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            param.addProperty("msg", getResources().getString(R.string.result_pictureError));
                            baseActivity.commonCompletionHandler.complete(param);
                        } else {
                            // 通过okhttp + retrofit 实现
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .addInterceptor(new TokenIntercepter()) // 增加token拦截器
                                    .addInterceptor(new RspCheckInterceptor()) // 异常拦截器
                                    .build();
                            // A client and a Retrofit instance are built for each request. They
                            // use the token and response-check interceptors and the shared base
                            // URL.
                            Retrofit retrofit = new retrofit2.Retrofit.Builder()
                                    .baseUrl(CommonConstants.BASE_URL)
                                    .client(client)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            ApiService service = retrofit.create(ApiService.class);
                            Map<String, String> headMap = new HashMap<>();
                            headMap.put("Content-Type", "application/json; charset=utf-8");
                            PostCardBody postCardBody = new PostCardBody();
                            postCardBody.setImage(imageBase64);
                            // enqueue runs asynchronously, and the completion handler is answered
                            // later from onSuc or from onFail.
                            service.postCard(headMap, postCardBody).enqueue(new RetrofitCallBack<RspModel<CardData>>() {
                                @Override
                                public void onAutoLogin() {

                                }

                                @Override
                                public void onSuc(Response<RspModel<CardData>> response) {
                                    CardData cardData = response.body().getData();
                                    JsonObject param = new JsonObject();
                                    param.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                    param.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                    // info carries the CardData's toString output as a single
                                    // string.
                                    param.addProperty("info", cardData.toString());
                                    baseActivity.commonCompletionHandler.complete(param);
                                }

                                @Override
                                public void onFail(String message) {
                                    Log.e("scan failed - ", message);
                                    JsonObject param = new JsonObject();
                                    param.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                    param.addProperty("msg", String.valueOf(message));
                                    baseActivity.commonCompletionHandler.complete(param);
                                }
                            });
                        }
                    }

                    break;
                // File-chooser result. The chosen file's Uri is passed only if the file exists,
                // otherwise null. Both pending callbacks are answered and cleared; the array
                // callback gets the Uri wrapped in a one-element array.
                case REQUEST_CODE://上传附件
                    List<LocalMedia> selectAttachment = PictureSelector.obtainSelectorList(data);
                    Uri result = null;
                    if (selectAttachment != null && selectAttachment.size() > 0) {
                        File file;
                        if (selectAttachment.get(0).getRealPath() == null || StringUtils.isEmpty(selectAttachment.get(0).getRealPath())) {
                            file = new File(selectAttachment.get(0).getPath());
                        } else {
                            file = new File(selectAttachment.get(0).getRealPath());
                        }
                        if (file.exists()) {
                            result = Uri.fromFile(file);
                        }
                    }
                    //在web端上传文件
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow.onReceiveValue(result);
                        mUploadCallbackBelow = null;
                    }
                    break;
                case ServiceContactJsApi.REQUEST_CODE_MULTI:
                    // The contact picker returns its selection in the "datas" extra, which is
                    // forwarded to the page unchanged.
                    String contactsId = data.getStringExtra("datas");
                    // 执行操作
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject param = new JsonObject();
                        param.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        param.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        param.addProperty("datas", contactsId);
                        baseActivity.commonCompletionHandler.complete(param);
                    }
                    break;
                // Selection list read from "extra_result_selection". A missing list becomes an
                // empty one, so the page receives "[]" rather than null, in the same success shape
                // as the multi-image pick.
                case 236:
                    // 选择结果列表
                    ArrayList<String> docPathList = data
                            .getStringArrayListExtra("extra_result_selection");
                    List resultArrays = null;
                    if (docPathList != null){
                        resultArrays = docPathList;
                    }
                    if (resultArrays == null) {
                        resultArrays = new ArrayList<String>();
                    }
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject successData = new JsonObject();
                        successData.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successData.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successData.addProperty("list", new Gson().toJson(resultArrays));
                        JsonObject result1 = new JsonObject();
                        result1.add("success", successData);
                        result1.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result1.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result1.addProperty("list", new Gson().toJson(resultArrays));
                        baseActivity.commonCompletionHandler.complete(result1);
                    }
                    break;
                // Documents read from "SELECTED_DOCS", with the same empty-list fallback and the
                // same success shape.
                case 234:
                    // 文档选择列表
                    ArrayList<String> selectedDocs = data
                            .getStringArrayListExtra("SELECTED_DOCS");

                    if (selectedDocs == null) {
                        selectedDocs = new ArrayList<String>();
                    }
                    // 执行操作
                    if (baseActivity.commonCompletionHandler != null) {
                        JsonObject successData = new JsonObject();
                        successData.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        successData.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successData.addProperty("list", new Gson().toJson(selectedDocs));
                        JsonObject result2 = new JsonObject();
                        result2.add("success", successData);
                        result2.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                        result2.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        result2.addProperty("list", new Gson().toJson(selectedDocs));
                        baseActivity.commonCompletionHandler.complete(result2);
                    }
                    break;
                // Scan with this code. An empty result goes under "fail" with an error text;
                // otherwise the scanned text goes under "success". Both carry the cached
                // "scanqrcode" value as "data", and the cast expects that value to be a String.
                case 3333:
                    if (data != null) {
                        String scaninfo = data.getStringExtra("result");
                        if (baseActivity.commonCompletionHandler != null) {
                            JsonObject qrPayload = new JsonObject();
                            Object scanCache = AppSPManager.getValue(String.class, "scanqrcode");
                            if (TextUtils.isEmpty(scaninfo)) {
                                qrPayload.addProperty("errMsg", getResources().getString(R.string.result_dealDif));
                                qrPayload.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                qrPayload.addProperty("qr", getResources().getString(R.string.result_scanqrError));
                                qrPayload.addProperty("data", (String) scanCache);
                                JsonObject res = new JsonObject();
                                res.add("fail", qrPayload);
                                baseActivity.commonCompletionHandler.complete(res);
                            } else {
                                qrPayload.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                qrPayload.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                qrPayload.addProperty("qr", scaninfo);
                                qrPayload.addProperty("data", (String) scanCache);
                                JsonObject res = new JsonObject();
                                res.add("success", qrPayload);
                                baseActivity.commonCompletionHandler.complete(res);
                            }
                        }
                    }
                    break;
                // This scan code answers with the raw scanned text, or with an error string when
                // the text is empty.
                case 333:
                    if (data != null) {
                        String scaninfo = data.getStringExtra("result");
                        if (baseActivity.commonCompletionHandler != null) {
                            baseActivity.commonCompletionHandler.complete(TextUtils.isEmpty(scaninfo) ? getResources().getString(R.string.result_scanqrError) : scaninfo);
                        }
                    }
                    break;
                // Multi-scan. A single "result" string and a "multiResult" list each produce their
                // own completion when present, the single one first. Both use the
                // list-as-JSON-string shape.
                case 7788: //多码扫
                    if (data != null) {
                        String scaninfo = data.getStringExtra("result");
                        if (!StringUtils.isEmpty(scaninfo)) {
                            if (baseActivity.commonCompletionHandler != null) {
                                List toJsons = new ArrayList<String>();
                                toJsons.add(scaninfo);

                                JsonObject successData = new JsonObject();
                                successData.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                successData.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successData.addProperty("list", new Gson().toJson(toJsons));
                                JsonObject result3 = new JsonObject();
                                result3.add("success", successData);
                                result3.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                result3.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                result3.addProperty("list", new Gson().toJson(toJsons));
                                baseActivity.commonCompletionHandler.complete(result3);
                            }
                        }

                        List<String> scaninfos = data.getStringArrayListExtra("multiResult");
                        if (scaninfos != null && scaninfos.size() > 0) {
                            if (baseActivity.commonCompletionHandler != null) {
                                JsonObject successData = new JsonObject();
                                successData.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                successData.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successData.addProperty("list", new Gson().toJson(scaninfos));
                                JsonObject result4 = new JsonObject();
                                result4.add("success", successData);
                                result4.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                                result4.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                result4.addProperty("list", new Gson().toJson(scaninfos));
                                baseActivity.commonCompletionHandler.complete(result4);
                            }
                        }

                    }
                    break;
                // Shows a toast, then reloads the current URL with the same inline-HTML test used
                // for the first load.
                case 9911:
                    ToastUtil.showCenterToast(R.string.ac_container_refresh);
                    if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
                        webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
                    } else {
                        webView.loadUrl(baseActivity.url);
                    }
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 使用的是h5刷新机制
        webView.callHandler("checkToRefreshPage", BaseApplication.refreshList.toArray(new String[BaseApplication.refreshList.size()]), this);
    }

    //取消回调值
    public void cancelCallback() {
        // Answering with null tells the WebView the chooser ended without a file. Clearing
        // afterwards keeps any later result from reaching a stale callback.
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
     * 点击拍照
     */
    private void takePhoto() {
        // Option order matters: index 0 opens the camera, and any other index opens the album.
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add(getResources().getString(R.string.photo_carema));
        nameList.add(getResources().getString(R.string.photo_album2));
        // The dialog is not cancelable, so it closes only through its buttons. The negative button
        // settles the pending callbacks with null.
        new PanterDialog(getActivity())
                .setPositiveNull(getResources().getString(R.string.layout_alert_sure))
                .setNegative(getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
                    @Override
                    public void onDialogButtonClicked(PanterDialog panterDialog) {
                        cancelCallback();
                    }
                })
                .setNegativeColor(Color.parseColor("#1890ff")).setPositiveColor(Color.parseColor("#1890ff")).setTitle("", 18)
                .setTitleColor(Color.parseColor("#333333"))
                .setDialogType(DialogType.CENTERSINGLECHOICE).setBottomGravity()
                .setRadius(10)
                .withAnimation(Animation.SLIDE)
                .isCancelable(false)
                .centeritems(nameList, new OnSingleCallbackConfirmListener() {
                    @Override
                    public void onSingleCallbackConfirmed(PanterDialog dialog, int which, String text) {
                        if (which == 0) {//拍照
                            // Both launches receive the pending callbacks and REQUEST_CODE;
                            // onActivityResult routes the resulting file back to those callbacks.
                            TakePhotoUtils.getCarema(getActivity(), REQUEST_CODE,
                                    false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                        } else {
                            TakePhotoUtils.getAlbum(getActivity(), 1, REQUEST_CODE,
                                    false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                        }
                    }
                }).show();
    }

    /**
     * checkToRefreshPage 的返回值，移除已刷新的页面
     *
     * @param value
     */
    @Override
    public void onValue(String value) {
        // Removes only the one entry the page returned; a null reply leaves the list unchanged.
        if (value != null) {
            BaseApplication.refreshList.remove(value);
        }
    }

    /**
     * 处理返回事件
     */
    public void dealBack() {
        // Back first closes pages stacked in the overlay container, removing the last-added one
        // first, and hides the container once it is empty. Only when no overlay is left does back
        // go to the page handler or finish.
        if (baseActivity.flNewWebview.getChildCount() > 0) {
            baseActivity.flNewWebview.removeViewAt(baseActivity.flNewWebview.getChildCount() - 1);
            if (baseActivity.flNewWebview.getChildCount() == 0) {
                baseActivity.flNewWebview.setVisibility(View.GONE);
            }
        } else {
            // When the page bound the back button and named a handler, back is delegated to that
            // handler and the activity stays open. If the call throws, the activity finishes as a
            // normal back.
            if (baseActivity.isBindBackBtn && !StringUtils.isSpace(baseActivity.callbackName)) {
                //原生返回按钮事件可走js
                try {
                    webView.callHandler(baseActivity.callbackName, new Object[]{});
                } catch (Exception e) {
                    baseActivity.isClickBack = true;
                    baseActivity.finish();
                }
            } else {
                // isClickBack is set before finish, marking that the finish came from the back
                // action.
                baseActivity.isClickBack = true;
                baseActivity.finish();
            }
        }
    }

    /**
     * 获取小图
     *
     * @param filePath  图片路径
     * @param reqWidth  宽
     * @param reqHeight 高
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded, and encodeImage turns that null into "".
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Encodes as JPEG at quality 100, then Base64 with DEFAULT flags, which insert line breaks. A
     * null bitmap gives "".
     */
    public String encodeImage(Bitmap bm) {
        if (bm == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 将base64图片或图片地址转为Drawable
     *
     * @param image base64图片或图片地址
     * @return 图片，失败时为null
     */
    public Drawable sendImage(String image) {

        Bitmap icon = null;
        if (!StringUtils.isEmpty(image)) {
            // Data-URI style input: the part after the first comma is decoded. For
            // "data:image/png;base64,XXXX", the split yields the header and "XXXX", and "XXXX" is
            // decoded. Any decoding exception returns null.
            if (image.contains("base64") && image.contains(",") && image.split(",").length > 1) {
                try {
                    image = image.split(",")[1];
                    byte[] decode = Base64.decode(image, Base64.DEFAULT);
                    icon = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                } catch (Exception e) {
                    return null;
                }
                return new BitmapDrawable(icon);
            }
            // Otherwise the string is treated as a URL and read synchronously, which is why
            // callers run it off the UI thread. The stream is closed in finally, and a malformed
            // URL or a read error returns null.
            try {
                URL url = new URL(image);
                // opens an InputStream to the image location
                InputStream inputStream = url.openStream();
                try {
                    return Drawable.createFromResourceStream(getResources(), null, inputStream, "image", null);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
        // A null or empty image string gives null.
        return null;
    }
}

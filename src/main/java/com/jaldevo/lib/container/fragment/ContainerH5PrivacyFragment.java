/*
 * Hosts an H5 page in a WebView inside a BaseDistActivity that must also be a ContainerActivity,
 * and puts its toolbar, close buttons and child-page container into shared fields on that
 * activity. onActivityCreated works out the URL and loads it, after onCreateView has inflated the
 * layout. The URL comes from the intent, local-package prefixes, a debug flag or inline markup. A
 * WebChromeClient sends page upload requests to a camera/album dialog and keeps the pending
 * ValueCallback in a field; onActivityResult or cancelCallback later resolves it. onActivityResult
 * also turns picker, scanner, contact and card-upload results into JSON for the activity's
 * commonCompletionHandler.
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
import android.view.WindowManager;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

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
import com.jaldevo.lib.container.webview.OnReturnValue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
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
 * Implements OnReturnValue<String> only so that onValue can drop a returned key from the
 * application-wide refreshList; everything else works through fields on baseActivity.
 */
public class ContainerH5PrivacyFragment extends BaseFragment implements OnReturnValue<String> {

     /**
      * Decodes in two passes: the first reads only the image bounds, the second decodes at the
      * sample size computed for the target box, so a large photo never loads at full size;
      * BitmapFactory returns null when the file can't be decoded, which encodeImage turns into an
      * empty string.
      */
     public static Bitmap getSmallBitmap(String filePath, int newWidth, int newHeight) {
         BitmapFactory.Options options=new BitmapFactory.Options();;
         options.inJustDecodeBounds=true;
         // 该模式设置完后，BitmapFactory.decodeFile（）时，系统不会为bitmap分配内存空间
         BitmapFactory.decodeFile(filePath, options);

         // calculateInSampleSize（）计算采样的大小
         options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, newWidth, newHeight);

         // 设置好采样大小之后，inJustDecodeBounds要设置为false，不然下文的BitmapFactory.decodeFile（）会返回null
         options.inJustDecodeBounds = false;

         // 根据采样大小重新读取path，产生compressedBitmap
         Bitmap compressedBitmap = BitmapFactory.decodeFile(filePath,options);
         return compressedBitmap;
     }


    /**
     * Shows a bottom single-choice dialog with two options in list order, camera then album. Both
     * launchers get REQUEST_CODE and both pending callbacks, so the result comes back through
     * onActivityResult's REQUEST_CODE branch; the negative button resolves the request through
     * cancelCallback instead.
     */
    private void takePhoto() {
        ArrayList<String> strings=new ArrayList<>();
        strings.add(getResources().getString(R.string.photo_carema));
        strings.add(getResources().getString(R.string.photo_album2));

        new PanterDialog(getActivity()).
                setPositiveNull(getResources().getString(R.string.layout_alert_sure)).
                setNegative(getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
                    @Override
                    public void onDialogButtonClicked(PanterDialog dialog) {
                        cancelCallback();

                    }
                }).setNegativeColor(Color.parseColor("#1890ff")).
                setPositiveColor(Color.parseColor("#1890ff")).
                setTitle("",18).
                setTitleColor(Color.parseColor("#333333")).
                setDialogType(DialogType.CENTERSINGLECHOICE).
                setBottomGravity().
                setRadius(10).
                withAnimation(Animation.SLIDE).
                isCancelable(false).centeritems(strings, new OnSingleCallbackConfirmListener() {
            @Override
            public void onSingleCallbackConfirmed(PanterDialog dialog, int position, String text) {
                // Position 0 matches the first string added to the list, the camera entry; any
                // other position opens the album with a limit of one item.
                if (position == 0)
                    TakePhotoUtils.getCarema(getActivity(),REQUEST_CODE,false,false, mUploadCallbackAboveL,  mUploadCallbackBelow);
                else
                    TakePhotoUtils.getAlbum(getActivity(),1, REQUEST_CODE,false,false, mUploadCallbackAboveL,  mUploadCallbackBelow);
            }
        })
                .show();
    }

    //用于浏览器弹出拍照权限选取对话框时的回调消息处理
    public void cancelCallback() {
        // Passing null tells the WebView that the upload was cancelled; the field is cleared
        // afterwards so a later result or cancel can't answer the same request twice.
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
     * 定义返回键逻辑处理
     */
    public void dealBack() {
        //子查看
        if(baseActivity.flNewWebview.getChildCount() > 0){
            // flNewWebview works as a stack of child pages: back removes only the top one (two
            // children leave one, still visible), and the container is hidden once it is empty;
            // the early return keeps the activity open while a child page was closed.
            baseActivity.flNewWebview.removeViewAt(baseActivity.flNewWebview.getChildCount()-1);
            if(baseActivity.flNewWebview.getChildCount() == 0){
                baseActivity.flNewWebview.setVisibility(View.GONE);
            }
            return;
        }
        // When the back button is bound and a callback name is set, this method neither finishes
        // nor pops anything; otherwise isClickBack is raised before finish so the activity can
        // tell a user back press from other closes.
        if(baseActivity.isBindBackBtn && !StringUtils.isSpace( baseActivity.callbackName )){

        }else {
            baseActivity.isClickBack=true;
            baseActivity.finish();
        }
    }


    /**
     * Null gives an empty string, which the card-upload branch treats as a failure. Android's
     * Base64.DEFAULT inserts line breaks into long output, so the returned string is multi-line
     * for any real photo.
     */
    public String encodeImage(Bitmap bm) {
        if(bm==null)
            return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * One LayoutParams instance sizes both the video view inside the fullscreen holder and the
     * holder inside the window's decor view.
     */
    protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /** 全屏容器界面 */
    private FrameLayout fullscreenContainer;

    /** 全屏时视频加载view */
    private View customView;
    /** 加载视频相关的接口 */

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Set in onActivityCreated; nearly every method here dereferences it, so none of them may run
     * before that callback.
     */
    public BaseDistActivity baseActivity;
    public WebView webView;
    /**
     * Request code shared by TakePhotoUtils launches and the matching onActivityResult branch;
     * changing it in one place alone would leave uploads unanswered.
     */
    private static final int REQUEST_CODE = 9988;

    /**
     * Pending upload callback from onShowFileChooser (array form); it stays set until a result, a
     * cancelled result or the dialog's cancel button resolves it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Pending single-Uri callback from the legacy openFileChooser path, resolved the same way as
     * the array form.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast when the host isn't a BaseDistActivity, since every later step writes into
        // that activity's fields; the casts to ContainerActivity below additionally require that
        // subclass.
        if(!(getActivity() instanceof BaseDistActivity)){
            throw  new IllegalArgumentException("请继承BaseActivity。。。" );
        }
        baseActivity = (BaseDistActivity) getActivity();
        // Resets per-page state on the shared activity so a back binding, callback name or
        // right-menu entries from an earlier page don't carry over.
        baseActivity.isBindBackBtn = false;
        baseActivity.callbackName = "";
        baseActivity.rightCallbackNames = new ArrayList<>();
        ((ContainerActivity) baseActivity).toolbar = getView().findViewById(R.id.common_toolbar);
        ((ContainerActivity) baseActivity).toolbar.setBackgroundColor(getResources().getColor(com.jaldevo.lib.base.R.color.color_base_tab_nav));
        ((ContainerActivity) baseActivity).toolbarTitleTextView = getView().findViewById(R.id.common_toolbar_title);
        // The right button starts with no image but stays visible, so a page can later give it an
        // icon without toggling visibility.
        baseActivity.rightImageView = getView().findViewById(R.id.toolbar_right_btn_add);
        baseActivity.rightImageView.setImageDrawable(null);
        baseActivity.rightImageView.setVisibility(View.VISIBLE);
        baseActivity.flOther = getView().findViewById(R.id.fl_other);
        ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        baseActivity.ivClose = getView().findViewById(R.id.iv_close);
        baseActivity.setSupportActionBar(baseActivity.toolbar);
        // The built-in action-bar title is hidden because the custom title TextView found above
        // shows the page name instead.
        baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Palette works asynchronously on the navigation icon's bitmap (the cast needs a
        // BitmapDrawable). It prefers the vibrant swatch and otherwise takes the first swatch, and
        // the colour goes into backColor, which onDestroy uses to tint the icon back.
        Palette.from(((BitmapDrawable) ((ContainerActivity) baseActivity).toolbar.getNavigationIcon()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                if (vibrantSwatch == null) {
                    // The loop exists only to take the first element of the swatch list, if any;
                    // the break stops after one.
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
        // Same colour extraction for the close icon; the result, closeColor, is used both in the
        // close click and in onDestroy.
        Palette.from(((BitmapDrawable) baseActivity.ivClose.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                    return;
                }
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
        baseActivity.flWebview = getView().findViewById(R.id.fl_webview);
        webView = getView().findViewById(R.id.wv_webview);
        baseActivity.progressBar = getView().findViewById(R.id.pb_webview);
        baseActivity.common_single_line = getView().findViewById(R.id.common_single_line);
        baseActivity.common_single_line.setVisibility(View.GONE);
        baseActivity.tvClose = getView().findViewById(R.id.tv_close);
        // The text close button finishes the activity outright, without popping child pages the
        // way dealBack does.
        baseActivity.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.finish();
            }
        });
        // The icon close button starts hidden; when clicked it re-tints its own drawable with the
        // extracted closeColor before finishing.
        baseActivity.ivClose.setVisibility(View.GONE);
        baseActivity.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable wrappedDrawable = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, baseActivity.closeColor);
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
        // The two selectors act as a pair: the tapped one gets the blue pressed background with
        // white text, and the other is reset to white with dark text.
        baseActivity.tvThreeApptypel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_5a626d));
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.bg_button_white_gradient1_onpress));
                Object[] typeArgs = new Object[]{"0"};
            }
        });

        baseActivity.tvThreeApptyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.tvThreeApptyper.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.bg_button_blue_gradient1_onpress));
                baseActivity.tvThreeApptyper.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                baseActivity.tvThreeApptypel.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_5a626d));
                baseActivity.tvThreeApptypel.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.bg_button_white_gradient1_onpress));
                Object[] typeArgs = new Object[]{"1"};
            }
        });
        // The toolbar title is set only when the activity's name is non-blank; otherwise the
        // layout's default text stays.
        if(!StringUtils.isSpace(baseActivity.name)){
            baseActivity.toolbarTitleTextView.setText(baseActivity.name);
        }
        // A non-blank H5_URL extra overrides any URL already on the activity, and an empty result
        // falls back to about:blank so loading never gets an empty string.
        String h5Url = baseActivity.getIntent().getStringExtra("H5_URL");
        if(!StringUtils.isSpace(h5Url)){
            baseActivity.url =h5Url;
        }
        if(TextUtils.isEmpty(baseActivity.url)){
            baseActivity.url="about:blank";
        }
        if(baseActivity.url.startsWith("http://ZQT_") || baseActivity.url.startsWith("https://ZQT_")){
            String path=baseActivity.url.substring(baseActivity.url.indexOf("ZQT_"));
            baseActivity.url="file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH+"/"+path+"/"+path+"/index.html";
        }
        if(baseActivity.url.startsWith("ZQT_")){
            String path="";
            String param="";
            if(!baseActivity.url.contains("/")){
                path=baseActivity.url;
            }else {
                path=baseActivity.url.substring(0,baseActivity.url.indexOf("/"));
                param=baseActivity.url.substring(baseActivity.url.indexOf("/")+1);
            }
            baseActivity.url="file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH+"/"+path+"/"+path+"/index.html"+param;
        }
        // File and content access let the local index.html built above, and anything it references
        // on disk, load.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        /**
         * 设置全屏播放视频
         */
        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true promises the WebView that the stored callback will be answered;
            // takePhoto, onActivityResult and cancelCallback together keep that promise.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallbackAboveL, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.e("WangJ","运行方法 onShowFileChooser");
                mUploadCallbackAboveL = uploadCallbackAboveL;
                takePhoto();
                return true;
            }

            // These overloads have no @Override because they are not part of the public
            // WebChromeClient API; older WebView versions call them for uploads, and both funnel
            // into the single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                Log.e("WangJ","运行方法 openFileChooser-2 "+"(acceptType: " + acceptType + ")");
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                Log.e("WangJ","运行方法 openFileChooser-3 "+"(acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadFile);
            }

            // Stores the single-Uri callback so onActivityResult can answer it with one Uri rather
            // than an array.
            private void openFileChooser(ValueCallback<Uri> uploadFile) {
                Log.e("WangJ","运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadFile;
                takePhoto();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video forces landscape; hideCustomView restores portrait when the
                // player closes.
                showCustomView(view, callback);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() { //播放器窗口关闭
                hideCustomView();
            }

            // Black full-window backdrop that consumes every touch, so taps on the video don't
            // fall through to the page underneath.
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


            // Only one custom view may be shown at a time: a second request is answered as already
            // hidden at once. The holder goes into the window's decor view so it covers the
            // toolbar and status area too, and the callback is kept for hideCustomView.
            private void showCustomView(View view, CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
                fullscreenContainer = new FullscreenHolder(getActivity());
                fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decorView.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
                customView = view;
                setStatusBarVisibility(false);
                customViewCallback = callback;
            }


            // Undoes showCustomView in reverse: it restores the status bar, detaches the holder,
            // clears the shared fields and only then informs the WebView; the guard makes a second
            // hide a no-op.
            private void hideCustomView() {
                if (customView == null) {
                    return;
                }
                setStatusBarVisibility(true);
                FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
                decorView.removeView(fullscreenContainer);
                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                Eyes.setStatusBarLightMode(getActivity(),getActivity().getResources().getColor(R.color.home_color));
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            private void setStatusBarVisibility(boolean visible){
                // setFlags with FLAG_FULLSCREEN as the mask sets that flag when passed the flag
                // and clears it when passed 0, leaving all other window flags untouched.
                int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        // For one specific test package name, isDebug=true is appended with the right separator:
        // a.html gets ?isDebug=true, while a.html?x=1 gets &isDebug=true.
        if(baseActivity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")){
            if(baseActivity.url.contains("?")){
                baseActivity.url =baseActivity.url+"&isDebug=true";
            }else {
                baseActivity.url =baseActivity.url+"?isDebug=true";
            }
        }
        // A URL containing /> or </ is taken as inline HTML markup and loaded as data with no base
        // URL; anything else is navigated to. The reload branch of onActivityResult repeats the
        // same test.
        if(baseActivity.url.contains("/>") || baseActivity.url.contains("</")){
            webView.loadDataWithBaseURL(null, baseActivity.url,"text/html","utf-8",null);
        }else {
            webView.loadUrl(baseActivity.url);
        }
        ((ContainerActivity) baseActivity).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealBack();
            }
        });
        baseActivity.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(baseActivity.callbackNameRight)){


                }
            }
        });
        // Both menu modes build the items on a worker thread because sendImage may open network
        // streams, then hand the finished list to the UI thread to show the popup below the right
        // button.
        baseActivity.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baseActivity.isOneMenu){
                    Thread menuThread=new Thread(){
                        @Override
                        public void run() {
                            baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
                            List<MenuItem> menuItemsFinal = new ArrayList<>();
                            for(JSONObject object:baseActivity.rightCallbackNames){
                                try {
                                    String androidIcon="";
                                    Drawable drawable=null;
                                    // When an entry has both keys, icon wins over androidIcon
                                    // because it is read second.
                                    if(object.has("androidIcon")){
                                        androidIcon=object.getString("androidIcon");
                                    }
                                    if(object.has("icon")){
                                        androidIcon=object.getString("icon");
                                    }
                                    // Entries without a non-empty callback are left out, so the
                                    // popup height follows the filtered list: three entries with
                                    // one lacking a callback give a height of 2 × dp2Px(48.5).
                                    if(!object.has("callback") || StringUtils.isEmpty(String.valueOf(object.getString("callback")))  ){
                                        continue;
                                    }
                                    drawable=sendImage(androidIcon);
                                    // getString throws JSONException when title is missing; the
                                    // catch skips just that entry and keeps the loop going.
                                    menuItemsFinal.add(new MenuItem(drawable,object.getString("title")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because the popup is a view operation;
                                    // the -210 x offset shifts the dropdown left of the anchor
                                    // button.
                                    baseActivity.mTopRightMenu
                                            .setHeight((int) (menuItemsFinal.size() * CommonUtils.dp2Px(48.5f)))
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                            .dimBackground(true)           //背景变暗
                                            .needAnimationStyle(true)   //显示动画
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                            .addMenuList(menuItemsFinal)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {
                                                }
                                            })
                                            .showAsDropDown(baseActivity.rightImageView, -210, 0);
                                }
                            });

                        }
                    };
                    menuThread.start();
                }else {
                    // In the multi-entry mode a single registered entry produces no dropdown at
                    // all.
                    if(baseActivity.rightCallbackNames.size() == 1){
                        return;
                    }
                    Thread menuThread=new Thread(){
                        @Override
                        public void run() {
                            baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
                            List<MenuItem> menuItemsFinal = new ArrayList<>();
                            // This mode adds every entry, including ones without a callback.
                            for(JSONObject object:baseActivity.rightCallbackNames){
                                try {
                                    String androidIcon="";
                                    if(object.has("androidIcon")){
                                        androidIcon=object.getString("androidIcon");
                                    }
                                    if(object.has("icon")){
                                        androidIcon=object.getString("icon");
                                    }
                                    Drawable drawable=sendImage(androidIcon);
                                    menuItemsFinal.add(new MenuItem(drawable,object.getString("title")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Here the height counts the raw rightCallbackNames list
                                    // rather than the built item list.
                                    baseActivity.mTopRightMenu
                                            .setHeight((int) (baseActivity.rightCallbackNames.size() * CommonUtils.dp2Px(48.5f)))
                                            .showIcon(!baseActivity.isCancelSonIcon)     //显示菜单图标
                                            .dimBackground(true)           //背景变暗
                                            .needAnimationStyle(true)   //显示动画
                                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                            .addMenuList(menuItemsFinal)
                                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                                @Override
                                                public void onMenuItemClick(int position) {

                                                }
                                            })
                                            .showAsDropDown(baseActivity.rightImageView, -210, 0);
                                }
                            });
                        }
                    };
                    menuThread.start();
                }

            }
        });
    }

    /**
     * Returns null for an empty icon. A string with base64, a comma and a non-empty part after the
     * first comma is decoded inline, e.g. data:image/png;base64,<payload> decodes <payload>; any
     * other string is treated as a URL and streamed, with I/O or malformed-URL errors giving null.
     */
    public Drawable sendImage(String icon){
        Drawable drawable=null;
        if(StringUtils.isEmpty(icon)){
            return null;
        }
        // split drops trailing empty strings, so data:image/png;base64, with nothing after the
        // comma has length 1 and falls to the URL route.
        if(!icon.contains("base64") || !icon.contains(",") || !(icon.split(",").length>1)){
            try {
                URL url=new URL(icon);
                try (InputStream is=url.openStream()) {
                    drawable = Drawable.createFromResourceStream(getResources(), null, is, "image", null);
                }
            } catch (IOException e) {
                return null;
            }
            return drawable;
        }
        Bitmap mBitmap=null;
        try{
            // Only the text after the first comma is decoded; a malformed payload throws
            // IllegalArgumentException, which the broad catch turns into null.
            byte[] buffer=android.util.Base64.decode(icon.split(",")[1],android.util.Base64.DEFAULT);
            mBitmap= BitmapFactory.decodeByteArray(buffer,0,buffer.length);
        }
        catch (Exception e){
            return null;
        }
        drawable=new BitmapDrawable(mBitmap);
        return drawable;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, whatever its request code, before this
        // fragment's own handling.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        // A cancelled result of any request code answers a pending upload with null, so a page
        // waiting on a file chooser isn't left blocked.
        if( resultCode == Activity.RESULT_CANCELED ) {
            cancelCallback();
        }

        if(resultCode==Activity.RESULT_OK){

            switch (requestCode) {
                // Takes the first selected item, preferring its real path over its content path,
                // and builds a file Uri only if that file exists; otherwise the WebView gets null
                // (inside a one-element array for the array callback).
                case REQUEST_CODE:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    Uri result=null;
                    if (selectList != null && selectList.size()>0) {
                        File file;
                        if(selectList.get(0).getRealPath()!=null && !StringUtils.isEmpty(selectList.get(0).getRealPath())){
                            file = new File(selectList.get(0).getRealPath());
                        }else {
                            file = new File(selectList.get(0).getPath());
                        }
                        if (file.exists()) {
                            result = Uri.fromFile(file);
                        }
                    }
                    if(mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow.onReceiveValue(result);
                        mUploadCallbackBelow = null;
                    }
                    break;
                // Both the single result extra and the multiResult list are checked, and each one
                // present triggers its own completion. The list goes through Gson first and is
                // then added as a string, so ["abc"] arrives as "list":"[\"abc\"]", in the nested
                // success object and at the top level alike.
                case 7788:
                    if (data != null) {
                        String qrResult=data.getStringExtra("result");
                        if(!StringUtils.isEmpty(qrResult)){
                            if(baseActivity.commonCompletionHandler != null){
                                List<String> qrResultList=new ArrayList<>();
                                qrResultList.add(qrResult);
                                JsonObject successTag=new JsonObject();
                                successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                                successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successTag.addProperty("list", new Gson().toJson(qrResultList));
                                JsonObject object=new JsonObject();
                                object.add("success",successTag);
                                object.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                                object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                object.addProperty("list", new Gson().toJson(qrResultList));
                                baseActivity.commonCompletionHandler.complete(object);
                            }
                        }
                        ArrayList<String> qrResults = data.getStringArrayListExtra("multiResult");
                        if(qrResults!=null && qrResults.size()>0){
                            if(baseActivity.commonCompletionHandler != null){
                                JsonObject successTag=new JsonObject();
                                successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                                successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successTag.addProperty("list", new Gson().toJson(qrResults));
                                JsonObject object=new JsonObject();
                                object.add("success",successTag);
                                object.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                                object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                object.addProperty("list", new Gson().toJson(qrResults));
                                baseActivity.commonCompletionHandler.complete(object);
                            }
                        }
                    }
                    break;
                // Shows a refresh toast and reloads the current URL, using the same inline-markup
                // test as the first load.
                case 9911:
                    ToastUtil.showCenterToastDist(R.string.ac_container_refresh);
                    if(baseActivity.url.contains("/>") || baseActivity.url.contains("</")){
                        webView.loadDataWithBaseURL(null, baseActivity.url,"text/html","utf-8",null);
                    }else {
                        webView.loadUrl(baseActivity.url);
                    }
                    break;
                // The datas extra is passed on unchanged as a string inside a flat code/msg/datas
                // object, with no success wrapper.
                case ServiceContactJsApi.REQUEST_CODE_MULTI:
                    String pickedContacts=data.getStringExtra("datas");
                    if(baseActivity.commonCompletionHandler != null){
                        JsonObject successTag=new JsonObject();
                        successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successTag.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        successTag.addProperty("datas", pickedContacts);
                        baseActivity.commonCompletionHandler.complete(successTag);
                    }
                    break;
                // The stored scanqrcode value goes back as data in both outcomes; an empty scan
                // produces a fail-keyed object with an error text in qr, and anything else a
                // success-keyed object carrying the scanned text.
                case 3333:
                    if (data != null) {
                        String qrResult=data.getStringExtra("result");
                        if(baseActivity.commonCompletionHandler!= null){
                            String formCode=AppDistSPManager.getValue(String.class, "scanqrcode");
                            if (TextUtils.isEmpty(qrResult)) {
                                JsonObject successTag=new JsonObject();
                                successTag.addProperty("errMsg",getResources().getString(R.string.result_dealDif));
                                successTag.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                successTag.addProperty("qr", getResources().getString(R.string.result_scanqrError));
                                successTag.addProperty("data", formCode);
                                JsonObject object=new JsonObject();
                                object.add("fail",successTag);
                                baseActivity.commonCompletionHandler.complete(object);
                            }else {
                                JsonObject successTag=new JsonObject();
                                successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                                successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                successTag.addProperty("qr", qrResult);
                                successTag.addProperty("data", formCode);
                                JsonObject object=new JsonObject();
                                object.add("success",successTag);
                                baseActivity.commonCompletionHandler.complete(object);
                            }

                        }
                    }
                    break;
                // Unlike the other branches, this one completes with a plain string: the scanned
                // text, or an error string when it is empty.
                case 333:
                    if (data != null) {
                        String qrResult=data.getStringExtra("result");
                        if(baseActivity.commonCompletionHandler!= null){
                            baseActivity.commonCompletionHandler.complete(TextUtils.isEmpty(qrResult)?getResources().getString(R.string.result_scanqrError):qrResult);
                        }
                    }
                    break;
                // Downsamples the first photo to fit a 768×768 box, encodes it as JPEG Base64 and
                // posts it. The return statements leave onActivityResult entirely, both when
                // nothing was picked and when encoding produced an empty string.
                case 1:
                    List<LocalMedia> photos=PictureSelector.obtainSelectorList(data);
                    if(photos==null || photos.size()<=0){
                        return;
                    }
                    // 要压缩的图片
                    Bitmap bitmap=getSmallBitmap(photos.get(0).getRealPath()!=null && !StringUtils.isEmpty(photos.get(0).getRealPath())?photos.get(0).getRealPath():photos.get(0).getPath(), 768, 768);
                    // 将bitmap转化成base64字符
                    String retBase64 = encodeImage(bitmap);
                    if(retBase64.isEmpty()){
                        JsonObject obj=new JsonObject();
                        obj.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                        obj.addProperty("msg", getResources().getString(R.string.result_pictureError));
                        baseActivity.commonCompletionHandler.complete(obj);
                        return;
                    }
                    // A fresh client with token and response-check interceptors is built for each
                    // upload, and the Retrofit service is created against the shared base URL.
                    OkHttpClient client= new OkHttpClient.Builder()
                            .addInterceptor(new TokenIntercepter())
                            .addInterceptor(new RspCheckInterceptor())
                            .build();

                    ApiService apiService = new Retrofit.Builder()
                            .baseUrl(CommonConstants.BASE_URL)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(ApiService.class);
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("Content-Type", "application/json; charset=utf-8");
                    PostCardBody postCardBody = new PostCardBody();
                    postCardBody.setImage(retBase64);
                    Call<RspModel<CardData>> call = apiService.postCard(headerMap, postCardBody);

                    // The request is asynchronous: the WebView's handler gets the answer later,
                    // with the failure message as msg on failure, or the card data's toString as
                    // info on success.
                    call.enqueue(new RetrofitCallBack<RspModel<CardData>>() {

                        @Override
                        public void onAutoLogin() {
                        }

                        @Override
                        public void onFail(String message) {
                            Log.e("scan failed - ",message);
                            JsonObject obj=new JsonObject();
                            obj.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            obj.addProperty("msg", String.valueOf(message));
                            baseActivity.commonCompletionHandler.complete(obj);
                        }

                        @Override
                        public void onSuc(Response<RspModel<CardData>> response) {
                            CardData result = response.body().getData();
                            JsonObject obj=new JsonObject();
                            obj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                            obj.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                            obj.addProperty("info", result.toString());
                            baseActivity.commonCompletionHandler.complete(obj);
                        }
                    });
                    break;
                // A missing SELECTED_DOCS list becomes an empty one, so the page still gets a
                // success with "list":"[]".
                case 234:
                    ArrayList<String> files = data.getStringArrayListExtra("SELECTED_DOCS");
                    if(files==null){
                        files=new ArrayList<>();
                    }
                    if(baseActivity.commonCompletionHandler != null){
                        JsonObject successTag=new JsonObject();
                        successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successTag.addProperty("list", new Gson().toJson(files));
                        JsonObject object=new JsonObject();
                        object.add("success",successTag);
                        object.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(files));
                        baseActivity.commonCompletionHandler.complete(object);
                    }
                    break;
                // Same success shape as the document branch, built from the extra_result_selection
                // path list.
                case 236:
                    ArrayList<String> filePath=data.getStringArrayListExtra("extra_result_selection");
                    if(filePath==null){
                        filePath=new ArrayList<>();
                    }
                    if(baseActivity.commonCompletionHandler != null){
                        JsonObject successTag=new JsonObject();
                        successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successTag.addProperty("list", new Gson().toJson(filePath));
                        JsonObject object=new JsonObject();
                        object.add("success",successTag);
                        object.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(filePath));
                        baseActivity.commonCompletionHandler.complete(object);
                    }
                    break;
                // Collects every selected item, preferring real paths over content paths, into one
                // JSON list with the same double encoding as the other list branches.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> mediaLocal=PictureSelector.obtainSelectorList(data);
                    List<String> imgPath=new ArrayList<>();
                    for(LocalMedia photo:mediaLocal){
                        if(photo.getRealPath()!=null && !StringUtils.isEmpty(photo.getRealPath())){
                            imgPath.add(photo.getRealPath());
                        }else {
                            imgPath.add(photo.getPath());
                        }
                    }
                    if(baseActivity.commonCompletionHandler != null){
                        JsonObject successTag=new JsonObject();
                        successTag.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        successTag.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        successTag.addProperty("list", new Gson().toJson(imgPath));
                        JsonObject object=new JsonObject();
                        object.add("success",successTag);
                        object.addProperty("errMsg",getResources().getString(R.string.result_dealSuc));
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("list", new Gson().toJson(imgPath));
                        baseActivity.commonCompletionHandler.complete(object);
                    }
                    break;
            }

        }
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views that onActivityCreated looks up with getView() all come from this layout, so
        // renaming an id there breaks that method.
        return inflater.inflate(R.layout.fragment_webview_actpricacy, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        try {
            // Restores the navigation icon's tint from the colour extracted at creation; the try
            // keeps a missing or unwrappable icon from stopping the close-icon tint below.
            Drawable wrappedDrawable = DrawableCompat.wrap(((ContainerActivity) baseActivity).toolbar.getNavigationIcon());
            DrawableCompat.setTint(wrappedDrawable, baseActivity.backColor);
            ((ContainerActivity) baseActivity).toolbar.setNavigationIcon(wrappedDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
        DrawableCompat.setTint(wrappedDrawable, baseActivity.closeColor);
        baseActivity.ivClose.setImageDrawable(wrappedDrawable);
        super.onDestroy();

    }

    @Override
    public void onEventBus(Message message) {
        // The base class sees every event first; this fragment's switch adds no cases of its own.
        super.onEventBus(message);
        int action = message.what;
        switch (action) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for location first and then for camera, storage and fine location together each
        // time the view is created; the grant listeners do nothing, so the page works the same
        // whether or not access is granted.
        PermissionMgr.checkLocationPermission(requireActivity(), new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {

            }
        });
        PermissionMgr.reqPermission(requireActivity(), null, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
            }
        }, null,  new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        });


    }

    @Override
    public void onValue(String value) {
        // Null values are ignored; any other value is removed from the application-wide refresh
        // list.
        if(value!=null){
            BaseDistApplication.refreshList.remove(value);
        }

    }


}

/*
 * Hosts an H5 page in a JSWebView inside a BaseDistActivity and links the activity's toolbar,
 * close button, right-hand menu and segmented control to the page through named handlers sent with
 * webView.callHandler. onActivityCreated stores its views in fields of the host activity, resolves
 * the start URL in initWebView and loads it through reloadWebView. onActivityResult and onEventBus
 * then turn picker, scanner and bus results into JSON replies on the activity's
 * commonCompletionHandler, or into new page loads. Pending file-chooser callbacks are kept in two
 * fields from the chooser request through takePhoto to the picker result, and are cleared once
 * answered.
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
import android.webkit.WebSettings;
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
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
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

public class ContainerH5DistFragment extends BaseFragment implements OnReturnValue<String> {

  /**
   * Shared-preference key whose presence marks the debug floating button as shown; it is written
   * by showFloatingActionButton and removed by hideDebugBtn.
   */
  private static final String DEBUG_TOOL = "DEBUG_TOOL";
  /**
   * Shared-preference key that holds the MD5 of the last URL reported as connected, before any
   * '#'; isShowJudgeURL compares against it, and onActivityCreated clears it on each creation.
   */
  public static final String MAIN_LINK_URL_KEY = "MAIN_LINK_URL_KEY";
  /**
   * Message.what value that onEventBus forwards to the page's onLeaseBack handler, passing the
   * message object along.
   */
  public static final int REQUEST_ONLeaseBack = 10010778;
  public BaseDistActivity baseActivity;
  private Button fabBtn;
  public JSWebView webView;
  /**
   * Request code for the file-chooser pickers started from takePhoto; onActivityResult answers the
   * stored upload callbacks under this code.
   */
  private static final int REQUEST_CODE = 9988;
  /**
   * Single-Uri callback from the older openFileChooser hooks; it is non-null only while a chooser
   * request waits for a result or a cancel.
   */
  private ValueCallback<Uri> mUploadCallbackBelow;
  /**
   * Uri-array callback from onShowFileChooser. It is answered and nulled either in
   * onActivityResult under REQUEST_CODE or in cancelCallback.
   */
  private ValueCallback<Uri[]> mUploadCallbackAboveL;
  /**
   * Callback handed over with a fullscreen custom view; hideCustomView calls it so the page learns
   * the view was dismissed.
   */
  private IX5WebChromeClient.CustomViewCallback customViewCallback;
  /**
   * Match-parent layout params used both for the custom view inside its holder and for the holder
   * inside the window decor view.
   */
  protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  /**
   * Non-null exactly while a fullscreen custom view is attached; showCustomView and hideCustomView
   * use it as their guard.
   */
  private View customView;
  private FrameLayout fullscreenContainer;

  /**
   * Decodes an image file at reduced size. A first pass with inJustDecodeBounds reads only the
   * dimensions. The library then picks inSampleSize from them, and a second pass decodes at that
   * scale. For example, with inSampleSize 4 a 4000x3000 photo decodes to about 1000x750, which
   * keeps the later JPEG and Base64 payload small. The return can be null if the file cannot be
   * decoded.
   */
  public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);

    // Calculate inSampleSize
    options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, reqWidth, reqHeight);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(filePath, options);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The fragment writes many views into fields of the host activity, so any other host is
    // rejected at once rather than failing later on a cast.
    if (!(getActivity() instanceof BaseDistActivity)) {
      throw new IllegalArgumentException("请继承BaseActivity。。。");
    }
    baseActivity = (BaseDistActivity) getActivity();
    // The floating button opens the address-setting screen; it starts hidden and is only shown by
    // bus messages.
    fabBtn = getView().findViewById(R.id.fab);

    fabBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingIpAddressActivity.class);
        startActivity(intent);
      }
    });
    // Clearing the stored URL hash means the first successful local connection after this creation
    // always shows its toast.
    AppDistSPManager.remove(MAIN_LINK_URL_KEY);
    hideDebugBtn();
    // Resets the back-button binding and the right-menu state held on the activity, so that
    // nothing from an earlier page survives; the page fills these again through its JS APIs.
    baseActivity.isBindBackBtn = false;
    baseActivity.callbackName = "";
    baseActivity.rightCallbackNames = new ArrayList<>();

    baseActivity.toolbar = getView().findViewById(R.id.common_toolbar);
    baseActivity.toolbar.setVisibility(View.GONE);
    baseActivity.toolbar
            .setBackgroundColor(getResources().getColor(com.jaldevo.lib.base.R.color.color_base_tab_nav));
    baseActivity.toolbarTitleTextView = getView().findViewById(R.id.common_toolbar_title);
    baseActivity.rightImageView = getView().findViewById(R.id.toolbar_right_btn_add);
    baseActivity.rightImageView.setImageDrawable(null);
    baseActivity.rightImageView.setVisibility(View.VISIBLE);
    baseActivity.flOther = getView().findViewById(R.id.fl_other);
    baseActivity.toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
    baseActivity.ivClose = getView().findViewById(R.id.iv_close);
    baseActivity.setSupportActionBar(baseActivity.toolbar);
    baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    // Extracts a color from the back icon in the background, preferring the vibrant swatch and
    // otherwise taking the first available swatch; onDestroy later tints the icon with backColor.
    // The cast assumes the navigation icon is a BitmapDrawable.
    Palette.from(
            ((BitmapDrawable) baseActivity.toolbar.getNavigationIcon()).getBitmap())
            .generate(new Palette.PaletteAsyncListener() {
              @Override
              public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                  return;
                }
                Palette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch == null) {
                  for (Palette.Swatch s : palette.getSwatches()) {
                    swatch = s;
                    break;
                  }
                }
                if (swatch != null) {
                  baseActivity.backColor = swatch.getRgb();
                }
              }
            });
    // Same extraction for the close icon, storing closeColor, which the close click and onDestroy
    // apply as a tint.
    Palette.from(
            ((BitmapDrawable) baseActivity.ivClose.getDrawable()).getBitmap())
            .generate(new Palette.PaletteAsyncListener() {
              @Override
              public void onGenerated(@NonNull Palette palette) {
                if (palette == null) {
                  return;
                }
                Palette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch == null) {
                  for (Palette.Swatch s : palette.getSwatches()) {
                    swatch = s;
                    break;
                  }
                }
                if (swatch != null) {
                  baseActivity.closeColor = swatch.getRgb();
                }
              }
            });
    baseActivity.flWebview = getView().findViewById(R.id.fl_webview);
    baseActivity.progressBar = getView().findViewById(R.id.pb_webview);
    baseActivity.common_single_line = getView().findViewById(R.id.common_single_line);
    baseActivity.common_single_line.setVisibility(View.GONE);
    baseActivity.tvClose = getView().findViewById(R.id.tv_close);
    baseActivity.tvClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseActivity.finish();
      }
    });
    baseActivity.ivClose.setVisibility(View.VISIBLE);
    // Tints the close icon with the extracted color before finishing the activity.
    baseActivity.ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Drawable tintDrawable = DrawableCompat
                .wrap(baseActivity.ivClose.getDrawable());
        tintDrawable.setTint(baseActivity.closeColor);
        baseActivity.ivClose.setImageDrawable(tintDrawable);
        baseActivity.finish();
      }
    });
    baseActivity.flNewWebview = getView().findViewById(R.id.fl_new_webview);
    baseActivity.tvRight = getView().findViewById(R.id.common_toolbar_finish);
    baseActivity.tvNum = getView().findViewById(R.id.tv_num);
    baseActivity.llSelecttext = getView().findViewById(R.id.ll_selecttext);
    baseActivity.tvThreeApptypel = getView().findViewById(R.id.tv_selectT0);
    baseActivity.tvThreeApptyper = getView().findViewById(R.id.tv_selectT1);
    // initWebView has to run first: it finds the web view and settles baseActivity.url, which the
    // debug flag below and reloadWebView both read.
    initWebView();
    // Only for one specific build package, a debug query flag is appended, choosing the separator
    // by whether a query already exists: "page?x=1" becomes "page?x=1&isDebug=true" and "page"
    // becomes "page?isDebug=true".
    if (baseActivity.getPackageName().equals("com.jaldevo.zqt.test.bridgeapp")) {
      if (baseActivity.url.contains("?")) {
        baseActivity.url += "&isDebug=true";
      } else {
        baseActivity.url += "?isDebug=true";
      }
    }
    reloadWebView();
    // The two segment buttons swap their blue and white styles and tell the page which segment is
    // active: the left one sends "0", the right one sends "1", both through setSegmentedControl.
    baseActivity.tvThreeApptypel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseActivity.tvThreeApptypel
                .setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.bg_button_blue_gradient1_onpress));
        baseActivity.tvThreeApptypel.setTextColor(ContextCompat
                .getColor(getActivity(), R.color.white));
        baseActivity.tvThreeApptyper.setTextColor(ContextCompat
                .getColor(getActivity(), R.color.black_5a626d));
        baseActivity.tvThreeApptyper
                .setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.bg_button_white_gradient1_onpress));
        webView.callHandler("setSegmentedControl", new Object[]{"0"});
      }
    });
    baseActivity.tvThreeApptyper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseActivity.tvThreeApptyper
                .setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.bg_button_blue_gradient1_onpress));
        baseActivity.tvThreeApptyper.setTextColor(ContextCompat
                .getColor(getActivity(), R.color.white));
        baseActivity.tvThreeApptypel.setTextColor(ContextCompat
                .getColor(getActivity(), R.color.black_5a626d));
        baseActivity.tvThreeApptypel
                .setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.bg_button_white_gradient1_onpress));
        webView.callHandler("setSegmentedControl", new Object[]{"1"});
      }
    });

    baseActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dealBack();
      }
    });
    // The text button on the right calls whatever handler name the page registered in
    // callbackNameRight, and does nothing while that name is empty.
    baseActivity.tvRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(baseActivity.callbackNameRight)) {
          webView.callHandler(baseActivity.callbackNameRight, new Object[]{});
        }
      }
    });
    // Right-icon click. With isOneMenu set, a dropdown is always built. Otherwise a single
    // registered entry has its callback invoked directly, and two or more entries produce a
    // dropdown. The menu is built on a worker thread because sendImage may read an icon from a URL
    // stream, and Android forbids network access on the main thread; the popup itself is shown
    // through runOnUiThread.
    baseActivity.rightImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (baseActivity.isOneMenu) {
          Thread thread = new Thread() {
            @Override
            public void run() {
              baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
              List<MenuItem> menuItemsFinal = new ArrayList<>();
              List<JSONObject> callbackObjectsFinal = new ArrayList<>();
              for (JSONObject jsonObject : baseActivity.rightCallbackNames) {
                try {
                  String icon = "";
                  // When both keys are present, "icon" wins over "androidIcon" because it is read
                  // second.
                  if (jsonObject.has("androidIcon")) {
                    icon = jsonObject.getString("androidIcon");
                  }
                  if (jsonObject.has("icon")) {
                    icon = jsonObject.getString("icon");
                  }
                  // Only entries with a non-empty callback become menu items, and each kept entry
                  // is added to callbackObjectsFinal alongside its item, so a clicked position
                  // indexes the matching JSON object.
                  if (jsonObject.has("callback") && !StringUtils
                          .isEmpty(String.valueOf(jsonObject.getString("callback")))) {
                    Drawable drawable = sendImage(icon);
                    MenuItem menuItem = new MenuItem(drawable,
                            jsonObject.getString("title"));
                    menuItemsFinal.add(menuItem);
                    callbackObjectsFinal.add(jsonObject);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
              baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // The height is 48.5dp per item, converted to pixels and truncated; three items
                  // give 145.5dp before conversion.
                  baseActivity.mTopRightMenu.setHeight(
                          (int) (menuItemsFinal.size() * CommonUtils.dp2Px(48.5F)))
                          .showIcon(!baseActivity.isCancelSonIcon)
                          .dimBackground(true)
                          .needAnimationStyle(true)
                          .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                          .addMenuList(menuItemsFinal)
                          .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position) {
                              try {
                                webView.callHandler(
                                        callbackObjectsFinal.get(position)
                                                .getString("callback"),
                                        new Object[]{}
                                );
                              } catch (JSONException e) {
                                e.printStackTrace();
                              }
                            }
                          })
                          .showAsDropDown(baseActivity.rightImageView, -210, 0);
                }
              });
            }
          };
          thread.start();
        } else {
          // With exactly one entry, its callback runs at once and no menu is shown. Because
          // getString is used, an entry without "callback" throws, and the exception is only
          // logged.
          if (baseActivity.rightCallbackNames.size() == 1) {
            try {
              webView.callHandler(
                      baseActivity.rightCallbackNames.get(0)
                              .getString("callback"),
                      new Object[]{}
              );
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            Thread thread = new Thread() {
              @Override
              public void run() {
                baseActivity.mTopRightMenu = new TopRightMenu(baseActivity);
                List<MenuItem> menuItemsFinal = new ArrayList<>();
                // In this branch every entry yields one item, since optString does not throw, so a
                // menu position can index rightCallbackNames directly in the click listener below.
                for (JSONObject jsonObject : baseActivity.rightCallbackNames) {
                  try {
                    String icon = "";
                    if (jsonObject.has("androidIcon")) {
                      icon = jsonObject.getString("androidIcon");
                    }
                    if (jsonObject.has("icon")) {
                      icon = jsonObject.getString("icon");
                    }
                    Drawable drawable = sendImage(icon);
                    MenuItem menuItem = new MenuItem(drawable, jsonObject.optString("title"));
                    menuItemsFinal.add(menuItem);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
                baseActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    baseActivity.mTopRightMenu.setHeight(
                            (int) (baseActivity.rightCallbackNames.size() * CommonUtils.dp2Px(48.5F)))
                            .showIcon(!baseActivity.isCancelSonIcon)
                            .dimBackground(true)
                            .needAnimationStyle(true)
                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                            .addMenuList(menuItemsFinal)
                            .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                              @Override
                              public void onMenuItemClick(int position) {
                                try {
                                  webView.callHandler(
                                          baseActivity.rightCallbackNames.get(position)
                                                  .getString("callback"),
                                          new Object[]{}
                                  );
                                } catch (JSONException e) {
                                  e.printStackTrace();
                                }
                              }
                            })
                            .showAsDropDown(baseActivity.rightImageView, -210, 0);

                  }
                });
              }
            };
            thread.start();
          }
        }

      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The share SDK receives every result first, whatever the request code.
    UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
    // Any cancelled activity result answers pending file-chooser callbacks with null, so the
    // page's file input request does not stay pending.
    if (resultCode == Activity.RESULT_CANCELED) {
      cancelCallback();
    }
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // Request code 1: a single picked image is shrunk to at most about 768x768, sent as Base64
        // JPEG to the postCard endpoint, and the parsed card data is returned to the page as its
        // toString text under "info".
        case 1:
          List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
          if (result != null && result.size() > 0) {
            LocalMedia media = result.get(0);
            String realPath;
            // Prefers the real file path and falls back to the media path when the real one is
            // null or empty.
            if (media.getRealPath() != null && !StringUtils.isEmpty(media.getRealPath())) {
              realPath = media.getRealPath();
            } else {
              realPath = media.getPath();
            }
            Bitmap bitmap = getSmallBitmap(realPath, 768, 768);
            String picInfo = encodeImage(bitmap);
            // An empty string from encodeImage means the image could not be decoded, so the page
            // gets a failure reply and no request is sent.
            if (picInfo.isEmpty()) {
              JsonObject errorResult = new JsonObject();
              errorResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
              errorResult.addProperty("msg", getResources().getString(R.string.result_pictureError));
              baseActivity.commonCompletionHandler
                  .complete(errorResult);
              return;
            }
            // A dedicated client attaches the token interceptor and the response-check interceptor
            // to this single upload request.
            OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenIntercepter())
                .addInterceptor(new RspCheckInterceptor())
                .build();
            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonConstants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
            ApiService apiService = retrofit.create(ApiService.class);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=utf-8");
            PostCardBody postCardBody = new PostCardBody();
            postCardBody.setImage(picInfo);
            apiService.postCard(header, postCardBody).enqueue(
                new RetrofitCallBack<RspModel<CardData>>() {

                  @Override
                  public void onSuc(Response<RspModel<CardData>> response) {
                    CardData cardData = response.body().getData();
                    JsonObject successResult = new JsonObject();
                    successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                    successResult.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                    successResult.addProperty("info", cardData.toString());
                    baseActivity.commonCompletionHandler.complete(successResult);
                  }

                  @Override
                  public void onFail(String msg) {
                    Log.e("scan failed - ", msg);
                    JsonObject errorResult = new JsonObject();
                    errorResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                    errorResult.addProperty("msg", String.valueOf(msg));
                    baseActivity.commonCompletionHandler
                        .complete(errorResult);
                  }

                  @Override
                  public void onAutoLogin() {

                  }
                }
            );
          }
          break;
        // The gallery multi-select result is returned as a JSON-encoded string under "list", not a
        // JSON array. The same errMsg, code and list appear both inside a "success" object and at
        // the top level, so the page can read either shape.
        case PictureConfig.CHOOSE_REQUEST:
          List<LocalMedia> result1 = PictureSelector.obtainSelectorList(data);
          List<String> realPathList = new ArrayList<>();
          for (LocalMedia media : result1) {
            if (media.getRealPath() != null && !StringUtils.isEmpty(media.getRealPath())) {
              realPathList.add(media.getRealPath());
            } else {
              realPathList.add(media.getPath());
            }

          }
          if (baseActivity.commonCompletionHandler != null) {
            JsonObject successResults = new JsonObject();
            successResults.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResults.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResults.addProperty("list", new Gson().toJson(realPathList));
            JsonObject successResult = new JsonObject();
            successResult.add("success", successResults);
            successResult.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResult.addProperty("list", new Gson().toJson(realPathList));
            baseActivity.commonCompletionHandler
                    .complete(successResult);
          }
          break;
        // Contact multi-select: the "datas" extra is passed through unchanged as a string inside a
        // success reply.
        case ServiceContactJsApi.REQUEST_CODE_MULTI:
          String str = data.getStringExtra("datas");
          if (baseActivity.commonCompletionHandler != null) {
            JsonObject successResult = new JsonObject();
            successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResult.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            successResult.addProperty("datas", str);
            baseActivity.commonCompletionHandler.complete(successResult);
          }
          break;
        // Request code 234 reads the "SELECTED_DOCS" string list; a missing extra becomes an empty
        // list, and the reply has the same doubled success shape as the gallery case.
        case 234: {

          List<String> resultList = data.getStringArrayListExtra("SELECTED_DOCS");
          if (resultList == null) {
            resultList = new ArrayList<>();
          }

          if (baseActivity.commonCompletionHandler != null) {
            JsonObject successResults = new JsonObject();
            successResults.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResults.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResults.addProperty("list", new Gson().toJson(resultList));
            JsonObject successResult = new JsonObject();
            successResult.add("success", successResults);
            successResult.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResult.addProperty("list", new Gson().toJson(resultList));
            baseActivity.commonCompletionHandler
                    .complete(successResult);
          }
        }
        break;
        // Request code 236 does the same with the "extra_result_selection" list.
        case 236: {

          List<String> resultList = data.getStringArrayListExtra("extra_result_selection");
          if (resultList == null) {
            resultList = new ArrayList<>();
          }

          if (baseActivity.commonCompletionHandler != null) {
            JsonObject successResults = new JsonObject();
            successResults.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResults.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResults.addProperty("list", new Gson().toJson(resultList));
            JsonObject successResult = new JsonObject();
            successResult.add("success", successResults);
            successResult.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
            successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            successResult.addProperty("list", new Gson().toJson(resultList));
            baseActivity.commonCompletionHandler
                    .complete(successResult);
          }
        }
        break;
        // Request code 333 answers with a bare string rather than JSON: the scan text, or the
        // scan-error message when the text is empty.
        case 333: {
          if (data != null) {
            String result2 = data.getStringExtra("result");
            CompletionHandler completionHandler = baseActivity.commonCompletionHandler;
            if (completionHandler != null) {
              completionHandler.complete(
                      TextUtils.isEmpty(result2) ?
                              getResources().getString(R.string.result_scanqrError) : result2);
            }
          }
        }
        break;
        // Request code 3333 wraps the scan in a "fail" or "success" object, choosing by whether
        // the text is empty, and echoes the parameters stored under "scanqrcode" back as "data".
        case 3333:
          if (data != null) {
            String result3 = data.getStringExtra("result");
            if (baseActivity.commonCompletionHandler != null) {
              String params = AppDistSPManager.getValue(String.class, "scanqrcode");
              if (TextUtils.isEmpty(result3)) {

                JsonObject failResult = new JsonObject();
                failResult.addProperty("errMsg", getResources().getString(R.string.result_dealDif));
                failResult.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                failResult
                        .addProperty("qr", getResources().getString(R.string.result_scanqrError));
                failResult.addProperty("data", params);
                JsonObject failtl = new JsonObject();
                failtl.add("fail", failResult);
                baseActivity.commonCompletionHandler.complete(failtl);
              } else {
                JsonObject successQr = new JsonObject();
                successQr.addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                successQr.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                successQr.addProperty("qr", result3);
                successQr.addProperty("data", params);
                JsonObject successtl = new JsonObject();
                successtl.add("success", successQr);
                baseActivity.commonCompletionHandler.complete(successtl);
              }
            }
          }
          break;
        // File-chooser result: the first selection becomes a file Uri only if the file exists, and
        // otherwise stays null. Each pending callback is answered once and then nulled so a later
        // chooser starts clean.
        case REQUEST_CODE: {
          List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
          Uri uri = null;
          File realfile = null;
          if (selectList != null && selectList.size() > 0) {
            // 图片、视频、音频选择结果回调
            LocalMedia media = selectList.get(0);
            if (media.getRealPath() != null && !StringUtils.isEmpty(media.getRealPath())) {
              realfile = new File(media.getRealPath());
            } else {
              realfile = new File(media.getPath());
            }
            if (realfile.exists()) {
              uri = Uri.fromFile(realfile);
            }
          }
          if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            mUploadCallbackAboveL = null;
          }
          if (mUploadCallbackBelow != null) {
            mUploadCallbackBelow.onReceiveValue(uri);
            mUploadCallbackBelow = null;
          }
        }
        break;
        // Request code 9911 reloads the current URL after a toast. Text containing "/>" or "</" is
        // treated as inline HTML and loaded as data rather than as an address.
        case 9911: {
          ToastUtil.showCenterToastDist(R.string.ac_container_refresh);
          if (baseActivity.url.contains("/>") || baseActivity.url.contains("</")) {
            webView.loadDataWithBaseURL(null, baseActivity.url, "text/html", "utf-8", null);
          } else {
            webView.loadUrl(baseActivity.url);
          }
        }
        break;
        // Request code 7788 can complete twice: once for a single "result" string wrapped as a
        // one-item list, and again for a non-empty "multiResult" list, both in the doubled success
        // shape.
        case 7788: {
          if (data != null) {
            String result3 = data.getStringExtra("result");
            if (!StringUtils.isEmpty(result3)) {
              if (baseActivity.commonCompletionHandler != null) {
                List<String> list = new ArrayList<>();
                list.add(result3);
                JsonObject successResults = new JsonObject();
                successResults
                        .addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                successResults.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                successResults.addProperty("list", new Gson().toJson(list));
                JsonObject successResult = new JsonObject();
                successResult.add("success", successResults);
                successResult
                        .addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                successResult.addProperty("list", new Gson().toJson(list));
                baseActivity.commonCompletionHandler
                        .complete(successResult);
              }
            }

            List<String> list2 = data.getStringArrayListExtra("multiResult");
            if (list2 != null && list2.size() > 0) {
              if (baseActivity.commonCompletionHandler != null) {
                JsonObject successResult = new JsonObject();
                successResult
                        .addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                successResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                successResult.addProperty("list", new Gson().toJson(list2));
                JsonObject successResults = new JsonObject();
                successResults.add("success", successResult);
                successResults
                        .addProperty("errMsg", getResources().getString(R.string.result_dealSuc));
                successResults.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                successResults.addProperty("list", new Gson().toJson(list2));
                baseActivity.commonCompletionHandler.complete(successResults);
              }
            }
          }
        }
        break;
        default:
          break;
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState) {
    // Inflates the layout that holds the toolbar, the web view, the overlay container for extra
    // web views and the debug button that onActivityCreated looks up.
    return inflater.inflate(R.layout.fragment_webview_act, container, false);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onDestroy() {
    // Reapplies the extracted colors as tints to the back and close icons on the host activity.
    // The back icon is tinted inside a try, so a failure there is only logged.
    try {
      Drawable tintDrawable = DrawableCompat
              .wrap(baseActivity.toolbar.getNavigationIcon());
      tintDrawable.setTint(baseActivity.backColor);
      baseActivity.toolbar.setNavigationIcon(tintDrawable);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Drawable tintDrawable = DrawableCompat.wrap(baseActivity.ivClose.getDrawable());
    tintDrawable.setTint(baseActivity.closeColor);
    baseActivity.ivClose.setImageDrawable(tintDrawable);
    super.onDestroy();
  }

  @Override
  public void onEventBus(Message message) {
    super.onEventBus(message);
    // Dispatches bus messages by their what code, each one either driving the web view or toggling
    // the debug button.
    switch (message.what) {
      case REQUEST_ONLeaseBack: {
        webView.callHandler("onLeaseBack", new Object[]{message.obj});
        break;
      }
      // For http or https pages, marks the debug button as connected, and shows the toast only
      // when isShowJudgeURL finds a URL base not seen before.
      case TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPSUCCESS:
        if (webView.getUrl().startsWith("http://") || webView.getUrl().startsWith("https://")) {
          fabBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.successload));
          if (isShowJudgeURL(webView.getUrl())) {
            Toast.makeText(getActivity(), "连接本地成功", Toast.LENGTH_LONG).show();
          }

        }
        break;
      case TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPFAIL:
        fabBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.nomoalload));
        break;
      case TaroDistJsApi.REQUEST_H5Bridge_SHOWBridge:
        showFloatingActionButton();
        break;
      // Loads the URL carried by the message and then shows the debug button.
      case TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPP: {
        webView.loadUrl(String.valueOf(message.obj));
        showFloatingActionButton();
      }
      break;
      // Message codes 100100 and 100101 pass the web view to two navigation helpers.
      case 100100:
        WebViewDistUtil.webJump1(webView);
        break;
      case 100101:
        WebViewDistUtil.webJump2(webView);
        break;
      // The payment state is read from preferences, cleared, and then passed to the page's
      // appPayResult handler. Clearing it first means a repeated message does not deliver the same
      // state twice.
      case TaroDistJsApi.REQUEST_CODE_ALIPAY: {
        String paystate = AppDistSPManager.getValue(String.class, "paystate");
        if (!TextUtils.isEmpty(paystate)) {
          AppDistSPManager.saveValue("paystate", "");

          webView.callHandler("appPayResult", new Object[]{paystate});
        }
      }
      break;
      // Records in "H5CurrentPage" which bundle is active: "1" for a lease page and "0" otherwise.
      // A non-lease URL is loaded as given only when the activity's own URL is the dist bundle;
      // otherwise the bundled asset page is loaded and the stored network version is saved as the
      // last version.
      case TaroDistJsApi.REQUEST_CODE_CHANGEAPP:
        String nextUrl = String.valueOf(message.obj);
        if (nextUrl.contains("lease/index.html")) {
          AppDistSPManager.saveValue("H5CurrentPage", "1");
          webView.loadUrl(String.valueOf(message.obj));
        } else {
          AppDistSPManager.saveValue("H5CurrentPage", "0");
          if (baseActivity.url.contains("dist/index.html")) {
            webView.loadUrl(String.valueOf(message.obj));
          } else {
            webView.loadUrl("file:///android_asset/dist/index.html");
            String netVersion = AppDistSPManager
                    .getValue(String.class, "dist" + "_netVersion");
            AppDistSPManager.saveValue(H5UpdateHelperDist.ZIP_NAME + "_lastVersion", netVersion);
          }
        }

        break;
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    List<String> list = BaseDistApplication.refreshList;
    // Sends the pending refresh list to the page's checkToRefreshPage handler, with this fragment
    // as the receiver of the answer in onValue. The list is copied into an array, so later changes
    // to the list do not affect this call.
    webView.callHandler("checkToRefreshPage", list.toArray(new String[list.size()]), this);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Resolves the start URL, installs the clients and JS APIs, then wraps the chrome client. The
   * H5_URL extra replaces baseActivity.url unless it is blank, and an empty URL becomes
   * about:blank.
   */
  private void initWebView() {

    webView = getView().findViewById(R.id.wv_webview);

    if (!StringUtils.isSpace(baseActivity.name)) {
      baseActivity.toolbarTitleTextView.setText(baseActivity.name);
    }
    String url = baseActivity.getIntent().getStringExtra("H5_URL");
    if (!StringUtils.isSpace(url)) {
      baseActivity.url = url;
    }
    if (TextUtils.isEmpty(baseActivity.url)){
      baseActivity.url = "about:blank";
    }
    if (baseActivity.url.startsWith("http://ZQT_") || baseActivity.url.startsWith("https://ZQT_")) {
      String local = baseActivity.url.substring(baseActivity.url.indexOf("ZQT_"));
      baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + local +
              "/" + local + "/index.html";
    }

    // A bare "ZQT_" name maps the same way. Text after the first "/" is appended straight after
    // index.html with no separator: "ZQT_abc/?id=1" yields .../ZQT_abc/ZQT_abc/index.html?id=1,
    // and "ZQT_abc" alone yields .../index.html.
    if (baseActivity.url.startsWith("ZQT_")) {
      String local;
      String param;
      if (!baseActivity.url.contains("/")) {
        local = baseActivity.url;
        param = "";
      } else {
        local = baseActivity.url.substring(0, baseActivity.url.indexOf("/"));
        param = baseActivity.url.substring(baseActivity.url.indexOf("/") + 1);
      }
      baseActivity.url = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/" + local +
              "/" + local + "/index.html" + param;
    }

    // The helper clients and JS APIs receive the activity, the progress bar and the overlay
    // container, and are installed before the chrome client below is wrapped.
    WebViewDistUtil.initWebViewClient(webView, baseActivity.progressBar, baseActivity);
    WebViewDistUtil
            .initWebChromeClient(webView, baseActivity.progressBar, baseActivity, baseActivity.flNewWebview);
    WebViewDistUtil.initPublicJsApis(webView, baseActivity);
    WebViewDistUtil.initPrivateJsApis(webView, baseActivity);

    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAllowContentAccess(true);
    // Caching is disabled, so each load goes back to the source; reloadWebViewWithURL also adds a
    // timestamp parameter to addresses.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // Wraps the chrome client installed just above, so its behaviour is forwarded while fullscreen
    // video and file choosing are overridden here. This must stay after initWebChromeClient,
    // because getWebChromeClient reads the client that call set.
    webView.setWebChromeClient(new ForwardingWebChromeClient(webView.getWebChromeClient()) {

      @Override
      public void onHideCustomView() {
        hideCustomView();
      }

      @Override
      public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
        super.onReceivedTitle(view, title);
      }

      @Override
      public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // A fullscreen custom view, such as page video, is shown over the window and the
        // orientation is forced to landscape; hideCustomView restores portrait.
        showCustomView(view, callback);
        // 强制横屏设置
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      // Shared target of the single-Uri openFileChooser variants: it stores the callback and opens
      // the camera-or-album dialog.
      private void openFileChooser(ValueCallback<Uri> valueCallback) {
        Log.e("WangJ", "运行方法 openFileChooser-1");
        mUploadCallbackBelow = valueCallback;
        takePhoto();
      }

      @Override
      public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view,
              final com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
              com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("WangJ", "运行方法 onShowFileChooser");
        // Stores the callback and returns true, which tells the web view that a chooser is being
        // shown and the callback will be answered later.
        mUploadCallbackAboveL = filePathCallback;
        takePhoto();
        return true;
      }

      // Same behaviour for a Uri-array callback typed with the platform ValueCallback. It is not
      // an override of the client method.
      @SuppressWarnings("unused")
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
              FileChooserParams fileChooserParams) {
        Log.e("WangJ", "运行方法 onShowFileChooser");
        mUploadCallbackAboveL = filePathCallback;
        takePhoto();
        return true;
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("WangJ", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
        openFileChooser(uploadMsg);
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
              String capture) {
        Log.e("WangJ", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: "
                + capture + ")");
        openFileChooser(uploadMsg);
      }

      // Only one custom view is allowed at a time: a second request is refused at once through its
      // own callback. Otherwise the view is placed in a black, touch-absorbing holder on the decor
      // view and the status bar is hidden.
      private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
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

      // Reverses showCustomView: it removes the holder, restores the status bar, tells the page
      // through the saved callback, and sets the light status bar and portrait orientation again.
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
        Eyes.setStatusBarLightMode(getActivity(),
                getActivity().getResources().getColor(R.color.home_color));
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the fullscreen bit: passing 0 clears it, and passing the flag sets
        // it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      // Black full-screen holder for custom views. onTouchEvent returns true, so touches that
      // reach the holder itself are consumed and do not pass through to the views beneath.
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
    });
  }

  /**
   * 拍照、选择图片、视频 调用相机，
   */
  private void takePhoto() {

    // The dialog offers camera first and album second, so which 0 means camera. Both pickers use
    // REQUEST_CODE and receive both stored callbacks, and their result comes back through
    // onActivityResult.
    ArrayList<String> items = new ArrayList<>();
    items.add(getResources().getString(R.string.photo_carema));
    items.add(getResources().getString(R.string.photo_album2));
    //PanterDialog(mContext) 构造器传入context
    PanterDialog panterDialog = new PanterDialog(getActivity())
            .setPositiveNull(getResources().getString(R.string.layout_alert_sure))
            .setNegative(getResources().getString(R.string.layout_alert_cancel),
                    new OnDialogClickListener() {
                      @Override
                      public void onDialogButtonClicked(PanterDialog dialog) {
                        // 这里填写取消的逻辑
                        cancelCallback();
                      }
                    })
            .setNegativeColor(Color.parseColor("#1890ff"))
            .setPositiveColor(Color.parseColor("#1890ff"))
            .setTitle("", 18)
            .setTitleColor(Color.parseColor("#333333"))
            .setDialogType(DialogType.CENTERSINGLECHOICE)
            .setBottomGravity()
            .setRadius(10.0F)
            .withAnimation(Animation.SLIDE)
            .isCancelable(false)
            .centeritems(items, new OnSingleCallbackConfirmListener() {
              @Override
              public void onSingleCallbackConfirmed(PanterDialog panterDialog, int which,
                      String s) {
                if (which == 0) {
                  TakePhotoUtils.getCarema(getActivity(), REQUEST_CODE,
                          false, false, mUploadCallbackAboveL, mUploadCallbackBelow);
                } else {
                  TakePhotoUtils
                          .getAlbum(getActivity(), 1, REQUEST_CODE, false,
                                  false, mUploadCallbackAboveL, mUploadCallbackBelow);
                }
              }
            });
    panterDialog.show();
  }

  /**
   * 取消回调
   */
  public void cancelCallback() {
    // Gives any pending chooser callback a null answer and clears it. It is called on dialog
    // cancel and on any cancelled activity result, so a pending request always gets a reply.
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
   * Inline HTML, detected by "/>" or "</", is loaded as data. The asset dist page is loaded
   * without changes and its network version is recorded. Any other address gets a timestamp
   * inserted before the fragment to defeat caching: "page.html?x=1#/home" becomes
   * "page.html?x=1&t=<millis>#/home", and "page.html#/home" becomes "page.html?t=<millis>#/home".
   * With clear set, the view is reloaded and blanked first.
   */
  public void reloadWebViewWithURL(String url, boolean clear) {
    if (url.contains("/>") || url.contains("</")) {
      webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    } else {
      // Non-HTML loads mark the main bundle as current, matching the "0" value written by the
      // change-app bus message.
      AppDistSPManager.saveValue("H5CurrentPage", "0");
      if (url.contains("android_asset/dist/index.html")) {
        webView.loadUrl("file:///android_asset/dist/index.html");
        String netVersion = AppDistSPManager.getValue(String.class, "dist" + "_netVersion");
        AppDistSPManager.saveValue(H5UpdateHelperDist.ZIP_NAME + "_lastVersion", netVersion);
      } else {
        if (clear) {
          webView.reload();
          webView.loadUrl("about:blank");
        }
        int hashIndex = url.indexOf('#');
        String urlBase = hashIndex >= 0 ? url.substring(0, hashIndex) : url;
        String urlHash = hashIndex >= 0 ? url.substring(hashIndex) : "";
        webView.loadUrl(urlBase + (urlBase.contains("?") ? "&" : "?") + "t="
                + System.currentTimeMillis() + urlHash);
      }

    }
  }

  /**
   * Reloads the activity's current URL through the same branching, without blanking the view
   * first.
   */
  public void reloadWebView() {
    reloadWebViewWithURL(baseActivity.url, false);
  }

  /**
   * Encodes the bitmap as JPEG at quality 100 and then as Base64 with DEFAULT flags, which break
   * the text into lines. A null bitmap gives an empty string, which the card-upload path treats as
   * a failed image.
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
   * 公共返回操作
   */
  public void dealBack() {
    // Back first closes the newest overlay web view and hides the container once it is empty; the
    // main page is only involved when no overlay is open.
    if (baseActivity.flNewWebview.getChildCount() > 0) {
      baseActivity.flNewWebview.removeViewAt(baseActivity.flNewWebview.getChildCount() - 1);
      if (baseActivity.flNewWebview.getChildCount() == 0) {
        baseActivity.flNewWebview.setVisibility(View.GONE);
      }
    } else {
      // When the page has not bound its own back handler, the main web view decides. The login and
      // index pages, or having no history, send the app to the home screen, while other pages get
      // onPhysicalBack with their URL.
      if (!baseActivity.isBindBackBtn || StringUtils.isSpace(baseActivity.callbackName)) {
        if (webView.canGoBack()) {
          String url = webView.getUrl();
          String pkgName = AppDistSPManager.getDefaultCxt().getPackageName(); //获取包名
          // For two specific package names, the login page opened with type=back gives the page
          // its own back handling instead of leaving the app.
          if (pkgName.equals("com.jaldevo.zqt.gov.baseapp.zlszlycom") || pkgName
                  .equals("com.jaldevo.zqt.gov.baseapp.zlszlyct")) {
            if (url.contains("pages/login/index?type=back")) {
              webView.callHandler("onPhysicalBack", new Object[]{url});
              return;
            }
          }

          if (url.contains("pages/login/index") || url.contains("pages/index/index")) {
            baseActivity.isClickBack = true;
            // Launching the home intent moves the task to the background rather than finishing the
            // activity; isClickBack records that this happened because of back.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          } else {
            webView.callHandler("onPhysicalBack", new Object[]{url});
          }
        } else {
          baseActivity.isClickBack = true;
          Intent intent = new Intent(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_HOME);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      } else {
        // With a bound back handler, that handler runs on any page whose URL has history and is
        // not a login page. Login pages and pages without history go to the home screen, and any
        // exception finishes the activity.
        try {
          if (webView.canGoBack()) {
            String url = webView.getUrl();

            if (!url.contains("/Login") && !url.contains("/login")) {
              webView.callHandler(baseActivity.callbackName, new Object[]{});
              return;
            } else {
              baseActivity.isClickBack = true;
              Intent intent = new Intent(Intent.ACTION_MAIN);
              intent.addCategory(Intent.CATEGORY_HOME);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            }
          } else {
            baseActivity.isClickBack = true;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }

        } catch (Exception e) { //出现未知异常，直接结束页面
          baseActivity.isClickBack = true;
          baseActivity.finish();
        }
      }
    }
  }

  /**
   * Records in preferences that the debug button is shown, then makes it visible.
   */
  private void showFloatingActionButton() {
    AppDistSPManager.saveValue(DEBUG_TOOL, "true");
    fabBtn.setVisibility(View.VISIBLE);
  }

  private void hideDebugBtn() {
    AppDistSPManager.remove(DEBUG_TOOL);
    fabBtn.setVisibility(View.GONE);
  }

  /**
   * Returns true only when the URL part before the first '#' hashes to a value different from the
   * stored one, or when nothing is stored yet. In both cases the new hash is saved, so the toast
   * appears once per distinct base URL.
   */
  private boolean isShowJudgeURL(String url) {
    String[] beforeHash = url.split("\\#");
    if (beforeHash.length > 0) {
      String md5 = Md5Utils.getMD5(beforeHash[0]);
      String savedMd5 = AppDistSPManager.getValue(String.class, MAIN_LINK_URL_KEY);
      if (TextUtils.isEmpty(savedMd5)) {
        //本地没有记录,显示Toast
        AppDistSPManager.saveValue(MAIN_LINK_URL_KEY, md5);
        return true;
      } else {
        if (!md5.equals(savedMd5)) {
          //url不相等
          AppDistSPManager.saveValue(MAIN_LINK_URL_KEY, md5);
          return true;
        }
      }
    }

    return false;
  }
  /**
   * Turns an icon string into a drawable. Text containing "base64" and a comma is decoded from the
   * part after the first comma; anything else is opened as a URL stream, which blocks, so this
   * runs on the menu worker threads. It returns null for an empty path or on a decode or read
   * failure.
   */
  public Drawable sendImage(String imagePath) {
    Drawable drawable = null;
    if(!StringUtils.isEmpty(imagePath )){
      if (imagePath .contains("base64") && imagePath.contains(",") && imagePath .split(",").length>1) {
        Bitmap bitmap = null;
        try{
          byte[] bitmapArray;
          bitmapArray = Base64.decode(imagePath .split(",")[1], Base64.DEFAULT);
          bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
          drawable = new BitmapDrawable(bitmap);
        }catch (Exception e){
          return null;
        }
      } else {
        try (InputStream is = new URL(imagePath ).openStream()) {
          drawable = Drawable.createFromResourceStream(getResources(),null, is,"image",null);
        } catch (IOException e) {
          return null;
        }
      }
    }

    return drawable;
  }

  /**
   * Answer from checkToRefreshPage: the returned name is removed from the shared refresh list, so
   * the next onResume does not send it again; a null answer changes nothing.
   */
  @Override
  public void onValue(String s) {
    if (s != null) {
      BaseDistApplication.refreshList.remove(s);
    }
  }
}

/*
 * Sets up the phone-number one-tap login page of the gateway auth SDK as a dialog anchored to the
 * bottom of the screen. configAuthPage first installs a listener for the SDK's UI event codes. It
 * then clears previously registered XML and view configs and picks a screen orientation, which
 * also drives the screen dp size used for the dialog height. Next it adds a custom action bar
 * whose close button quits the page and notifies the caller. Finally it hands the SDK one
 * AuthUIConfig, whose vertical offsets all derive from a single unit.
 */
package com.jaldevo.lib.container.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.container.R;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部弹窗样式配置
 */
public class DialogBottomConfig extends BaseUIConfig {

    private final String TAG = "DialogBottomConfig";

    public DialogBottomConfig(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        super(activity, phoneNumberAuthHelper);
    }

    /**
     * onAuthPageListener is reached only through the custom close button; the SDK event codes that
     * quit the page do not notify it.
     */
    @Override
    public void configAuthPage(OnAuthPageListener onAuthPageListener) {
        //设置授权界面点击事件的监听器
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Stays null when jsonObj is null or empty; on malformed JSON an empty object
                // stands in, so optBoolean("isChecked") reads false and the agreement tip shows.
                JSONObject jsonObject = null;
                try {
                    if( !TextUtils.isEmpty(jsonObj) ){
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // Codes without a case body, and unknown codes, fall through to break and do
                // nothing.
                switch (code) {
                    // Together with 700010 and 700011, this code closes the page through the SDK
                    // alone.
                    case "700000":
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700001":
                        break;
                    case "700002": //点击登录按钮事件
                        // The SDK's own toast is turned off with setLogBtnToastHidden(true) in the
                        // config below, so this is the only prompt the user gets when the
                        // agreement box is unchecked.
                        if (!jsonObject.optBoolean("isChecked")) {
                            //通过isChecked获取协议框是否选中
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.login_approve_tips), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "700003":
                        break;
                    case "700004":
                        break;
                    case "700010":
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700011":
                        mAuthHelper.quitLoginPage();
                        break;

                    default:
                        break;
                }
            }
        });

        // 修改配置前，可以先移除之前的 AuthRegisterXmlConfig 和 AuthRegisterViewConfig
        mAuthHelper.removeAuthRegisterXmlConfig();
        // Clearing both kinds of registered config before adding one means a repeated
        // configAuthPage call does not stack a second action bar on the page.
        mAuthHelper.removeAuthRegisterViewConfig();
        // Only API level 26 exactly takes the orientation from the activity behind; every other
        // level uses sensor portrait. The same value feeds updateScreenSize and
        // setScreenOrientation, so the measured dp size matches the page's orientation.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // 更新屏幕dp值
        updateScreenSize(screenOrientation);
        //弹框高度
        int dialogHeight = (int) (mScreenHeightDp * 0.6f);
        // Integer division splits the dialog, less 50 dp, into ten steps. For example, with
        // mScreenHeightDp 800 the dialog is 480, and unit = (480 - 50) / 10 = 43. The number field
        // then sits at 43, the slogan at 129, and the login button at 215, with a height of (int)
        // 51.6 = 51.
        int unit = (dialogHeight - 50) / 10;
        //增加自定义view
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {//这里传入了一个接口
                    @Override
                    public void onViewCreated(View view) {
                        // btn_close is looked up in the inflated custom_port_dialog_action_bar
                        // layout.
                        View backBtn = findViewById(R.id.btn_close);
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The page is closed first, then the caller is told with the value
                                // "0".
                                mAuthHelper.quitLoginPage();
                                onAuthPageListener.onQuitLoginPage("0");
                            }
                        });

                    }
                }).build());
        // 修改一键登录 UI 配置
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(mActivity.getResources().getString(R.string.app_privacy), CommonConstants.PRIVACE_URL+ "/managep.html")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))// 协议文字颜色
                .setPrivacyAlertBefore("和")
                .setPrivacyAlertEnd("等协议")
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setPrivacyState(false) // 设置隐私条款 checkbox 默认勾选状态
                .setCheckboxHidden(false)
                .setLogBtnToastHidden(true) // 是否隐藏默认的 toast
                .setUncheckedImgDrawable(mActivity.getDrawable(R.drawable.uncheck_keylogin)) // 设置 checkBox 未选中时的图片
                .setCheckedImgDrawable(mActivity.getDrawable(R.drawable.check_keylogin)) // 设置 checkBox 选中时的图片
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setNumFieldOffsetY(unit)// 设置号码栏相对于标题栏下边缘 y 偏移
                .setNumberSizeDp(18)
                .setSloganText("")
                .setSloganOffsetY(3 * unit)
                .setSloganTextSizeDp(11)
                .setLogBtnText(mActivity.getString(R.string.login_onekey))
                .setLogBtnOffsetY(5 * unit)  //设置登录按钮相对于标题栏下边缘y偏移
                .setLogBtnHeight((int) (unit * 1.2))  // 设置登录的高度
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(16)// 设置登录按钮文字大小
                .setLogBtnBackgroundDrawable(mActivity.getDrawable(R.drawable.bg_blue_6))// 设置登录按钮图
                .setLightColor(true)
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity") // 设置一键登录页面进入的动画
                .setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")//协议前缀符号
                .setVendorPrivacySuffix("》")//协议后缀符号
                .setDialogHeight(dialogHeight)
                .setDialogBottom(true)
                .setScreenOrientation(screenOrientation)
                .create());

    }

}

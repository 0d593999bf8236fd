/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the sign-in helper. This stand-in has no carrier gateway behind it,
 * so it never yields a token: every check and token request reports that the environment is
 * unavailable.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One-click sign-in helper. The page settings and listeners are kept as given. Results reach the
 * listener later on the main thread, and go to the listener set at that moment, so a listener
 * cleared with setAuthListener(null) hears nothing more.
 */
public class PhoneNumberAuthHelper {

    /** Result code for "one-click sign-in is not available in this environment". */
    public static final String CODE_ENV_UNAVAILABLE = "600008";
    private static final String MSG_ENV_UNAVAILABLE = "当前环境不支持一键登录";
    private static final String TAG = "PhoneNumberAuthHelper";

    private static PhoneNumberAuthHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AuthReporter mReporter = new AuthReporter();
    private final List<AuthRegisterXmlConfig> mXmlConfigs = new ArrayList<>();
    private TokenResultListener mAuthListener;
    private AuthUIControlClickListener mUIClickListener;
    private AuthUIConfig mAuthUIConfig;
    private String mAuthSDKInfo;
    private boolean mUserControlAuthPageCancel;
    private boolean mAuthPageUseDayLight;
    private boolean mKeepAuthPageLandscapeFullScreen;

    private PhoneNumberAuthHelper() {
    }

    /**
     * @return the shared helper, with {@code listener} as its result listener
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mAuthListener = listener;
        return sInstance;
    }

    public AuthReporter getReporter() {
        return mReporter;
    }

    /**
     * Keeps the app's SDK key.
     */
    public void setAuthSDKInfo(String authSDKInfo) {
        mAuthSDKInfo = authSDKInfo;
    }

    /**
     * Checks whether one-click sign-in can work here; it never can, so onTokenFailed follows.
     */
    public void checkEnvAvailable() {
        reportUnavailable();
    }

    /**
     * Asks for a sign-in token; none can be had, so onTokenFailed follows.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        reportUnavailable();
    }

    /**
     * Marks that the caller, not the page, decides when the page closes on cancel.
     */
    public void userControlAuthPageCancel() {
        mUserControlAuthPageCancel = true;
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
        mAuthPageUseDayLight = useDayLight;
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
        mKeepAuthPageLandscapeFullScreen = keep;
    }

    /**
     * Hides the sign-in page's loading view; the stand-in never shows one.
     */
    public void hideLoginLoading() {
    }

    /**
     * Closes the sign-in page; the stand-in never opens one.
     */
    public void quitLoginPage() {
    }

    /**
     * Replaces the result listener; null stops further results.
     */
    public void setAuthListener(TokenResultListener listener) {
        mAuthListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        mUIClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        mXmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        mXmlConfigs.clear();
    }

    /**
     * Removes the custom view configs. None can be added to this stand-in, so there is none to
     * remove.
     */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mAuthUIConfig = config;
    }

    private void reportUnavailable() {
        final String ret;
        try {
            ret = new JSONObject()
                    .put("code", CODE_ENV_UNAVAILABLE)
                    .put("msg", MSG_ENV_UNAVAILABLE)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (mReporter.isLoggerEnable()) {
            Log.w(TAG, "onTokenFailed: " + ret);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener listener = mAuthListener;
                if (listener != null) {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }
}

/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the look of the sign-in page, as plain stored values.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Settings for the sign-in page (texts, colours, sizes and offsets in dp, drawables, animation
 * and resource names). The stand-in never shows the page, so the values are only kept.
 */
public class AuthUIConfig {
    private final String appPrivacyOneName;
    private final String appPrivacyOneUrl;
    private final int privacyBaseColor;
    private final int privacyLinkColor;
    private final String privacyBefore;
    private final String privacyEnd;
    private final int webViewStatusBarColor;
    private final boolean navHidden;
    private final boolean switchAccHidden;
    private final boolean privacyState;
    private final boolean checkboxHidden;
    private final boolean logBtnToastHidden;
    private final Drawable uncheckedImgDrawable;
    private final Drawable checkedImgDrawable;
    private final String logoImgPath;
    private final int logoOffsetY;
    private final int logoWidth;
    private final int logoHeight;
    private final int numFieldOffsetY;
    private final int numberSizeDp;
    private final String sloganText;
    private final int sloganOffsetY;
    private final int sloganTextSizeDp;
    private final String logBtnText;
    private final int logBtnOffsetY;
    private final int logBtnHeight;
    private final int logBtnMarginLeftAndRight;
    private final int logBtnTextSizeDp;
    private final Drawable logBtnBackgroundDrawable;
    private final boolean lightColor;
    private final String pageBackgroundPath;
    private final String actInEnterAnim;
    private final String actInExitAnim;
    private final String actOutEnterAnim;
    private final String actOutExitAnim;
    private final String protocolShakePath;
    private final String vendorPrivacyPrefix;
    private final String vendorPrivacySuffix;
    private final int dialogHeight;
    private final boolean dialogBottom;
    private final int screenOrientation;

    private AuthUIConfig(Builder builder) {
        appPrivacyOneName = builder.appPrivacyOneName;
        appPrivacyOneUrl = builder.appPrivacyOneUrl;
        privacyBaseColor = builder.privacyBaseColor;
        privacyLinkColor = builder.privacyLinkColor;
        privacyBefore = builder.privacyBefore;
        privacyEnd = builder.privacyEnd;
        webViewStatusBarColor = builder.webViewStatusBarColor;
        navHidden = builder.navHidden;
        switchAccHidden = builder.switchAccHidden;
        privacyState = builder.privacyState;
        checkboxHidden = builder.checkboxHidden;
        logBtnToastHidden = builder.logBtnToastHidden;
        uncheckedImgDrawable = builder.uncheckedImgDrawable;
        checkedImgDrawable = builder.checkedImgDrawable;
        logoImgPath = builder.logoImgPath;
        logoOffsetY = builder.logoOffsetY;
        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;
        numFieldOffsetY = builder.numFieldOffsetY;
        numberSizeDp = builder.numberSizeDp;
        sloganText = builder.sloganText;
        sloganOffsetY = builder.sloganOffsetY;
        sloganTextSizeDp = builder.sloganTextSizeDp;
        logBtnText = builder.logBtnText;
        logBtnOffsetY = builder.logBtnOffsetY;
        logBtnHeight = builder.logBtnHeight;
        logBtnMarginLeftAndRight = builder.logBtnMarginLeftAndRight;
        logBtnTextSizeDp = builder.logBtnTextSizeDp;
        logBtnBackgroundDrawable = builder.logBtnBackgroundDrawable;
        lightColor = builder.lightColor;
        pageBackgroundPath = builder.pageBackgroundPath;
        actInEnterAnim = builder.actInEnterAnim;
        actInExitAnim = builder.actInExitAnim;
        actOutEnterAnim = builder.actOutEnterAnim;
        actOutExitAnim = builder.actOutExitAnim;
        protocolShakePath = builder.protocolShakePath;
        vendorPrivacyPrefix = builder.vendorPrivacyPrefix;
        vendorPrivacySuffix = builder.vendorPrivacySuffix;
        dialogHeight = builder.dialogHeight;
        dialogBottom = builder.dialogBottom;
        screenOrientation = builder.screenOrientation;
    }

    /**
     * Collects the page settings; {@link #create()} makes the config.
     */
    public static class Builder {
        private String appPrivacyOneName;
        private String appPrivacyOneUrl;
        private int privacyBaseColor;
        private int privacyLinkColor;
        private String privacyBefore;
        private String privacyEnd;
        private int webViewStatusBarColor;
        private boolean navHidden;
        private boolean switchAccHidden;
        private boolean privacyState;
        private boolean checkboxHidden;
        private boolean logBtnToastHidden;
        private Drawable uncheckedImgDrawable;
        private Drawable checkedImgDrawable;
        private String logoImgPath;
        private int logoOffsetY;
        private int logoWidth;
        private int logoHeight;
        private int numFieldOffsetY;
        private int numberSizeDp;
        private String sloganText;
        private int sloganOffsetY;
        private int sloganTextSizeDp;
        private String logBtnText;
        private int logBtnOffsetY;
        private int logBtnHeight;
        private int logBtnMarginLeftAndRight;
        private int logBtnTextSizeDp;
        private Drawable logBtnBackgroundDrawable;
        private boolean lightColor;
        private String pageBackgroundPath;
        private String actInEnterAnim;
        private String actInExitAnim;
        private String actOutEnterAnim;
        private String actOutExitAnim;
        private String protocolShakePath;
        private String vendorPrivacyPrefix;
        private String vendorPrivacySuffix;
        private int dialogHeight;
        private boolean dialogBottom;
        private int screenOrientation;

        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            this.appPrivacyOneName = appPrivacyOneName;
            this.appPrivacyOneUrl = appPrivacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int privacyBaseColor, int privacyLinkColor) {
            this.privacyBaseColor = privacyBaseColor;
            this.privacyLinkColor = privacyLinkColor;
            return this;
        }

        public Builder setPrivacyAlertBefore(String privacyBefore) {
            this.privacyBefore = privacyBefore;
            return this;
        }

        public Builder setPrivacyAlertEnd(String privacyEnd) {
            this.privacyEnd = privacyEnd;
            return this;
        }

        public Builder setWebViewStatusBarColor(int webViewStatusBarColor) {
            this.webViewStatusBarColor = webViewStatusBarColor;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            this.navHidden = navHidden;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            this.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            this.checkboxHidden = checkboxHidden;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean logBtnToastHidden) {
            this.logBtnToastHidden = logBtnToastHidden;
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable uncheckedImgDrawable) {
            this.uncheckedImgDrawable = uncheckedImgDrawable;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable checkedImgDrawable) {
            this.checkedImgDrawable = checkedImgDrawable;
            return this;
        }

        public Builder setLogoImgPath(String logoImgPath) {
            this.logoImgPath = logoImgPath;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            this.logoOffsetY = logoOffsetY;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            this.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            this.numberSizeDp = numberSizeDp;
            return this;
        }

        public Builder setSloganText(String sloganText) {
            this.sloganText = sloganText;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            this.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            this.sloganTextSizeDp = sloganTextSizeDp;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            this.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            this.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
            this.logBtnMarginLeftAndRight = logBtnMarginLeftAndRight;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int logBtnTextSizeDp) {
            this.logBtnTextSizeDp = logBtnTextSizeDp;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            this.logBtnBackgroundDrawable = logBtnBackgroundDrawable;
            return this;
        }

        public Builder setLightColor(boolean lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public Builder setPageBackgroundPath(String pageBackgroundPath) {
            this.pageBackgroundPath = pageBackgroundPath;
            return this;
        }

        public Builder setAuthPageActIn(String actInEnterAnim, String actInExitAnim) {
            this.actInEnterAnim = actInEnterAnim;
            this.actInExitAnim = actInExitAnim;
            return this;
        }

        public Builder setAuthPageActOut(String actOutEnterAnim, String actOutExitAnim) {
            this.actOutEnterAnim = actOutEnterAnim;
            this.actOutExitAnim = actOutExitAnim;
            return this;
        }

        public Builder setProtocolShakePath(String protocolShakePath) {
            this.protocolShakePath = protocolShakePath;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
            this.vendorPrivacyPrefix = vendorPrivacyPrefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String vendorPrivacySuffix) {
            this.vendorPrivacySuffix = vendorPrivacySuffix;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            this.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setDialogBottom(boolean dialogBottom) {
            this.dialogBottom = dialogBottom;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}

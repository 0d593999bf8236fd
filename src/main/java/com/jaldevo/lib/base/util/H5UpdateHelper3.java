package com.jaldevo.lib.base.util;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * H5 package updates of the apps that fetch mini-app packages only when they are opened. The
 * check keeps the package list like H5UpdateHelper and marks each package whose listed version
 * is not the one unpacked (or that is not unpacked) with "&lt;name&gt;_needUpdate" = "true";
 * ContainerUtil downloads such a package when it is opened. Only the home package (ZQT_Home) is
 * downloaded by the check itself.
 */
public class H5UpdateHelper3 {

    private static final String ZQT_HOME = "ZQT_Home";

    /**
     * Same six callbacks as H5UpdateHelper's listener.
     */
    public interface OnH5DownloadListener extends H5UpdateHelper.OnH5DownloadListener {
    }

    /**
     * 检查更新
     */
    public static void checkH5Update(final OnH5DownloadListener listener) {
        H5UpdateHelper.fetchPackages(listener, new H5UpdateHelper.PackageListCallback() {
            @Override
            public void onPackages(JSONArray data) throws Exception {
                H5UpdateHelper.storePackages(data);
                for (int i = 0; i < data.length(); i++) {
                    String packageKey = data.getJSONObject(i).getString("packageKey");
                    String name = "main".equalsIgnoreCase(packageKey) ? ZQT_HOME : packageKey;
                    AppSPManager.saveValue(name + "_needUpdate", String.valueOf(needsUpdate(name)));
                }
                if ("true".equals(AppSPManager.getValue(String.class, ZQT_HOME + "_needUpdate"))) {
                    downloadMiniApplication(ZQT_HOME, listener);
                } else {
                    listener.onNoUpdate();
                }
            }

            @Override
            public void onFailure() {
                H5UpdateHelper.reportCheckFailure(listener);
            }
        });
    }

    /**
     * 下载小程序zip包 from its stored "_zipURL"; once unpacked its version is recorded and the
     * package no longer needs an update.
     * @param zipName zip包名
     */
    public static void downloadMiniApplication(final String zipName, OnH5DownloadListener listener) {
        final String version = AppSPManager.getValue(String.class, zipName + "_version");
        H5UpdateHelper.downloadPackage(zipName, listener, new Runnable() {
            @Override
            public void run() {
                AppSPManager.saveValue(zipName + "_lastVersion", version);
                AppSPManager.saveValue(zipName + "_needUpdate", "false");
            }
        });
    }

    private static boolean needsUpdate(String name) {
        String version = AppSPManager.getValue(String.class, name + "_version");
        String lastVersion = AppSPManager.getValue(String.class, name + "_lastVersion");
        return !TextUtils.equals(lastVersion, version) || !H5UpdateHelper.checkHasNativeIndex(name);
    }
}

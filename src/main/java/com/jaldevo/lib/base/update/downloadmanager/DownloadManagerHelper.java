/*
 * Hands construction and updateForNotification straight to the multi-channel helper of the same
 * name, which it creates once from the given Context; this class keeps no state of its own.
 */
package com.jaldevo.lib.base.update.downloadmanager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * 用系统 DownloadManager 下载安装包并在完成后安装；与多渠道版相同，交给
 * {@link com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper} 完成。
 */
public class DownloadManagerHelper {

    private final com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper helper;

    public DownloadManagerHelper(Context context) {
        helper = new com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper(context);
    }

    /**
     * Passes activity, url and filePath through unchanged, so all download and install behaviour
     * is the wrapped helper's.
     */
    public void updateForNotification(FragmentActivity activity, String url, String filePath) {
        helper.updateForNotification(activity, url, filePath);
    }
}

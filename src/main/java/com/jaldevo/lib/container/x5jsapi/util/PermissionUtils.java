/*
 * Decides, from the top activity, whether the current container page was loaded from a web
 * address.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;

/**
 * 权限流程的分支判断。
 */
public class PermissionUtils {

    /**
     * 是否为“在线实时”应用：当前 H5 容器页直接加载网络地址（http/https），而不是本地离线包。
     * 离线包页面须在参数 permissions 中自行列出所需权限。
     */
    public static boolean judgeIsOnline() {
        Activity top = ActivityUtils.getTopActivity();
        if (!(top instanceof ContainerActivity)) {
            return false;
        }
        String url = ((ContainerActivity) top).url;
        // The prefix test is case-sensitive, so any other scheme, or a null url, gives false.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

/*
 * Namespace object for "rongyun"; constructing it just keeps the given container activity in the
 * inherited field.
 */
package com.jaldevo.lib.container.jsapiDist;

import com.jaldevo.lib.base.basecontainer.ContainerActivity;

/**
 * "rongyun" 命名空间
 */
public class RongYunApi extends JsApi {
    // 项目中没有文件调用它的任何方法：只留 WebViewDistUtil.initPublicJsApis 用到的构造方法
    public RongYunApi(ContainerActivity activity) {
        this.activity = activity;
    }
}

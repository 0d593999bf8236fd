/*
 * Namespace object for "device.base.container"; it only records the container activity in the
 * field inherited from the shared base.
 */
package com.jaldevo.lib.container.jsapiDist;

import com.jaldevo.lib.base.basecontainer.ContainerActivity;

/**
 * "device.base.container" 命名空间
 */
public class DeviceBaseConJsApi extends JsApi {
    // 项目中没有文件调用它的任何方法：只留 WebViewDistUtil.initPublicJsApis 用到的构造方法
    public DeviceBaseConJsApi(ContainerActivity activity) {
        this.activity = activity;
    }
}

/*
 * Assembles a tracking event from a page URL and an event name. It prepares an OkHttp client
 * builder with the optional logging interceptor, fills the data part from the arguments, the
 * current user and the app package name, then wraps it with a fixed header and app code.
 */
package com.jaldevo.lib.base.event

import com.jaldevo.lib.base.framework.water.StorageHelper
import com.jaldevo.lib.base.service.CommonConstants
import com.jaldevo.lib.base.user.CurrentUser
import com.jaldevo.lib.base.util.HttpLoggerInterceptor
import okhttp3.OkHttpClient

class UploadEvent {
    companion object {
        fun uploadEvent(url: String, name: String) {
            val clientBuilder = OkHttpClient.Builder()
            val loggerInterceptor = HttpLoggerInterceptor.getHttpLoggerInterceptor()
            // The interceptor is added only when the helper returns one; otherwise the builder is
            // left without it.
            loggerInterceptor?.let { clientBuilder.addInterceptor(loggerInterceptor) }
            val event = Event()
            val eventBean = Event.EventBean()
            val headerBean = Event.EventBean.HeaderBean()
            headerBean.env = "PRO"
            val dataBean = Event.EventBean.DataBean()
            dataBean.type = name
            dataBean.index = url
            dataBean.labelId = CurrentUser.getCurrentUser().getUserDetails().getBaseId()
            dataBean.userid = CurrentUser.getCurrentUser().getUserDetails().getUserId()
            dataBean.device = "android"
            val packageName = StorageHelper.getDefaultCxt().packageName
            // A substring match decides this: "a.gov.b" gives "gov", and "a.b" gives "com".
            dataBean.client = if (packageName.contains("gov")) "gov" else "com"
            eventBean.appId = CommonConstants.APP_CODE
            eventBean.code = "app-track"
            eventBean.data = dataBean
            eventBean.header = headerBean
        }
    }
}

/*
 * Builds the same tracking event as UploadEvent, but reads the user IDs from CurrentUserDist and
 * the package name from AppDistSPManager's context. The data part is filled from the URL, event
 * name and device, then wrapped with a fixed "PRO" header, the app code and the "app-track" code.
 */
package com.jaldevo.lib.base.event

import com.jaldevo.lib.base.service.CommonConstants
import com.jaldevo.lib.base.user.CurrentUserDist
import com.jaldevo.lib.base.util.AppDistSPManager
import com.jaldevo.lib.base.util.HttpLoggerInterceptor
import okhttp3.OkHttpClient

class UploadEventDist {
    companion object {
        fun uploadEvent(url: String, name: String) {
            val clientBuilder = OkHttpClient.Builder()
            val loggerInterceptor = HttpLoggerInterceptor.getHttpLoggerInterceptor()
            loggerInterceptor?.let { clientBuilder.addInterceptor(loggerInterceptor) }
            val event = Event()
            val eventBean = Event.EventBean()
            val headerBean = Event.EventBean.HeaderBean()
            headerBean.env = "PRO"
            val dataBean = Event.EventBean.DataBean()
            dataBean.type = name
            dataBean.index = url
            // Each call reads the current user again, so the IDs belong to whoever is signed in
            // when the event is built.
            dataBean.labelId = CurrentUserDist.getCurrentUser().getUserDetails().getBaseId()
            dataBean.userid = CurrentUserDist.getCurrentUser().getUserDetails().getUserId()
            dataBean.device = "android"
            val packageName = AppDistSPManager.getDefaultCxt().packageName
            // "gov" anywhere in the package name selects "gov"; any other name selects "com".
            dataBean.client = if (packageName.contains("gov")) "gov" else "com"
            eventBean.appId = CommonConstants.APP_CODE
            eventBean.code = "app-track"
            eventBean.data = dataBean
            eventBean.header = headerBean
        }
    }
}

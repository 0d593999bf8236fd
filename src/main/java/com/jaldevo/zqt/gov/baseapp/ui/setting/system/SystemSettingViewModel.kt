/*
 * Sends a logout request for the current user and device token, and reports the outcome through a
 * single LiveData of Resource values. logout builds the request body, enqueues the Retrofit call
 * asynchronously and returns at once. The callback then posts auto-login, error or success to
 * mutableLiveData, which callers observe.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.system

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jaldevo.common.gov.db.push.CurrentPushParams
import com.jaldevo.common.gov.service.RetrofitUtils
import com.jaldevo.lib.base.service.CommonConstants
import com.jaldevo.lib.base.service.web.Resource
import com.jaldevo.lib.base.service.web.RetrofitCallBack
import com.jaldevo.lib.base.service.web.RspModel
import com.jaldevo.lib.base.user.CurrentUser
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService
import com.jaldevo.zqtparkcompany.ui.setting.system.bean.LogOutBody
import retrofit2.Response

class SystemSettingViewModel : ViewModel() {
    var mutableLiveData : MutableLiveData<Resource<String>> = MutableLiveData<Resource<String>>()
    fun logout() {
        val body = LogOutBody(
            CurrentUser.getCurrentUser().getUserDetails().getUserId(),
            CurrentPushParams.getCurrentPushParams().getDeviceToken(),
            CommonConstants.APP_CODE, 1
        )
        RetrofitUtils.getRetrofit().create(ApiService::class.java)
            .logout(body)
            .enqueue(object : RetrofitCallBack<RspModel<String>>() {

                // postValue is used because callbacks may arrive off the main thread; if several
                // values are posted in quick succession, observers see only the latest.
                override fun onAutoLogin() {
                    mutableLiveData.postValue(Resource.autoLogin())
                }

                override fun onFail(message: String) {
                    mutableLiveData.postValue(Resource.error(null,message))
                }

                override fun onSuc(response: Response<RspModel<String>>) {
                    // A missing response body produces success with null data rather than an
                    // error.
                    mutableLiveData.postValue(Resource.success(response.body()?.data))
                }
            })
    }
}

package com.jaldevo.lib.container.activity.gov.contactchoose;

import com.jaldevo.lib.base.service.web.RspModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * zyswzfd 通讯录（CommonConstants.BASE_URL）
 */
public interface ZYWebApi {

    /** 机构信息，含选人时展示的部门 */
    @GET("contact/gov/ins")
    Call<RspModel<InsData>> getInsId(@Query("insId") String insId);

    /** byPhone 为 true 时也按手机号匹配 */
    @GET("contact/gov/user/search")
    Call<RspModel<MemListData>> searchUser(@Query("userId") String userId, @Query("keyword") String content,
                                           @Query("page") String page, @Query("size") String size,
                                           @Query("byPhone") boolean byPhone);
}

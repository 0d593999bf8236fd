/*
 * Retrofit declarations of the gov contact endpoints; every one except getUsersByIds puts userId
 * in the query, and the member and search endpoints are paged.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 政务端通讯录（CommonConstants.BASE_URL）
 */
public interface WebApi {

    /** 部门的下级部门与本部门人员；根部门 id 为 "0" */
    @GET("contact/gov/org/dept")
    Call<RspModel<OrgModel>> getOrgDept(@Query("userId") String userId, @Query("deptId") String deptId);

    /**
     * Departments for the ids in the body, answered as one OrgModel level.
     */
    @POST("contact/gov/org/dept/ids")
    Call<RspModel<OrgModel>> getDeptByIds(@Query("userId") String userId, @Body List<String> deptIds);

    /**
     * Page and size are sent as strings; the answer wraps that page's people in MemListData.
     */
    @GET("contact/gov/org/member")
    Call<RspModel<MemListData>> getOrgMember(@Query("userId") String userId, @Query("deptId") String deptId,
                                             @Query("page") String page, @Query("size") String size);

    @POST("contact/gov/user/ids")
    Call<RspModel<List<MemberData>>> getUsersByIds(@Body List<String> userIds);

    /**
     * The search text goes out as the keyword parameter and is paged like getOrgMember.
     */
    @GET("contact/gov/user/search")
    Call<RspModel<MemListData>> searchUser(@Query("userId") String userId, @Query("keyword") String content,
                                           @Query("page") String page, @Query("size") String size);
}

/*
 * Retrofit declarations for the government contact directory: department trees, department lookups
 * by id, paged members, users by id and keyword search. Each method only builds a Call whose body
 * is wrapped in RspModel, and the caller runs it.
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
 * yxzfd 通讯录（CommonConstants.BASE_URL_OTHER），按登录标签 labelId 取数
 */
public interface YXGovWebApi {

    /** parentId 以下的整棵部门树 */
    @GET("contact/gov/org/tree")
    Call<RspModel<List<DeptData>>> getOrgDept(@Query("labelId") String labelId, @Query("parentId") int parentId);

    /**
     * Department ids go in the request body as a JSON list, and the request is keyed by userId
     * rather than labelId.
     */
    @POST("contact/gov/org/dept/ids")
    Call<RspModel<OrgModel>> getDeptByIds(@Query("userId") String userId, @Body List<String> deptIds);

    /**
     * Page and size are sent as query strings.
     */
    @GET("contact/gov/org/member")
    Call<RspModel<MemListData>> getOrgMember(@Query("labelId") String labelId, @Query("deptId") String deptId,
                                             @Query("page") String page, @Query("size") String size);

    @POST("contact/gov/user/ids")
    Call<RspModel<List<MemberData>>> getUsersByIds(@Body List<String> userIds);

    /** deptId "0"：全部部门内搜索 */
    @GET("contact/gov/user/search")
    Call<RspModel<MemListData>> searchUser(@Query("labelId") String labelId, @Query("deptId") String deptId,
                                           @Query("keyword") String content);
}

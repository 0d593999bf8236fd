/*
 * Retrofit declarations of the company contact endpoints, each answering with an RspModel around
 * the typed data.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 企业端通讯录（CommonConstants.BASE_URL），groupId 为企业 baseId
 */
public interface WebApi {

    /** 把消息 msgId 转发给各接收人 */
    @POST("contact/company/msg/forward")
    Call<RspModel<String>> forwordMsg(@Query("msgId") String msgId, @Body MsgBody[] msgs);

    /**
     * Searches the people of company groupId by name.
     */
    @GET("contact/company/user/search")
    Call<RspModel<List<MemberData>>> searchUser(@Query("groupId") String groupId, @Query("name") String name);

    /** 部门的下级部门；根部门 "0" 且有 targetName 时为该名称的部门；withUser 为 "true" 时带本部门人员 */
    @GET("contact/company/org/dept")
    Call<RspModel<OrgModel>> getOrgDept(@Query("groupId") String groupId, @Query("targetName") String targetName,
                                        @Query("deptId") String deptId, @Query("withUser") String flag);

    /**
     * People of one department, sent without any groupId.
     */
    @GET("contact/company/org/member")
    Call<RspModel<List<MemberData>>> getOrgMember(@Query("deptId") String deptId);

    /**
     * Records for the given user ids, sent as the JSON request body.
     */
    @POST("contact/company/user/ids")
    Call<RspModel<List<MemberData>>> getUsersByIds(@Body List<String> userIds);

    /**
     * Departments for the given ids, in the same OrgModel shape as getOrgDept; userId goes in the
     * query and the ids go in the body.
     */
    @POST("contact/company/org/dept/ids")
    Call<RspModel<OrgModel>> getDeptByIds(@Query("userId") String userId, @Body List<String> deptIds);
}

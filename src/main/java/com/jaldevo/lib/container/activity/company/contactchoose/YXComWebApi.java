/*
 * Retrofit declarations of the yxqyd company contact endpoints; getOrgDept here has no withUser
 * flag, so people come from the member endpoints.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * yxqyd 通讯录（CommonConstants.BASE_URL_OTHER）：部门接口不带人员，人员另取
 */
public interface YXComWebApi {

    /**
     * Same path as getOrgMember, with the company groupId added to the query.
     */
    @GET("contact/company/org/member")
    Call<RspModel<List<MemberData>>> getPeopleListByDept(@Query("deptId") String deptId, @Query("groupId") String groupId);

    @GET("contact/company/user/search")
    Call<RspModel<List<MemberData>>> searchUser(@Query("groupId") String groupId, @Query("name") String name);

    @GET("contact/company/org/dept")
    Call<RspModel<OrgModel>> getOrgDept(@Query("groupId") String groupId, @Query("targetName") String targetName,
                                        @Query("deptId") String deptId);

    @GET("contact/company/org/member")
    Call<RspModel<List<MemberData>>> getOrgMember(@Query("deptId") String deptId);
}

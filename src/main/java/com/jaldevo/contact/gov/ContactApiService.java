package com.jaldevo.contact.gov;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.company.addlink.data.AddLinkBody;
import com.jaldevo.contact.gov.company.addlink.data.LinkManData;
import com.jaldevo.contact.gov.company.addlink.data.UpdateLinkBody;
import com.jaldevo.contact.gov.company.addlink.selectlink.LinkTypeData;
import com.jaldevo.contact.gov.company.data.CompanyList;
import com.jaldevo.contact.gov.company.data.LinkManList;
import com.jaldevo.contact.gov.cosquare.data.CompanyData;
import com.jaldevo.contact.gov.data.MemberListData;
import com.jaldevo.contact.gov.orgstructure.data.OrgListData;
import com.jaldevo.contact.gov.outercontact.data.OuterMemberListData;
import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The contacts module's server calls. The "tng-boot/" paths are sent through
 * RetrofitUtils.getRetrofit4(), the "v3/" ones through RetrofitUtils.getRetrofit().
 */
public interface ContactApiService {

    /** One level of the org tree ("0": the root). */
    @GET("tng-boot/addressbook/org/dept")
    Call<RspModel<OrgListData>> getOrgDept(@Query("userId") String userId, @Query("orgId") String orgId);

    @GET("tng-boot/addressbook/org/member")
    Call<RspModel<MemberListData>> getOrgMember(@Query("deptId") String deptId, @Query("page") String page,
                                                @Query("size") String size);

    /** Org members whose name or phone holds the keyword. */
    @GET("tng-boot/addressbook/user/search")
    Call<RspModel<MemberListData>> searchUser(@Query("userId") String userId, @Query("keyword") String keyword,
                                              @Query("page") String page, @Query("size") String size);

    /** One org member by user id. */
    @GET("tng-boot/addressbook/user/detail")
    Call<RspModel<MembersData>> getMember(@Query("userId") String userId);

    /** Outer contacts whose name, unit or phone holds the keyword. */
    @GET("v3/addressbook/outer/search")
    Call<RspModel<OuterMemberListData>> searchOuterUser(@Query("userId") String userId, @Query("keyword") String keyword,
                                                        @Query("page") String page, @Query("size") String size);

    /** The companies the user keeps linkmen of, optionally of one linkman category. */
    @GET("v3/addressbook/company/list")
    Call<RspModel<CompanyList>> companyList(@Query("userId") String userId, @Query("linkId") String linkId,
                                            @Query("page") String page, @Query("size") String size);

    /** The linkmen of one company (linkId: the company's id). */
    @GET("v3/addressbook/company/linkman")
    Call<RspModel<LinkManList>> linkManAll(@Query("userId") String userId, @Query("linkId") String linkId,
                                           @Query("page") String page, @Query("size") String size);

    @GET("v3/addressbook/linktype")
    Call<RspModel<List<LinkTypeData>>> linkType(@Query("baseid") String baseid);

    @POST("v3/addressbook/linkman/add")
    Call<RspModel<LinkManData>> addLink(@HeaderMap Map<String, String> headers, @Query("userBaseId") String userBaseId,
                                        @Query("categoryId") String categoryId, @Query("baseId") String baseId,
                                        @Body AddLinkBody body);

    @POST("v3/addressbook/linkman/update")
    Call<RspModel<LinkManData>> updateLink(@HeaderMap Map<String, String> headers, @Query("userId") String userId,
                                           @Body UpdateLinkBody body);

    @POST("v3/addressbook/linkman/delete")
    Call<RspModel> deleteLink(@Query("orgId") String orgId, @Query("linkId") String linkId);

    /** The company square: companies whose name holds the keyword (all for an empty one). */
    @GET("v3/addressbook/company/square")
    Call<RspModel<List<CompanyData>>> companySquare(@Query("keyword") String keyword, @Query("page") String page,
                                                    @Query("size") String size);
}

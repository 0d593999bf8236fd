package com.jaldevo.zqt.gov.baseapp.webservice;

import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppFatherData;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.CompanyAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.SinglePageData;
import com.jaldevo.zqt.gov.baseapp.ui.app.editor.EditBody;
import com.jaldevo.zqt.gov.baseapp.ui.appcenter.BannerBeanList;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppBody;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.IconData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.RecNewsListData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskListData;
import com.jaldevo.zqt.gov.baseapp.ui.login.LoginBody;
import com.jaldevo.zqt.gov.baseapp.ui.login.SmsCodeBody;
import com.jaldevo.zqt.gov.baseapp.ui.login.callback.ChangePwdBody;
import com.jaldevo.zqt.gov.baseapp.ui.main.CallEnumData;
import com.jaldevo.zqt.gov.baseapp.ui.main.GetMessageListData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.PortraitBody;
import com.jaldevo.zqt.gov.baseapp.ui.setting.UserInfoData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.CategoryData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.data.FavoriteListData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusListData;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty.DutyBody;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email.EmailBody;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.nickname.NickNameBody;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.pwd.UpdatePwdBody;
import com.jaldevo.zqt.gov.baseapp.ui.splash.AutoLoginData;
import com.jaldevo.zqtparkcompany.ui.setting.system.bean.LogOutBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("v3/gov/user/mark3")
    Call<RspModel<FavoriteListData>> markList(@Query("userId") String userId,
                                              @Query("category") String category,
                                              @Query("pageNum") String pageNum,
                                              @Query("pageSize") String pageSize
    );

    @GET("v3/gov/user/followCategory")
    Call<RspModel<List<CategoryData>>> followCategory(@Query("userId") String userId);


    /**
     * Retrofit URL-encodes msgTypeId and puts it in place of {msgtype} before appending the query
     * parameters.
     */
    @GET("v3_1/msgcenter/query/inbox/{msgtype}")
    Call<RspModel<GetMessageListData>> getMessageId(
            @Path("msgtype") String msgTypeId,
            @Query("toUserid") String toUserId,
            @Query("toUsertype") String toUserType,
            @Query("outboxid") String outboxid
    );

    @GET("v3/gov/user/markCategory3")
    Call<RspModel<List<CategoryData>>> markCategory(@Query("userId") String userId);

    /**
     * The int page values are converted to text as query parameters, so pageNo 1 and pageSize 10
     * become "pageNo=1&pageSize=10".
     */
    @GET("biz/gov/bizGovHomeModule/list")
    Call<RspModel<BannerBeanList>> getBannerImages(@Query("type") int type,
                                                   @Query("terminal") String terminal,
                                                   @Query("pageNo") int pageNo,
                                                   @Query("pageSize") int pageSize
                                                   );

    @GET("v3/gov/user/mark3")
    Call<RspModel<FocusListData>> followList(@Query("userId") String userId,
                                             @Query("category") String category,
                                             @Query("pageNum") String pageNum,
                                             @Query("pageSize") String pageSize
    );


    /**
     * Sends a DELETE to "mark2" with the id in the query string. deleteFollow below targets the
     * same path and parameters.
     */
    @HTTP(method = "DELETE",path = "v3/gov/user/mark2", hasBody = true)
    Call<RspModel> deleteMark(@HeaderMap Map<String, String> headers, @Query("id") String id);


    @HTTP(method = "DELETE",path = "v3/gov/user/mark2", hasBody = true)
    Call<RspModel> deleteFollow(@HeaderMap Map<String, String> headers, @Query("id") String id);

    @GET("v3_1/msgcenter/report/msgtype/{msgtype}")
    Call<RspModel<PushListData>> pushList(
            @Path("msgtype") String msgtype,
            @Query("toUserid") String toUserid,
            @Query("toUsertype") String toUsertype,
            @Query("toDeptid") String toDeptid,
            @Query("toOrgid") String toOrgid,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize
    );

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's own path instead of
     * replacing that path.
     */
    @POST("tng-boot/biz/gov/v3_1/gov/app/customer/list")
    Call<RspModel<List<HomeAppData>>> customerList(@HeaderMap Map<String, String> headers, @Body HomeAppBody body);

    @POST("tng-boot/biz/gov/v3_1/gov/app/init/{keyName}")
    Call<RspModel<AppFatherData>> allAppList(@HeaderMap Map<String, String> headers,
                                             @Path("keyName") String keyName,
                                             @Body CompanyAppBody companyAppBody
    );

    @POST("tng-boot/biz/gov/v3_1/gov/app/list")
    Call<RspModel<SinglePageData>> searchApp(@HeaderMap Map<String, String> headers, @Body HomeAppBody searchAppBody);

    /**
     * Uses PUT rather than POST; the edited app list travels in the JSON body.
     */
    @PUT("tng-boot/biz/gov/v3_1/gov/app/customer/edit")
    Call<RspModel> editApp(@HeaderMap Map<String, String> headers, @Body EditBody editBody);

    /**
     * Four methods post to this same profile path with userId in the query. Each sends a different
     * body type, so each one carries only the fields of its own update: portrait, nickname, duty
     * or email.
     */
    @POST("tng-boot/biz/gov/v3/gov/user/profile")
    Call<RspModel<UserInfoData>> profile(@HeaderMap Map<String, String> headers,
                                                   @Query("userId") String userId,
                                                   @Body PortraitBody userHeadParam);


    @POST("tng-boot/biz/gov/v3/gov/user/profile")
    Call<RspModel<UserInfoData>> profileNickName(@HeaderMap Map<String, String> headers,
                                  @Query("userId") String userId,
                                  @Body NickNameBody nickNameParam);

    @POST("tng-boot/biz/gov/v3/gov/user/profile")
    Call<RspModel<UserInfoData>> profileDuty(@HeaderMap Map<String, String> headers,
                                                    @Query("userId") String userId,
                                                    @Body DutyBody dutyParam);

    /**
     * Changes the password for a logged-in user, identified by userId. The forgotten-password path
     * further down takes no userId.
     */
    @POST("tng-boot/biz/gov/v3/gov/user/changepassword")
    Call<RspModel> changepasswordHasLogin(@HeaderMap Map<String, String> headers,
                                 @Query("userId") String userId,
                                 @Body UpdatePwdBody updatePwdParam);

    @POST("tng-boot/biz/gov/v3/gov/user/profile")
    Call<RspModel<UserInfoData>> profileEmail(@HeaderMap Map<String, String> headers,
                                     @Query("userId") String userId,
                                     @Body EmailBody emailParam);


    /**
     * The caller passes a full URL, which Retrofit uses in place of the base URL and any relative
     * path.
     */
    @GET
    Call<RspModel<List<CallEnumData>>> findChildByCodeAndTypeId(@Url String url);

    /**
     * A GET on the same path that the profile update methods post to; it reads the profile instead
     * of changing it.
     */
    @GET("tng-boot/biz/gov/v3/gov/user/profile")
    Call<RspModel<UserInfoData>> userProfile(@Query("userId") String userId);

    @POST("tng-boot/md/emsg/sms/send")
    Call<RspModel> getLoginCode(@HeaderMap Map<String, String> headers, @Body SmsCodeBody loginParam);

    @POST("tng-boot/biz/gov/v3/gov/user/forgetpassword/changepassword")
    Call<RspModel> changepassword(@HeaderMap Map<String, String> headers, @Body ChangePwdBody changePwdParam);

    /**
     * The silent login in SplashPresenter calls this method. The configured converter serializes
     * the LoginBody, and the reply's data becomes a UserDetails.
     */
    @POST("tng-boot/md/eorg/user/verifyUserApp")
    Call<RspModel<UserDetails>> verifyUserApp(@HeaderMap Map<String, String> headers, @Body LoginBody loginParam);

    /**
     * Sends both values as query parameters in a GET; there is no header map and no body.
     */
    @GET("tng-boot/biz/gov/v3/gov/user/forgetpassword/createcheckcode")
    Call<RspModel> createCheckCode(@Query("phone") String phone, @Query("signName") String signName);

    /**
     * The query parameters for pageNum and pageSize are appended to whatever URL the caller
     * supplies.
     */
    @GET
    Call<RspModel<RecNewsListData>> getTabList(@Url String url, @Query("pageNum") String pageNum, @Query("pageSize") String pageSize);

    /**
     * Sends the token as a query parameter and parses the reply straight into AutoLoginData, with
     * no RspModel wrapper.
     */
    @GET("oauth/check_token")
    Call<AutoLoginData> autoLogin(@Query("token") String token);


    /**
     * The token goes in a single header named "token" instead of a header map. getTodo and getDone
     * below take the same parameters and differ only in their path.
     */
    @GET("todoCount")
    Call<IconData> getTodoIcon(@Header("token") String token,
                               @Query("uid") String uid,
                               @Query("uname") String uname,
                               @Query("realname") String realname,
                               @Query("clientVersion") String clientVersion,
                               @Query("clientType") String clientType);


    @GET("todoList")
    Call<TaskListData> getTodo(@Header("token")  String token,
                                                 @Query("uid") String uid,
                                                 @Query("uname") String uname,
                                                 @Query("realname") String realname,
                                                 @Query("name") String name,
                                                 @Query("pageNo") String pageNo,
                                                 @Query("pageSize") String pageSize,
                                                 @Query("clientVersion") String clientVersion,
                                                 @Query("clientType") String clientType);

    @GET("doneList")
    Call<TaskListData> getDone(@Header("token")  String token,
                                                 @Query("uid") String uid,
                                                 @Query("uname") String uname,
                                                 @Query("realname") String realname,
                                                 @Query("name") String name,
                                                 @Query("pageNo") String pageNo,
                                                 @Query("pageSize") String pageSize,
                                                 @Query("clientVersion") String clientVersion,
                                                 @Query("clientType") String clientType);

    /**
     * Posts the LogOutBody as the whole request; there is no header map, so only default headers
     * are sent.
     */
    @POST("v3_1/msgcenter/push/logout/android")
    Call<RspModel<String>> logout(@Body LogOutBody logOutBody);
}

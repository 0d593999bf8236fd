package com.jaldevo.chat.gov;

import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.lib.base.service.web.RspModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Message centre endpoints of the chat module, on RetrofitUtils.getRetrofit().
 */
public interface ChatApiService {

    /**
     * One page of the notices of a message type sent to a user (toUsertype "1") or unit.
     */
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
}

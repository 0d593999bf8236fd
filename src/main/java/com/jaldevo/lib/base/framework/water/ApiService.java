/*
 * Retrofit interface for the watermark template endpoints: listing templates by project and type
 * flag, fetching one by path id, and adding, editing or deleting one, with every reply wrapped in
 * RspModel. The relative paths resolve against the base URL of the Retrofit instance that builds
 * it.
 */
package com.jaldevo.lib.base.framework.water;

import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.service.web.RspModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 水印模版获取删除
 */

public interface ApiService {

    @GET("is/watermark/tpl/list")
    Call<RspModel<List<WaterList>>> waterList(@Query("projectId") String projectId, @Query("typeFlag") int typeFlag);
    @GET("is/watermark/tpl/detail/{id}")
    Call<RspModel<WaterList>> waterDetail(@Path("id") String id);

    @POST("is/watermark/tpl/add")
    Call<RspModel> addWaterPlate(@Body WaterList waterList);

    @POST("is/watermark/tpl/edit")
    Call<RspModel> updateWaterPlate(@Body WaterList waterList);

    /**
     * The id travels as a query parameter, so this POST has no request body.
     */
    @POST("is/watermark/tpl/delete")
    Call<RspModel> delWaterPlate(@Query("id") String id);
}

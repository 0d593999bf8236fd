package com.jaldevo.lib.container;

import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.container.activity.bean.CardData;
import com.jaldevo.lib.container.activity.bean.PostCardBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Container web services.
 */
public interface ApiService {

    /**
     * Card recognition: posts a photo (base64 JPEG) and gets back the fields read from it.
     */
    @POST("v3/ocr/card")
    Call<RspModel<CardData>> postCard(@HeaderMap Map<String, String> headers, @Body PostCardBody body);
}

/*
 * Drives RetrofitCallBack through a Retrofit client that an anonymous RetrofitUtil builds against
 * a local MockWebServer, and checks which of its three callbacks fires for each canned response.
 * Every case goes through call(), which enqueues one response, issues one request on either the
 * item or the focus path, and waits until a callback has written outcome. The prefix of that
 * string ("suc:", "fail:" or "autoLogin") tells the assertions which branch ran, and the rest
 * carries the data or message that branch received.
 */
package com.jaldevo.lib.base.service.web;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;

import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.RetrofitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The answers RspCheckInterceptor and RetrofitCallBack tell apart, through a Retrofit client of
 * RetrofitUtil against a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitCallBackTest {

    /**
     * Two endpoints let the same body be sent on an ordinary path and on the focus path, where
     * status 700 is handled differently.
     */
    interface Api {
        @GET("v3/item")
        Call<RspModel<String>> item();

        @GET("v2/com/new_audit/com_add/search/focus")
        Call<RspModel<String>> focus();
    }

    private final MockWebServer server = new MockWebServer();
    private String outcome;

    @Before
    public void setUp() throws Exception {
        server.start();
        // BASE_URL is static and must be set before call() builds the client, so every request
        // made from it reaches this test's server and port.
        CommonConstants.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String call(boolean focus, int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        // A new client is built on each call, so it picks up the BASE_URL set for the current
        // server.
        Api api = new RetrofitUtil<TokenIntercepter>() {
            @Override
            public TokenIntercepter getIntercept() {
                return new TokenIntercepter();
            }
        }.getRetrofits().create(Api.class);
        // Reset so the await below waits for this request's callback and not a value left by an
        // earlier call in the same test.
        outcome = null;
        (focus ? api.focus() : api.item()).enqueue(new RetrofitCallBack<RspModel<String>>() {
            @Override
            public void onSuc(Response<RspModel<String>> response) {
                outcome = "suc:" + response.body().getData();
            }

            @Override
            public void onFail(String msg) {
                outcome = "fail:" + msg;
            }

            @Override
            public void onAutoLogin() {
                outcome = "autoLogin";
            }
        });
        // The callbacks run asynchronously, so await polls until one of them has written outcome.
        await("the callback", () -> outcome != null);
        return outcome;
    }

    @Test
    public void status200IsSuccess() {
        assertEquals("suc:hello", call(false, 200, "{\"status\":200,\"msg\":\"ok\",\"data\":\"hello\"}"));
        // With no data field the body still counts as success; getData() yields null, which string
        // concatenation renders as "null".
        assertEquals("suc:null", call(false, 200, "{\"status\":200,\"msg\":\"ok\"}"));
        // a success status with nothing in it still ends the call
        assertEquals("fail:请求失败", call(false, 200, "{\"status\":200}"));
    }

    @Test
    public void otherStatusFailsWithItsMessage() {
        // The HTTP code is 200, so the failure comes from the body's status field, and the message
        // passed to onFail is the body's msg.
        assertEquals("fail:无权限", call(false, 200, "{\"status\":500,\"msg\":\"无权限\"}"));
    }

    @Test
    public void status700OnlyPassesOnTheFocusPath() {
        String body = "{\"status\":700,\"msg\":\"已关注\",\"data\":\"x\"}";
        // The same status 700 body succeeds on the focus path but fails with its msg on the item
        // path.
        assertEquals("suc:x", call(true, 200, body));
        assertEquals("fail:已关注", call(false, 200, body));
    }

    @Test
    public void invalidTokenAsksForAutoLogin() {
        // A 401 whose error is invalid_token goes to onAutoLogin instead of onFail.
        assertEquals("autoLogin", call(false, 401, "{\"error\":\"invalid_token\",\"error_description\":\"expired\"}"));
    }

    @Test
    public void otherHttpErrorFailsWithTheError() {
        // For any other HTTP error the failure message is the body's error field, since this body
        // has no msg.
        assertEquals("fail:server_error", call(false, 500, "{\"error\":\"server_error\"}"));
    }
}

/*
 * Stand-in endpoints for the H5 container's JS APIs (lib/container/jsapiDist): the identity-code
 * exchange of device.base (code/encode), its JS-bridge config (jsUrl), and service.share's
 * favourite (mark3) and inbox message delete. Users, inbox messages and the bridge config come
 * from the seed jsapi.json; favourites and deletions are kept per server.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class JsApiRoutes implements BackendServer.Routes {
    /** GET ?clientId= with "Authorization: Bearer TOKEN": a code naming the user for that client. */
    public static final String CODE_ENC = "/v3/user/code/enc";
    /** GET ?clientId=&code=: the userId inside a code made for that client. */
    public static final String CODE_DEC = "/v3/user/code/dec";
    /** GET with X-Access-Token: the JS-bridge config (CommonConstants.SPZF_JSBRIDGE_URL). */
    public static final String JSBRIDGE_CONFIG = "/v3_1/msgpoly/open/sys/config";
    /** POST ?userId=&category= with the article as JSON: adds a favourite. */
    public static final String MARK3 = "/v3/gov/user/mark3";
    /** DELETE /v3_1/msgcenter/delete/inbox/MSGID: deletes one of the user's inbox messages. */
    public static final String INBOX_DELETE = "/v3_1/msgcenter/delete/inbox/";

    private final JsonObject seed;
    /** Per server: favourites ("userId/category/articleId") and deleted message ids. */
    private final Map<BackendServer, Set<String>> marks = new WeakHashMap<>();
    private final Map<BackendServer, Set<String>> deleted = new WeakHashMap<>();

    public JsApiRoutes() {
        try {
            seed = JsonParser.parseString(BackendServer.resource("jsapi.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        String method = exchange.getRequestMethod();
        if (path.equals(CODE_ENC) && method.equals("GET")) {
            String userId = userOf(bearer(exchange));
            String clientId = query.get("clientId");
            if (userId == null) {
                fail(exchange, 401, "登录已失效，请重新登录");
            } else if (clientId == null || clientId.isEmpty()) {
                fail(exchange, 400, "缺少参数clientId");
            } else {
                ok(exchange, "获取成功", Base64.getUrlEncoder().withoutPadding()
                        .encodeToString((clientId + ":" + userId).getBytes(StandardCharsets.UTF_8)));
            }
        } else if (path.equals(CODE_DEC) && method.equals("GET")) {
            String userId = decode(query.get("clientId"), query.get("code"));
            if (userOf(bearer(exchange)) == null) {
                fail(exchange, 401, "登录已失效，请重新登录");
            } else if (userId == null) {
                fail(exchange, 400, "编码无效");
            } else {
                ok(exchange, "获取成功", userId);
            }
        } else if (path.equals(JSBRIDGE_CONFIG) && method.equals("GET")) {
            if (userOf(exchange.getRequestHeaders().getFirst("X-Access-Token")) == null) {
                fail(exchange, 401, "登录已失效，请重新登录");
            } else {
                BackendServer.json(exchange, seed.getAsJsonObject("jsbridge"));
            }
        } else if (path.equals(MARK3) && method.equals("POST")) {
            mark(server, exchange, query);
        } else if (path.startsWith(INBOX_DELETE) && method.equals("DELETE")) {
            deleteMessage(server, exchange, path.substring(INBOX_DELETE.length()));
        } else {
            return false;
        }
        return true;
    }

    private void mark(BackendServer server, HttpExchange exchange, Map<String, String> query) throws IOException {
        String userId = userOf(bearer(exchange));
        if (userId == null || !userId.equals(query.get("userId"))) {
            fail(exchange, 401, "登录已失效，请重新登录");
            return;
        }
        JsonObject article;
        try {
            article = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            fail(exchange, 400, "请求格式错误");
            return;
        }
        String category = query.get("category");
        if (category == null || text(article, "articleId").isEmpty() || text(article, "title").isEmpty()
                || text(article, "detailUrl").isEmpty()) {
            fail(exchange, 400, "缺少收藏内容");
            return;
        }
        Set<String> own = state(marks, server);
        boolean added;
        synchronized (own) {
            added = own.add(userId + "/" + category + "/" + text(article, "articleId"));
        }
        article.addProperty("category", category);
        JsonObject answer = answer(200, added ? "收藏成功" : "已收藏过");
        answer.add("data", article);
        BackendServer.json(exchange, answer);
    }

    private void deleteMessage(BackendServer server, HttpExchange exchange, String msgId) throws IOException {
        String userId = userOf(bearer(exchange));
        if (userId == null) {
            fail(exchange, 401, "登录已失效，请重新登录");
            return;
        }
        boolean own = false;
        for (JsonElement e : seed.getAsJsonArray("inbox")) {
            JsonObject msg = e.getAsJsonObject();
            own |= msg.get("msgId").getAsString().equals(msgId) && msg.get("userId").getAsString().equals(userId);
        }
        Set<String> gone = state(deleted, server);
        boolean done;
        synchronized (gone) {
            done = own && gone.add(msgId);
        }
        JsonObject answer = answer(200, done ? "删除成功" : "消息不存在");
        answer.addProperty("data", done);
        BackendServer.json(exchange, answer);
    }

    /** The userId inside a code when it was made for this client, else null. */
    private String decode(String clientId, String code) {
        if (clientId == null || code == null) {
            return null;
        }
        try {
            String text = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8);
            int colon = text.indexOf(':');
            return colon > 0 && text.substring(0, colon).equals(clientId) ? text.substring(colon + 1) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /** The seed user holding this token, else null. */
    private String userOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonArray users = seed.getAsJsonArray("users");
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("token").getAsString().equals(token)) {
                return user.get("userId").getAsString();
            }
        }
        return null;
    }

    private static Set<String> state(Map<BackendServer, Set<String>> all, BackendServer server) {
        synchronized (all) {
            return all.computeIfAbsent(server, s -> new HashSet<>());
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject answer(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void ok(HttpExchange exchange, String msg, String data) throws IOException {
        JsonObject answer = answer(200, msg);
        answer.addProperty("data", data);
        BackendServer.json(exchange, answer);
    }

    private static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        BackendServer.send(exchange, code, "application/json",
                answer(code, msg).toString().getBytes(StandardCharsets.UTF_8));
    }
}

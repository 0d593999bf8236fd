/*
 * Stand-in for the me tab's endpoints (zqt ApiService): the profile read and its edits, the
 * favourite and follow categories, the marks list (paged) and its delete, and the push logout.
 * Seeded from setting.json; edits and deletes change this server's own copy, so each
 * started server begins from the seed. Like the gateway, every call needs the X-Access-Token a
 * sign-in gives: without one the answer is 401 "invalid_token" (the app's expired-session path).
 * Other answers are {status, msg, data}; a bad argument gets status 400 and a message.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SettingRoutes implements BackendServer.Routes {

    public static final String PROFILE = "/tng-boot/biz/gov/v3/gov/user/profile";
    public static final String MARK_CATEGORY = "/v3/gov/user/markCategory3";
    public static final String FOLLOW_CATEGORY = "/v3/gov/user/followCategory";
    public static final String MARK_LIST = "/v3/gov/user/mark3";
    public static final String MARK_DELETE = "/v3/gov/user/mark2";
    public static final String PUSH_LOGOUT = "/v3_1/msgcenter/push/logout/android";

    private static final Pattern EMAIL = Pattern.compile("^[0-9A-Za-z][.\\-_0-9A-Za-z]*@[0-9A-Za-z]+(?:-[0-9A-Za-z]+)*(?:\\.[0-9A-Za-z]+(?:-[0-9A-Za-z]+)*)+$");

    private BackendServer owner;
    private JsonObject seed;
    private JsonObject profiles;
    /** Marks of every user: {id, baseId, name, category}, in seed order. */
    private List<JsonObject> marks;

    @Override
    public synchronized boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        if (!path.equals(PROFILE) && !path.startsWith("/v3/gov/user/") && !path.equals(PUSH_LOGOUT)) {
            return false;
        }
        if (owner != server) {
            reset(server);
        }
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        if (token == null || token.isEmpty()) {
            BackendServer.send(exchange, 401, "application/json",
                    "{\"error\":\"invalid_token\",\"error_description\":\"登录已过期\"}".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String userId = query.getOrDefault("userId", "");
        String method = exchange.getRequestMethod();
        switch (path) {
            case PROFILE: {
                JsonObject profile = profiles.getAsJsonObject(userId);
                if (profile == null) {
                    AppRoutes.answer(exchange, 400, "用户不存在", null);
                } else if (method.equals("POST")) {
                    edit(exchange, profile);
                } else {
                    AppRoutes.answer(exchange, 200, "成功", profile);
                }
                return true;
            }
            case MARK_CATEGORY:
            case FOLLOW_CATEGORY:
                AppRoutes.answer(exchange, 200, "成功", seed.get(path.equals(MARK_CATEGORY) ? "favouriteCategories" : "followCategories"));
                return true;
            case MARK_LIST:
                page(exchange, query);
                return true;
            case MARK_DELETE: {
                boolean removed = marks.removeIf(mark -> mark.get("id").getAsString().equals(query.get("id")));
                AppRoutes.answer(exchange, removed ? 200 : 400, removed ? "删除成功" : "记录不存在", null);
                return true;
            }
            case PUSH_LOGOUT: {
                JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
                if (!body.has("userid") || body.get("userid").getAsString().isEmpty()) {
                    AppRoutes.answer(exchange, 400, "缺少参数 userid", null);
                } else {
                    AppRoutes.answer(exchange, 200, "成功", new JsonPrimitive("ok"));
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void reset(BackendServer server) throws IOException {
        owner = server;
        seed = JsonParser.parseString(BackendServer.resource("setting.json")).getAsJsonObject();
        profiles = seed.getAsJsonObject("profiles");
        marks = new ArrayList<>();
        for (Map.Entry<String, JsonElement> category : seed.getAsJsonObject("marks").entrySet()) {
            for (JsonElement name : category.getValue().getAsJsonArray()) {
                JsonObject mark = new JsonObject();
                mark.addProperty("id", "m" + (marks.size() + 1));
                mark.addProperty("baseId", "b" + (marks.size() + 1));
                mark.addProperty("name", name.getAsString());
                mark.addProperty("category", category.getKey());
                marks.add(mark);
            }
        }
    }

    /** Puts the posted fields (nickName, unit, job, email) into the profile; a bad e-mail is refused. */
    private static void edit(HttpExchange exchange, JsonObject profile) throws IOException {
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        if (body.has("email") && !EMAIL.matcher(body.get("email").getAsString()).matches()) {
            AppRoutes.answer(exchange, 400, "邮箱格式不正确", null);
            return;
        }
        for (String field : new String[]{"nickName", "unit", "job", "email"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                profile.add(field, body.get(field));
            }
        }
        AppRoutes.answer(exchange, 200, "修改成功", profile);
    }

    /** {recordCount, curPage, pageCount, itemList} of one category, pages counted from 1. */
    private void page(HttpExchange exchange, Map<String, String> query) throws IOException {
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(query.getOrDefault("pageNum", "1"));
            pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        } catch (NumberFormatException e) {
            AppRoutes.answer(exchange, 400, "分页参数错误", null);
            return;
        }
        if (pageNum < 1 || pageSize < 1) {
            AppRoutes.answer(exchange, 400, "分页参数错误", null);
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mark : marks) {
            if (mark.get("category").getAsString().equals(query.get("category"))) {
                found.add(mark);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
            items.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("recordCount", found.size());
        data.addProperty("curPage", pageNum);
        data.addProperty("pageCount", (found.size() + pageSize - 1) / pageSize);
        data.add("itemList", items);
        AppRoutes.answer(exchange, 200, "成功", data);
    }
}

/*
 * Stand-in for the apps endpoints (zqt ApiService) and the task service at JB_TASK_URL (served
 * here under /jb-task/): the app catalogue by menu, my apps and their edit, and the paged to-do
 * and done lists (the app search and the notices are MainRoutes'). Seeded from apps.json; my-apps
 * edits change this server's own copy (per user id), so each started server begins from the seed.
 * Like the gateway, every call needs the token a sign-in gives (X-Access-Token; the task service
 * takes it as "token"): without one the answer is 401 "invalid_token".
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRoutes implements BackendServer.Routes {

    public static final String CATALOGUE = "/tng-boot/biz/gov/v3_1/gov/app/init/";
    public static final String MINE = "/tng-boot/biz/gov/v3_1/gov/app/customer/list";
    public static final String EDIT = "/tng-boot/biz/gov/v3_1/gov/app/customer/edit";
    /** JB_TASK_URL on this server; todoList and doneList under it. */
    public static final String TASKS = "/jb-task/";

    private BackendServer owner;
    private JsonObject seed;
    private Map<String, JsonObject> apps;
    /** My apps (relIds) of each user who has saved them. */
    private Map<String, List<String>> mine;

    @Override
    public synchronized boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        boolean tasks = path.equals(TASKS + "todoList") || path.equals(TASKS + "doneList");
        if (!path.startsWith(CATALOGUE) && !path.equals(MINE) && !path.equals(EDIT) && !tasks) {
            return false;
        }
        if (owner != server) {
            owner = server;
            seed = JsonParser.parseString(BackendServer.resource("apps.json")).getAsJsonObject();
            apps = new HashMap<>();
            for (JsonElement e : seed.getAsJsonArray("apps")) {
                apps.put(e.getAsJsonObject().get("relId").getAsString(), e.getAsJsonObject());
            }
            mine = new HashMap<>();
        }
        String token = exchange.getRequestHeaders().getFirst(tasks ? "token" : "X-Access-Token");
        if (token == null || token.isEmpty()) {
            BackendServer.send(exchange, 401, "application/json",
                    "{\"error\":\"invalid_token\",\"error_description\":\"登录已过期\"}".getBytes(StandardCharsets.UTF_8));
        } else if (tasks) {
            tasks(exchange, path.endsWith("todoList") ? "todo" : "done", query);
        } else {
            JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
            String userId = body.has("userId") ? body.get("userId").getAsString() : "";
            if (path.equals(EDIT)) {
                edit(exchange, userId, body.getAsJsonArray("appIds"));
            } else if (path.equals(MINE)) {
                JsonArray list = new JsonArray();
                for (String relId : mine.getOrDefault(userId, relIds(seed.getAsJsonArray("mine")))) {
                    list.add(apps.get(relId));
                }
                answer(exchange, 200, "成功", list);
            } else {
                catalogue(exchange, body.has("labelId") ? body.get("labelId").getAsString() : "");
            }
        }
        return true;
    }

    /**
     * The catalogue of a unit (labelId): {appTypeChildren: menus}, each menu with its own appList
     * or its sub-menus' (empty ones too); a unit the seed has no apps for gets no menus at all.
     */
    private void catalogue(HttpExchange exchange, String labelId) throws IOException {
        JsonObject data = new JsonObject();
        if (labelId.equals(seed.get("label").getAsString())) {
            JsonArray menus = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("menus")) {
                menus.add(menu(e.getAsJsonObject()));
            }
            data.add("appTypeChildren", menus);
        }
        answer(exchange, 200, "成功", data);
    }

    private JsonObject menu(JsonObject from) {
        JsonObject menu = new JsonObject();
        menu.add("name", from.get("name"));
        menu.add("key", from.get("key"));
        if (from.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : from.getAsJsonArray("children")) {
                children.add(menu(child.getAsJsonObject()));
            }
            menu.add("appTypeChildren", children);
        } else {
            JsonArray items = new JsonArray();
            for (String relId : relIds(from.getAsJsonArray("apps"))) {
                items.add(apps.get(relId));
            }
            JsonObject page = new JsonObject();
            page.add("itemList", items);
            menu.add("appList", page);
        }
        return menu;
    }

    /** Saves my apps: a non-empty list of catalogue relIds, in the order given. */
    private void edit(HttpExchange exchange, String userId, JsonArray appIds) throws IOException {
        List<String> relIds = appIds == null ? new ArrayList<>() : relIds(appIds);
        if (userId.isEmpty() || relIds.isEmpty()) {
            answer(exchange, 400, "参数错误", null);
            return;
        }
        for (String relId : relIds) {
            if (!apps.containsKey(relId)) {
                answer(exchange, 400, "应用不存在：" + relId, null);
                return;
            }
        }
        mine.put(userId, relIds);
        answer(exchange, 200, "编辑成功", null);
    }

    /** The task service's own form: {totalCount, totalPage, datas:[{name, url}]}, unwrapped. */
    private void tasks(HttpExchange exchange, String kind, Map<String, String> query) throws IOException {
        JsonArray names = seed.getAsJsonArray(kind);
        int pageNo = number(query.get("pageNo"), 1);
        int pageSize = Math.max(1, number(query.get("pageSize"), 10));
        JsonArray datas = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < names.size() && datas.size() < pageSize; i++) {
            JsonObject task = new JsonObject();
            task.add("name", names.get(i));
            task.addProperty("url", "https://tasks.example/" + kind + "/" + (i + 1) + ".html?uid=" + query.getOrDefault("uid", ""));
            datas.add(task);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", names.size());
        page.addProperty("totalPage", (names.size() + pageSize - 1) / pageSize);
        page.add("datas", datas);
        BackendServer.json(exchange, page);
    }

    private static List<String> relIds(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** {status, msg, data}. */
    static void answer(HttpExchange exchange, int status, String msg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        BackendServer.json(exchange, answer);
    }
}

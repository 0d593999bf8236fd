/*
 * Stand-in for the water-mark template service (lib.base.framework.water.ApiService, on the IBM
 * base URL CommonConstants.ibmsUrl, else BASE_URL) and the picture upload the template editor
 * posts to (CommonConstants.UPDATE_URL + UPLOAD). Templates start from water.json and are kept
 * per server, so adds, edits and deletes show in later lists and details. The caller is the user
 * whose token (x-custom-token) water.json names.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class WaterRoutes implements BackendServer.Routes {
    /** GET ?projectId=&typeFlag=: {status:200, data:[templates of that project and type, not deleted]}. */
    public static final String LIST = "/is/watermark/tpl/list";
    /** GET /is/watermark/tpl/detail/ID: {status:200, data:template} (a deleted one has deleteFlag true). */
    public static final String DETAIL = "/is/watermark/tpl/detail/";
    /** POST a template (JSON): stored under a new id, created by the caller. */
    public static final String ADD = "/is/watermark/tpl/add";
    /** POST a template (JSON) with its id: replaces its title, picture and items. */
    public static final String EDIT = "/is/watermark/tpl/edit";
    /** POST ?id=: marks the template deleted. */
    public static final String DELETE = "/is/watermark/tpl/delete";
    /** POST multipart filename, file (?prefixPath=): {status:200, data: the file's URL}. */
    public static final String UPLOAD = "/md/efile/s/uploadReturnUrl";
    /** GET /md/efile/s/file/NAME: an uploaded file. */
    public static final String FILE = "/md/efile/s/file/";

    private final Map<BackendServer, State> states = new WeakHashMap<>();

    private static class State {
        final JsonObject users;
        final JsonArray templates;
        final Map<String, byte[]> files = new HashMap<>();
        int next;

        State(JsonObject seed) {
            users = seed.getAsJsonObject("users");
            templates = seed.getAsJsonArray("templates");
            next = templates.size() + 1;
        }
    }

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        boolean get = exchange.getRequestMethod().equals("GET");
        if (!(get && (path.equals(LIST) || path.startsWith(DETAIL) || path.startsWith(FILE)))
                && !(post && (path.equals(ADD) || path.equals(EDIT) || path.equals(DELETE) || path.equals(UPLOAD)))) {
            return false;
        }
        State state;
        synchronized (states) {
            state = states.get(server);
            if (state == null) {
                state = new State(JsonParser.parseString(BackendServer.resource("water.json")).getAsJsonObject());
                states.put(server, state);
            }
        }
        synchronized (state) {
            if (path.startsWith(FILE)) {
                byte[] content = state.files.get(path.substring(FILE.length()));
                if (content == null) {
                    BackendServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    BackendServer.send(exchange, 200, type == null ? "application/octet-stream" : type, content);
                }
            } else if (path.equals(UPLOAD)) {
                upload(server, state, exchange, query.get("prefixPath"));
            } else {
                BackendServer.json(exchange, template(state, exchange, path, query));
            }
        }
        return true;
    }

    /** The template calls; a refused call answers {status:500, msg} (the app shows msg). */
    private JsonObject template(State state, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        if (path.equals(LIST)) {
            JsonArray data = new JsonArray();
            String projectId = query.get("projectId") == null ? "" : query.get("projectId");
            String typeFlag = query.get("typeFlag") == null ? "0" : query.get("typeFlag");
            for (JsonElement e : state.templates) {
                JsonObject t = e.getAsJsonObject();
                if (projectId.equals(str(t, "projectId")) && typeFlag.equals(str(t, "typeFlag"))
                        && !(t.has("deleteFlag") && t.get("deleteFlag").getAsBoolean())) {
                    data.add(t);
                }
            }
            return ok("操作成功", data);
        }
        if (path.startsWith(DETAIL)) {
            JsonObject t = find(state, path.substring(DETAIL.length()));
            return t == null ? fail("水印模版不存在") : ok("操作成功", t);
        }
        if (path.equals(DELETE)) {
            JsonObject t = find(state, query.get("id"));
            if (t == null || (t.has("deleteFlag") && t.get("deleteFlag").getAsBoolean())) {
                return fail("水印模版不存在");
            }
            t.addProperty("deleteFlag", true);
            return ok("删除成功", null);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("参数错误");
        }
        if (str(body, "title").isEmpty()) {
            return fail("水印名称必填");
        }
        if (path.equals(ADD)) {
            JsonObject user = caller(state, exchange);
            JsonObject t = new JsonObject();
            t.addProperty("id", "tpl" + state.next++);
            t.addProperty("creator", user != null ? str(user, "id") : str(body, "userId"));
            String projectId = str(body, "projectId");
            t.addProperty("projectId", !projectId.isEmpty() ? projectId
                    : exchange.getRequestHeaders().getFirst("projectId") != null
                    ? exchange.getRequestHeaders().getFirst("projectId") : "");
            t.addProperty("typeFlag", body.has("typeFlag") ? body.get("typeFlag").getAsInt() : 0);
            copyContent(body, t);
            state.templates.add(t);
            return ok("新增成功", t.get("id"));
        }
        JsonObject t = find(state, str(body, "id"));
        if (t == null || (t.has("deleteFlag") && t.get("deleteFlag").getAsBoolean())) {
            return fail("水印模版不存在");
        }
        copyContent(body, t);
        return ok("保存成功", t.get("id"));
    }

    private void upload(BackendServer server, State state, HttpExchange exchange, String prefixPath) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] content = FileRoutes.multipart(exchange, fields).get("file");
        String name = fields.get("file");
        if (content == null || name == null || name.isEmpty() || name.contains("/")) {
            BackendServer.json(exchange, fail("缺少上传文件"));
            return;
        }
        String key = (prefixPath == null || prefixPath.isEmpty() ? "" : prefixPath.replace("/", "_") + "_")
                + state.files.size() + "_" + name;
        state.files.put(key, content);
        BackendServer.json(exchange, ok("上传成功",
                new com.google.gson.JsonPrimitive(server.url(FILE + URLEncoder.encode(key, "UTF-8").replace("+", "%20")))));
    }

    private static void copyContent(JsonObject from, JsonObject to) {
        to.addProperty("title", str(from, "title"));
        to.addProperty("pic", str(from, "pic"));
        to.add("list", from.has("list") && from.get("list").isJsonArray() ? from.get("list") : new JsonArray());
    }

    private static JsonObject caller(State state, HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("x-custom-token");
        return token != null && state.users.has(token) ? state.users.getAsJsonObject(token) : null;
    }

    private static JsonObject find(State state, String id) {
        for (JsonElement e : state.templates) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 500);
        answer.addProperty("msg", msg);
        return answer;
    }
}

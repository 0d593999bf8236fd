/*
 * Stand-in endpoints of the login screens and the main screens' tabs: sign-in (verifyUserApp),
 * the forgot-password SMS code and password change, the banners, the app list, the message
 * centre's notices (pushList) and the dictionary items the main screens read (getDictItems).
 * Users, banners, apps, notices and dictionaries come from the seed main.json; codes sent and
 * changed passwords are kept per server. No SMS leaves the machine: codeSent() is the phone's inbox.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class MainRoutes implements BackendServer.Routes {
    public static final String LOGIN = "/tng-boot/md/eorg/user/verifyUserApp";
    public static final String CHECK_CODE = "/tng-boot/biz/gov/v3/gov/user/forgetpassword/createcheckcode";
    public static final String CHANGE_PASSWORD = "/tng-boot/biz/gov/v3/gov/user/forgetpassword/changepassword";
    public static final String BANNERS = "/biz/gov/bizGovHomeModule/list";
    public static final String APPS = "/tng-boot/biz/gov/v3_1/gov/app/list";
    /** Followed by a dictionary code, e.g. tc_call_params (the main screens' call settings). */
    /** Followed by a message type: the message centre's notices of one user (pushList). */
    public static final String NOTICES = "/v3_1/msgcenter/report/msgtype/";
    public static final String DICT_ITEMS = "/HA/tng-boot/md/edic/dict/getDictItems/";

    private static final JsonObject SEED;
    /** Per server: the last code sent to each phone, and changed passwords by user name. */
    private static final Map<BackendServer, Map<String, String>> CODES = new WeakHashMap<>();
    private static final Map<BackendServer, Map<String, String>> PASSWORDS = new WeakHashMap<>();

    static {
        try {
            SEED = JsonParser.parseString(BackendServer.resource("main.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code this server last sent to the phone, or null. */
    public static String codeSent(BackendServer server, String phone) {
        return state(CODES, server).get(phone);
    }

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        String method = exchange.getRequestMethod();
        if (path.equals(LOGIN) && method.equals("POST")) {
            login(server, exchange);
        } else if (path.equals(CHECK_CODE) && method.equals("GET")) {
            String phone = query.get("phone");
            if (userBy("phone", phone) == null) {
                answer(exchange, 500, "该手机号未注册", null);
            } else {
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                state(CODES, server).put(phone, code);
                answer(exchange, 200, "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), null);
            }
        } else if (path.equals(CHANGE_PASSWORD) && method.equals("POST")) {
            JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
            String phone = text(body, "phone");
            JsonObject user = userBy("phone", phone);
            String password = text(body, "password");
            if (user == null) {
                answer(exchange, 500, "该手机号未注册", null);
            } else if (!text(body, "code").equals(state(CODES, server).get(phone))) {
                answer(exchange, 500, "验证码错误", null);
            } else if (password.length() < 6 || password.length() > 20) {
                answer(exchange, 500, "密码为6-20位", null);
            } else {
                state(CODES, server).remove(phone);
                state(PASSWORDS, server).put(text(user, "username"), password);
                answer(exchange, 200, "密码修改成功", null);
            }
        } else if (path.equals(BANNERS) && method.equals("GET")) {
            banners(exchange, query);
        } else if (path.equals(APPS) && method.equals("POST")) {
            apps(exchange);
        } else if (path.startsWith(NOTICES) && method.equals("GET")) {
            notices(exchange, path.substring(NOTICES.length()), query);
        } else if (path.startsWith(DICT_ITEMS) && method.equals("GET")) {
            JsonElement items = SEED.getAsJsonObject("dicts").get(path.substring(DICT_ITEMS.length()));
            answer(exchange, items == null ? 500 : 200, items == null ? "字典不存在" : "查询成功", items);
        } else {
            return false;
        }
        return true;
    }

    private void login(BackendServer server, HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        if (!text(body, "clientId").equals(text(SEED, "clientId"))) {
            answer(exchange, 500, "客户端未授权", null);
            return;
        }
        JsonObject user = userBy("username", text(body, "username"));
        String password = user == null ? null : state(PASSWORDS, server)
                .getOrDefault(text(user, "username"), text(user, "password"));
        if (user == null || !password.equals(text(body, "password"))) {
            answer(exchange, 500, "用户名或密码错误", null);
            return;
        }
        JsonObject data = user.deepCopy();
        data.remove("password");
        answer(exchange, 200, "登录成功", data);
    }

    private void banners(HttpExchange exchange, Map<String, String> query) throws IOException {
        int pageNo = Math.max(1, number(query.get("pageNo"), 1));
        int pageSize = Math.max(1, number(query.get("pageSize"), 10));
        JsonArray records = new JsonArray();
        int skip = (pageNo - 1) * pageSize;
        for (JsonElement e : SEED.getAsJsonArray("banners")) {
            JsonObject banner = e.getAsJsonObject();
            if (text(banner, "type").equals(query.get("type")) && text(banner, "terminal").equals(query.get("terminal"))
                    && skip-- <= 0 && records.size() < pageSize) {
                records.add(banner);
            }
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        answer(exchange, 200, "查询成功", data);
    }

    private void apps(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        if (token == null || userBy("token", token) == null) {
            BackendServer.send(exchange, 401, "application/json",
                    "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        boolean mobile = body.has("isMoblie") && body.get("isMoblie").getAsBoolean();
        String title = text(body, "title");
        int offset = number(text(body, "offset"), 0);
        int limit = number(text(body, "limit"), 10);
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonElement e : SEED.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if ((!mobile || app.get("mobile").getAsBoolean()) && text(app, "title").contains(title)
                    && index++ >= offset && items.size() < limit) {
                JsonObject item = app.deepCopy();
                item.remove("mobile");
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("itemList", items);
        answer(exchange, 200, "查询成功", data);
    }

    private void notices(HttpExchange exchange, String msgtype, Map<String, String> query) throws IOException {
        int pageNum = Math.max(1, number(query.get("pageNum"), 1));
        int pageSize = Math.max(1, number(query.get("pageSize"), 10));
        int skip = (pageNum - 1) * pageSize;
        JsonArray items = new JsonArray();
        for (JsonElement e : SEED.getAsJsonArray("notices")) {
            JsonObject notice = e.getAsJsonObject();
            if (text(notice, "msgtype").equals(msgtype) && text(notice, "toUserid").equals(query.get("toUserid"))
                    && skip-- <= 0 && items.size() < pageSize) {
                items.add(notice);
            }
        }
        JsonObject data = new JsonObject();
        data.add("itemList", items);
        answer(exchange, 200, "查询成功", data);
    }

    private static JsonObject userBy(String key, String value) {
        for (JsonElement e : SEED.getAsJsonArray("users")) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> state(Map<BackendServer, Map<String, String>> all, BackendServer server) {
        synchronized (all) {
            return all.computeIfAbsent(server, s -> new ConcurrentHashMap<>());
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** HTTP 200 with the app's envelope: status, msg and data. */
    private static void answer(HttpExchange exchange, int status, String msg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        BackendServer.json(exchange, answer);
    }
}

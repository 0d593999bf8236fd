/*
 * Stand-in for the address-book server the contacts module (com.jaldevo.contact.gov.ContactApiService)
 * calls: the org tree and its members, member and outer-contact search, the companies with their
 * linkmen and link types (add, update and delete change them), and the company square; answered
 * from addressbook.json. Each started server keeps its own copy, so changes last for that server.
 * Every answer is {status, msg, data}; a bad argument gets status 400 and a message.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class AddressBookRoutes implements BackendServer.Routes {

    private final Map<BackendServer, JsonObject> data = new WeakHashMap<>();

    @Override
    public synchronized boolean handle(BackendServer server, HttpExchange exchange, String path,
                                       Map<String, String> query) throws IOException {
        int at = path.indexOf("/addressbook/");
        if (at < 0) {
            return false;
        }
        JsonObject book = data.get(server);
        if (book == null) {
            book = JsonParser.parseString(BackendServer.resource("addressbook.json")).getAsJsonObject();
            data.put(server, book);
        }
        String keyword = query.getOrDefault("keyword", "");
        switch (path.substring(at)) {
            case "/addressbook/org/dept":
                answer(exchange, level(book, query.get("orgId")), "缺少参数 orgId");
                return true;
            case "/addressbook/org/member": {
                String deptId = query.getOrDefault("deptId", "");
                answer(exchange, deptId.isEmpty() ? null : ContactRoutes.page(users(book, deptId, null), query), "缺少参数 deptId");
                return true;
            }
            case "/addressbook/user/search":
                answer(exchange, keyword.isEmpty() ? null : ContactRoutes.page(users(book, null, keyword), query), "请输入关键字");
                return true;
            case "/addressbook/user/detail": {
                JsonObject user = find(book.getAsJsonArray("users"), "userId", query.get("userId"));
                if (user != null) {
                    user = user.deepCopy();
                    user.add("deptName", find(book.getAsJsonArray("depts"), "id", user.get("deptId").getAsString()).get("name"));
                }
                answer(exchange, user, "联系人不存在");
                return true;
            }
            case "/addressbook/outer/search":
                answer(exchange, keyword.isEmpty() ? null
                        : ContactRoutes.page(matching(book.getAsJsonArray("outer"), keyword, "userName", "comName", "phone"), query),
                        "请输入关键字");
                return true;
            case "/addressbook/company/list":
                answer(exchange, ContactRoutes.page(companies(book, query.getOrDefault("linkId", "")), query), null);
                return true;
            case "/addressbook/company/linkman": {
                JsonObject company = find(book.getAsJsonArray("companies"), "id", query.get("linkId"));
                answer(exchange, company == null ? null : ContactRoutes.page(linkmen(book, company), query), "企业不存在");
                return true;
            }
            case "/addressbook/linktype":
                answer(exchange, book.getAsJsonArray("linkTypes"), null);
                return true;
            case "/addressbook/linkman/add":
                add(exchange, book, query);
                return true;
            case "/addressbook/linkman/update":
                update(exchange, book, query.get("userId"));
                return true;
            case "/addressbook/linkman/delete": {
                JsonObject company = find(book.getAsJsonArray("companies"), "id", query.get("orgId"));
                JsonObject linkman = company == null ? null
                        : find(company.getAsJsonArray("linkmen"), "id", query.get("linkId"));
                if (linkman != null) {
                    company.getAsJsonArray("linkmen").remove(linkman);
                }
                answer(exchange, linkman == null ? null : new JsonObject(), "联系人不存在");
                return true;
            }
            case "/addressbook/company/square":
                answer(exchange, matching(book.getAsJsonArray("square"), keyword, "company_name_s"), null);
                return true;
            default:
                return false;
        }
    }

    /** {status:200, msg, data}, or status 400 with the message when data is null. */
    static void answer(HttpExchange exchange, JsonElement data, String error) throws IOException {
        AppRoutes.answer(exchange, data == null ? 400 : 200, data == null ? error : "成功", data);
    }

    /** {dept: child departments with hasChild, user: the people directly in it}; "0" is the root. */
    private static JsonObject level(JsonObject book, String orgId) {
        if (orgId == null || orgId.isEmpty()) {
            return null;
        }
        JsonArray depts = new JsonArray();
        for (JsonElement one : book.getAsJsonArray("depts")) {
            JsonObject dept = one.getAsJsonObject();
            if (dept.get("parentId").getAsString().equals(orgId)) {
                JsonObject copy = dept.deepCopy();
                copy.addProperty("hasChild", find(book.getAsJsonArray("depts"), "parentId",
                        dept.get("id").getAsString()) != null);
                depts.add(copy);
            }
        }
        JsonObject level = new JsonObject();
        level.add("dept", depts);
        level.add("user", users(book, orgId, null));
        return level;
    }

    /** The people of one department, or those whose name or phone holds the keyword; with deptName. */
    private static JsonArray users(JsonObject book, String deptId, String keyword) {
        JsonArray all = keyword == null ? book.getAsJsonArray("users")
                : matching(book.getAsJsonArray("users"), keyword, "userName", "phone");
        JsonArray found = new JsonArray();
        for (JsonElement one : all) {
            JsonObject user = one.getAsJsonObject();
            if (deptId == null || user.get("deptId").getAsString().equals(deptId)) {
                found.add(user);
            }
        }
        return found;
    }

    /** The records where any of the fields holds the keyword (all records for an empty one). */
    private static JsonArray matching(JsonArray records, String keyword, String... fields) {
        JsonArray found = new JsonArray();
        for (JsonElement one : records) {
            for (String field : fields) {
                JsonElement value = one.getAsJsonObject().get(field);
                if (keyword.isEmpty() || value != null && value.getAsString().contains(keyword)) {
                    found.add(one);
                    break;
                }
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray records, String key, String value) {
        for (JsonElement one : records) {
            JsonElement field = one.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return one.getAsJsonObject();
            }
        }
        return null;
    }

    /** The companies (without their linkmen) that have a linkman of the category, or all. */
    private static JsonArray companies(JsonObject book, String categoryId) {
        JsonArray found = new JsonArray();
        for (JsonElement one : book.getAsJsonArray("companies")) {
            JsonObject company = one.getAsJsonObject();
            if (categoryId.isEmpty() || find(company.getAsJsonArray("linkmen"), "categoryId", categoryId) != null) {
                JsonObject copy = company.deepCopy();
                copy.remove("linkmen");
                found.add(copy);
            }
        }
        return found;
    }

    /** A company's linkmen with their category names and the company name. */
    private static JsonArray linkmen(JsonObject book, JsonObject company) {
        JsonArray found = new JsonArray();
        for (JsonElement one : company.getAsJsonArray("linkmen")) {
            JsonObject copy = one.getAsJsonObject().deepCopy();
            JsonObject type = find(book.getAsJsonArray("linkTypes"), "key", copy.get("categoryId").getAsString());
            copy.addProperty("categoryName", type == null ? "" : type.get("title").getAsString());
            copy.addProperty("comName", company.get("name").getAsString());
            found.add(copy);
        }
        return found;
    }

    /** The body's linkman fields, checked; or null with the reason put in error[0]. */
    private static JsonObject linkman(JsonObject book, JsonObject body, String categoryId, String[] error) {
        if (find(book.getAsJsonArray("linkTypes"), "key", categoryId) == null) {
            error[0] = "联系人类型不存在";
            return null;
        }
        if (!body.has("userName") || body.get("userName").getAsString().isEmpty()
                || !body.has("phone") || !body.get("phone").getAsString().matches("1\\d{10}")) {
            error[0] = "姓名或手机号码不正确";
            return null;
        }
        JsonObject linkman = new JsonObject();
        linkman.addProperty("categoryId", categoryId);
        for (String field : new String[]{"userName", "phone", "post", "landlinePhone", "weixin", "email", "qq"}) {
            if (body.has(field)) {
                linkman.addProperty("post".equals(field) ? "position" : field, body.get(field).getAsString());
            }
        }
        return linkman;
    }

    private static void add(HttpExchange exchange, JsonObject book, Map<String, String> query) throws IOException {
        String[] error = {"企业不存在"};
        JsonObject company = find(book.getAsJsonArray("companies"), "baseid", query.get("baseId"));
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        JsonObject linkman = company == null ? null : linkman(book, body, query.get("categoryId"), error);
        if (linkman != null) {
            int next = book.has("nextId") ? book.get("nextId").getAsInt() : 1;
            book.addProperty("nextId", next + 1);
            linkman.addProperty("id", "new" + next);
            company.getAsJsonArray("linkmen").add(linkman);
        }
        answer(exchange, linkman, error[0]);
    }

    private static void update(HttpExchange exchange, JsonObject book, String linkId) throws IOException {
        String[] error = {"联系人不存在"};
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        for (JsonElement one : book.getAsJsonArray("companies")) {
            JsonArray linkmen = one.getAsJsonObject().getAsJsonArray("linkmen");
            JsonObject old = find(linkmen, "id", linkId);
            if (old != null) {
                JsonObject linkman = linkman(book, body, body.has("categoryId") ? body.get("categoryId").getAsString() : "",
                        error);
                if (linkman != null) {
                    linkman.addProperty("id", linkId);
                    linkmen.set(indexOf(linkmen, old), linkman);
                }
                answer(exchange, linkman, error[0]);
                return;
            }
        }
        answer(exchange, null, error[0]);
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }
}

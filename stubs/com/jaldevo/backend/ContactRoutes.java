/*
 * Stand-in for the contact servers the H5 contact choosers call (lib.container.activity.gov and
 * company .contactchoose WebApi, YXGovWebApi, ZYWebApi, YXComWebApi): the organisation tree,
 * department members, name search and by-ids lookups, in the gov and company forms, answered from
 * contacts.json. Paths are taken from "/contact/" on, whichever base URL the app puts before them.
 * Every answer is {status, msg, data}; a missing argument gets status 400 and a message.
 */
package com.jaldevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers the contact chooser's requests from contacts.json, which is parsed on the first matching
 * request, kept in seed and split into its gov and company sections. handle matches the path from
 * "/contact/" on against fixed route names and returns false for any other path, so other routes
 * can take it. The lookups filter the flat depts and users arrays by parentId, deptId and an
 * optional groupId, and add hasChild or deptName to deep copies, so the seed itself stays
 * unchanged. The gov member and search lists are cut into pages by page(), while the company ones
 * come whole. A required argument that is missing or empty turns into null data, which answer
 * reports as status 400 through AddressBookRoutes.answer.
 */
public class ContactRoutes implements BackendServer.Routes {

    private JsonObject seed;

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        int at = path.indexOf("/contact/");
        if (at < 0) {
            return false;
        }
        if (seed == null) {
            seed = JsonParser.parseString(BackendServer.resource("contacts.json")).getAsJsonObject();
        }
        JsonObject gov = seed.getAsJsonObject("gov");
        JsonObject com = seed.getAsJsonObject("company");
        String deptId = query.getOrDefault("deptId", "");
        String groupId = query.get("groupId");
        switch (path.substring(at)) {
            case "/contact/gov/org/dept":
                answer(exchange, deptId.isEmpty() ? null : level(gov, deptId, null, true), "deptId");
                return true;
            case "/contact/gov/org/tree":
                answer(exchange, tree(gov, query.getOrDefault("parentId", "0")), null);
                return true;
            case "/contact/gov/org/dept/ids":
            case "/contact/company/org/dept/ids":
                answer(exchange, byIds(path.contains("/gov/") ? gov : com, "depts", "id", exchange), null);
                return true;
            case "/contact/gov/org/member":
                answer(exchange, deptId.isEmpty() ? null : page(members(gov, deptId, null), query), "deptId");
                return true;
            case "/contact/gov/user/ids":
            case "/contact/company/user/ids":
                answer(exchange, byIds(path.contains("/gov/") ? gov : com, "users", "userId", exchange), null);
                return true;
            case "/contact/gov/user/search": {
                String key = query.getOrDefault("keyword", "");
                answer(exchange, key.isEmpty() ? null
                        : page(search(gov, key, null, "true".equals(query.get("byPhone"))), query), "keyword");
                return true;
            }
            case "/contact/gov/ins":
                answer(exchange, ins(gov, query.get("insId")), null);
                return true;
            case "/contact/company/org/dept":
                answer(exchange, deptId.isEmpty() ? null : companyLevel(com, groupId, query.get("targetName"),
                        deptId, "true".equals(query.get("withUser"))), "deptId");
                return true;
            case "/contact/company/org/member":
                answer(exchange, deptId.isEmpty() ? null : members(com, deptId, groupId), "deptId");
                return true;
            case "/contact/company/user/search": {
                String name = query.getOrDefault("name", "");
                answer(exchange, name.isEmpty() ? null : search(com, name, groupId, false), "name");
                return true;
            }
            case "/contact/company/msg/forward":
                forward(exchange, query.get("msgId"));
                return true;
            default:
                return false;
        }
    }

    /** {status:200, msg, data}, or status 400 naming the missing argument when data is null. */
    private static void answer(HttpExchange exchange, JsonElement data, String missing) throws IOException {
        AddressBookRoutes.answer(exchange, data, "缺少参数 " + missing);
    }

    /** The child departments of deptId (with hasChild) and, when asked, the people directly in it. */
    private static JsonObject level(JsonObject org, String deptId, String groupId, boolean withUser) {
        JsonArray depts = new JsonArray();
        for (JsonElement one : org.getAsJsonArray("depts")) {
            JsonObject dept = one.getAsJsonObject();
            if (dept.get("parentId").getAsString().equals(deptId) && inGroup(dept, groupId)) {
                depts.add(withChildFlag(org, dept));
            }
        }
        JsonObject level = new JsonObject();
        level.add("dept", depts);
        level.add("user", withUser ? members(org, deptId, groupId) : new JsonArray());
        return level;
    }

    /** At the root, a targetName picks the departments of that name (all root ones if none has it). */
    private static JsonObject companyLevel(JsonObject org, String groupId, String targetName, String deptId,
                                           boolean withUser) {
        JsonObject level = level(org, deptId, groupId, withUser);
        if ("0".equals(deptId) && targetName != null && !targetName.isEmpty()) {
            JsonArray named = new JsonArray();
            for (JsonElement dept : level.getAsJsonArray("dept")) {
                if (dept.getAsJsonObject().get("name").getAsString().equals(targetName)) {
                    named.add(dept);
                }
            }
            if (named.size() > 0) {
                level.add("dept", named);
            }
        }
        return level;
    }

    /** The departments under parentId, each with its own children. */
    private static JsonArray tree(JsonObject org, String parentId) {
        JsonArray depts = new JsonArray();
        for (JsonElement one : org.getAsJsonArray("depts")) {
            JsonObject dept = one.getAsJsonObject();
            if (dept.get("parentId").getAsString().equals(parentId)) {
                JsonObject copy = withChildFlag(org, dept);
                copy.add("children", tree(org, dept.get("id").getAsString()));
                depts.add(copy);
            }
        }
        return depts;
    }

    private static JsonObject withChildFlag(JsonObject org, JsonObject dept) {
        JsonObject copy = dept.deepCopy();
        boolean hasChild = false;
        for (JsonElement other : org.getAsJsonArray("depts")) {
            hasChild |= other.getAsJsonObject().get("parentId").getAsString().equals(dept.get("id").getAsString());
        }
        copy.addProperty("hasChild", hasChild);
        return copy;
    }

    /** The people directly in deptId, each with its department's name. */
    private static JsonArray members(JsonObject org, String deptId, String groupId) {
        JsonArray users = new JsonArray();
        for (JsonElement one : org.getAsJsonArray("users")) {
            JsonObject user = one.getAsJsonObject();
            if (user.get("deptId").getAsString().equals(deptId) && inGroup(user, groupId)) {
                users.add(withDeptName(org, user));
            }
        }
        return users;
    }

    /** People whose name (or, byPhone, phone) contains the key. */
    private static JsonArray search(JsonObject org, String key, String groupId, boolean byPhone) {
        JsonArray users = new JsonArray();
        for (JsonElement one : org.getAsJsonArray("users")) {
            JsonObject user = one.getAsJsonObject();
            boolean match = user.get("userName").getAsString().contains(key)
                    || byPhone && user.get("phone").getAsString().contains(key);
            if (match && inGroup(user, groupId)) {
                users.add(withDeptName(org, user));
            }
        }
        return users;
    }

    private static JsonObject withDeptName(JsonObject org, JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (JsonElement dept : org.getAsJsonArray("depts")) {
            if (dept.getAsJsonObject().get("id").getAsString().equals(user.get("deptId").getAsString())) {
                copy.add("deptName", dept.getAsJsonObject().get("name"));
            }
        }
        return copy;
    }

    private static boolean inGroup(JsonObject record, String groupId) {
        return groupId == null || groupId.isEmpty() || !record.has("groupId")
                || record.get("groupId").getAsString().equals(groupId);
    }

    /** {itemList, total}: page (from 1) of size items; defaults 1 and all. */
    static JsonObject page(JsonArray all, Map<String, String> query) {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int size = Integer.parseInt(query.getOrDefault("size", String.valueOf(Math.max(1, all.size()))));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            items.add(all.get(i));
        }
        JsonObject list = new JsonObject();
        list.add("itemList", items);
        list.addProperty("total", all.size());
        return list;
    }

    /**
     * The records whose key is among the ids in the request body (a JSON array): departments come
     * as {dept, user:[]}, people as a list, in the order asked.
     */
    private static JsonElement byIds(JsonObject org, String kind, String key, HttpExchange exchange)
            throws IOException {
        JsonArray ids = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonArray();
        JsonArray found = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement one : org.getAsJsonArray(kind)) {
                JsonObject record = one.getAsJsonObject();
                if (record.get(key).getAsString().equals(id.getAsString())) {
                    found.add(kind.equals("depts") ? withChildFlag(org, record) : withDeptName(org, record));
                }
            }
        }
        if (kind.equals("users")) {
            return found;
        }
        JsonObject level = new JsonObject();
        level.add("dept", found);
        level.add("user", new JsonArray());
        return level;
    }

    /** The institution's departments to show; an unknown institution shows none. */
    private static JsonObject ins(JsonObject org, String insId) {
        for (JsonElement one : org.getAsJsonArray("ins")) {
            if (one.getAsJsonObject().get("insId").getAsString().equals(insId)) {
                return one.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("insId", insId);
        none.add("showIds", new JsonArray());
        return none;
    }

    /** Forwards message msgId to the receivers in the body: data tells how many got it. */
    private static void forward(HttpExchange exchange, String msgId) throws IOException {
        JsonArray receivers = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonArray();
        Set<String> users = new HashSet<>();
        for (JsonElement one : receivers) {
            users.add(one.getAsJsonObject().get("userId").getAsString());
        }
        boolean ok = msgId != null && !msgId.isEmpty() && !users.isEmpty();
        answer(exchange, ok ? new JsonPrimitive(msgId + " 已转发给" + users.size() + "人") : null,
                "msgId/接收人");
    }
}

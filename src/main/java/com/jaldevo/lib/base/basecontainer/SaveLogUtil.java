/*
 * Keeps a growing usage log in one shared-preferences string: each call reads the whole stored
 * JSON array, appends one record and writes the whole array back.
 */
package com.jaldevo.lib.base.basecontainer;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldevo.lib.base.util.AppDistSPManager;

/**
 * 应用使用记录（点击、访问）：逐条追加到本地保存的 JSON 列表中。
 */
public class SaveLogUtil {

    private static final String KEY_LOG = "save_log_list";

    /**
     * @param client           "gov" 或 "com"
     * @param action           "clickApp" 或 "visit"
     * @param appId            应用 id
     * @param userOrCompanyId  用户 baseId 或企业 id
     */
    public static synchronized void save(String client, String action, String appId, String userOrCompanyId) {
        // An empty or missing stored value starts a fresh array. A stored value that is not valid
        // JSON, or not an array, throws here, and nothing is written.
        JsonArray list = new JsonArray();
        String saved = AppDistSPManager.getValue(String.class, KEY_LOG);
        if (!StringUtils.isEmpty(saved)) {
            list = JsonParser.parseString(saved).getAsJsonArray();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("client", client);
        entry.addProperty("action", action);
        entry.addProperty("appId", appId);
        entry.addProperty("userId", userOrCompanyId);
        // Epoch milliseconds at the moment of saving. Because the method is synchronized, two
        // concurrent calls cannot both read the same old array and lose one record.
        entry.addProperty("time", System.currentTimeMillis());
        list.add(entry);
        AppDistSPManager.saveValue(KEY_LOG, list.toString());
    }
}

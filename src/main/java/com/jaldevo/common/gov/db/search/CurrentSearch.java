package com.jaldevo.common.gov.db.search;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevo.lib.base.util.AppDistSPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept on the device, one list of keywords per search type (e.g. "app"), newest
 * first, in AppDistSPManager under "search_" + type.
 */
public class CurrentSearch {

    /** Keywords kept per type; older ones fall off. */
    private static final int MAX_KEYS = 10;

    private static CurrentSearch currentSearch;

    private CurrentSearch() {
    }

    public static synchronized CurrentSearch getSearch() {
        if (currentSearch == null) {
            currentSearch = new CurrentSearch();
        }
        return currentSearch;
    }

    /**
     * The stored keywords of a type, newest first; empty when none.
     */
    public List<String> getHisSearch(String type) {
        String json = AppDistSPManager.getValue(String.class, "search_" + type);
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Puts a keyword first; a keyword searched before moves to the front instead of repeating.
     */
    public void saveKeyToDB(String type, String key) {
        List<String> keys = getHisSearch(type);
        keys.remove(key);
        keys.add(0, key);
        while (keys.size() > MAX_KEYS) {
            keys.remove(keys.size() - 1);
        }
        AppDistSPManager.saveValue("search_" + type, new Gson().toJson(keys));
    }

    public void removeSearch(String type) {
        AppDistSPManager.remove("search_" + type);
    }
}

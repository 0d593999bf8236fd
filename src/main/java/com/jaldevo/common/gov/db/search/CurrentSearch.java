package com.jaldevo.common.gov.db.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevo.common.gov.db.GovDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history on the device, one list per kind of search (e.g. "SEARCH_ADDRESS_LIST_").
 * A word searched again moves to the front instead of being listed twice.
 */
public class CurrentSearch {

    public static CurrentSearch getSearch() {
        return new CurrentSearch();
    }

    /**
     * @return the kind's words, most recent first
     */
    public List<String> getHisSearch(String kind) {
        List<String> words = new ArrayList<>();
        try (GovDbHelper helper = new GovDbHelper();
             Cursor cursor = helper.getReadableDatabase().rawQuery(
                     "SELECT word FROM search_history WHERE kind = ? ORDER BY time DESC, rowid DESC",
                     new String[]{kind})) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        }
        return words;
    }

    public void saveKeyToDB(String kind, String word) {
        try (GovDbHelper helper = new GovDbHelper()) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("DELETE FROM search_history WHERE kind = ? AND word = ?", new Object[]{kind, word});
            db.execSQL("INSERT INTO search_history (kind, word, time) VALUES (?, ?, ?)",
                    new Object[]{kind, word, System.currentTimeMillis()});
        }
    }

    public void removeSearch(String kind) {
        try (GovDbHelper helper = new GovDbHelper()) {
            helper.getWritableDatabase().execSQL("DELETE FROM search_history WHERE kind = ?", new Object[]{kind});
        }
    }
}

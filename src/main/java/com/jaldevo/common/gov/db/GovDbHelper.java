/*
 * Opens the SQLite database zqt_gov.db at version 1 and creates its frequent-contact and
 * search-history tables the first time it is opened.
 */
package com.jaldevo.common.gov.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldevo.lib.base.util.AppDistSPManager;

/**
 * The gov app's local database: frequent contacts and search history.
 */
public class GovDbHelper extends SQLiteOpenHelper {

    public static final String NAME = "zqt_gov.db";

    public GovDbHelper() {
        // Takes its context from AppDistSPManager, so the store classes can open the database
        // without holding a context of their own.
        this(AppDistSPManager.getDefaultCxt());
    }

    public GovDbHelper(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a key or unique constraint. The stores keep one row per key by
        // deleting before they insert.
        db.execSQL("CREATE TABLE freq_contact (type TEXT, contact_key TEXT, data TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE search_history (kind TEXT, word TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

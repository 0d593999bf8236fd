package com.jaldevo.common.gov.db.contacter;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.jaldevo.common.gov.db.GovDbHelper;
import com.jaldevo.common.gov.db.contacter.data.FreqContactData;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;

/**
 * The frequent-contacts store on the device. A contact saved again replaces its earlier row, so
 * each one is kept once, with the time it was last used.
 */
public class CurrentContact {

    public static CurrentContact getCurrentFreqContact() {
        return new CurrentContact();
    }

    /**
     * Saves the contact (keyed by its type and its id, or its phone when it has no id).
     */
    public void saveContactIntoDB(FreqContactData data) {
        GovContactData contact = data.getGovContactData();
        String key = contact.getId() != null ? contact.getId() : contact.getPhone();
        try (GovDbHelper helper = new GovDbHelper()) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("DELETE FROM freq_contact WHERE type = ? AND contact_key = ?",
                    new Object[]{data.getType(), key});
            db.execSQL("INSERT INTO freq_contact (type, contact_key, data, time) VALUES (?, ?, ?, ?)",
                    new Object[]{data.getType(), key, new Gson().toJson(contact), System.currentTimeMillis()});
        }
    }
}

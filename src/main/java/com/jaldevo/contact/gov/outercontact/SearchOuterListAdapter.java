/*
 * Fills ContactRowAdapter's rows for outer contacts from item_contact_outer, with the user name as
 * the name and the company name as the subtitle; all binding and click routing stay in the base
 * class.
 */
package com.jaldevo.contact.gov.outercontact;

import android.content.Context;

import com.jaldevo.common.gov.db.contacter.data.OuterMemberData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.adapter.ContactRowAdapter;

/**
 * Outer contacts: name and unit, with a message icon and a call icon on each row.
 */
public class SearchOuterListAdapter extends ContactRowAdapter<OuterMemberData> {

    public SearchOuterListAdapter(Context context) {
        super(context, R.layout.item_contact_outer);
    }

    @Override
    protected String nameOf(OuterMemberData data) {
        return data.getUserName();
    }

    @Override
    protected String subtitleOf(OuterMemberData data) {
        return data.getComName();
    }

    /**
     * Typed aliases of the base listeners, so callers can name the OuterMemberData listener types
     * directly.
     */
    public interface onItemMsgListener extends MsgListener<OuterMemberData> {
    }

    public interface onItemCallListener extends CallListener<OuterMemberData> {
    }
}

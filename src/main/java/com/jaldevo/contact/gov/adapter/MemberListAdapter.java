package com.jaldevo.contact.gov.adapter;

import android.content.Context;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.R;

/**
 * Org members: name and post, with a message icon and a call icon on each row.
 */
public class MemberListAdapter extends ContactRowAdapter<MembersData> {

    public MemberListAdapter(Context context) {
        super(context, R.layout.item_contact_member);
    }

    @Override
    protected String nameOf(MembersData data) {
        return data.getUserName();
    }

    @Override
    protected String subtitleOf(MembersData data) {
        return data.getPosition();
    }

    public interface onItemMsgListener extends MsgListener<MembersData> {
    }

    public interface onItemCallListener extends CallListener<MembersData> {
    }
}

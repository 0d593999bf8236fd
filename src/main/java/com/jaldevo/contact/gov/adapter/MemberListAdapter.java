package com.jaldevo.contact.gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.contact.gov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Org members: name and post, with a message icon and a call icon on each row.
 */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.Holder> {

    private final Context context;
    private List<MembersData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private onItemMsgListener onItemMsgListener;
    private onItemCallListener onItemCallListener;

    public MemberListAdapter(Context context) {
        this.context = context;
    }

    /** A null list shows no rows. */
    public void setItems(List<MembersData> items) {
        this.items = items != null ? items : new ArrayList<MembersData>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_contact_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final MembersData data = items.get(position);
        holder.name.setText(data.getUserName());
        holder.position.setText(data.getPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMsgListener != null) {
                    onItemMsgListener.onMsgClick(holder.getAdapterPosition(), data);
                }
            }
        });
        holder.tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCallListener != null) {
                    onItemCallListener.onCallClick(holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemMsgClickListener(onItemMsgListener listener) {
        onItemMsgListener = listener;
    }

    public void setOnItemCallClickListener(onItemCallListener listener) {
        onItemCallListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface onItemMsgListener {
        void onMsgClick(int position, MembersData membersData);
    }

    public interface onItemCallListener {
        void onCallClick(int position, MembersData membersData);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView position;
        final ImageView msg;
        final ImageView tel;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.item_member_name);
            position = view.findViewById(R.id.item_member_position);
            msg = view.findViewById(R.id.item_common_msg);
            tel = view.findViewById(R.id.item_common_tel);
        }
    }
}

/*
 * Binds a list of any item type to rows inflated from a layout the subclass picks, filling a name
 * and a subtitle from the nameOf and subtitleOf hooks. Taps on the row, its message icon and its
 * call icon go to three optional listeners. Each tap handler reads the listener field when tapped,
 * so a listener set or replaced after binding still takes effect.
 */
package com.jaldevo.contact.gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.contact.gov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows: name and a subtitle, with a message icon and a call icon on each row.
 * Subclasses give the row layout, the name and the subtitle.
 */
public abstract class ContactRowAdapter<T> extends RecyclerView.Adapter<ContactRowAdapter.Holder> {

    private final Context context;
    private final int layoutId;
    /**
     * Backing list, stored as passed rather than copied; it starts empty so getItemCount is 0
     * before setItems.
     */
    private List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private MsgListener<T> onItemMsgListener;
    private CallListener<T> onItemCallListener;

    protected ContactRowAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** The row's name. */
    protected abstract String nameOf(T data);

    /** The row's second line. */
    protected abstract String subtitleOf(T data);

    /** A null list shows no rows. */
    public void setItems(List<T> items) {
        // Does not notify the RecyclerView, so callers call notifyDataSetChanged (or a finer
        // notify) after swapping the list.
        this.items = items != null ? items : new ArrayList<T>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1 at bind time.
        final T data = items.get(position);
        holder.name.setText(nameOf(data));
        holder.position.setText(subtitleOf(data));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when tapped, not at bind time, so it follows moves; it
                    // is RecyclerView.NO_POSITION (-1) while the row has no adapter position.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMsgListener != null) {
                    // data is the item captured at bind time, sent together with the position read
                    // at tap time; the call listener below gets the same pair.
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

    public void setOnItemMsgClickListener(MsgListener<T> listener) {
        onItemMsgListener = listener;
    }

    public void setOnItemCallClickListener(CallListener<T> listener) {
        onItemCallListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface MsgListener<T> {
        void onMsgClick(int position, T data);
    }

    public interface CallListener<T> {
        void onCallClick(int position, T data);
    }

    /**
     * Looks up its four views once by fixed ids, so every layout given to the constructor must
     * hold item_member_name, item_member_position, item_common_msg and item_common_tel; the
     * position field shows the subtitle.
     */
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

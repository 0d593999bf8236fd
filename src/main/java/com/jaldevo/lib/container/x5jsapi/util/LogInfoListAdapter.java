/*
 * Adapts a list of strings to a RecyclerView, with one inflated text row per string, and shows a
 * single placeholder row when the list is empty. getItemCount and getItemViewType both depend on
 * whether the list is empty, so onCreateViewHolder and onBindViewHolder choose the placeholder
 * layout and its click path together. A tap on a normal row calls the string listener with the
 * bound name and the position listener with the row's current adapter position. Either listener
 * may be unset.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemPlusClickListener;
import com.jaldevo.lib.container.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per string (log file names, settings entries). An empty list shows a single
 * placeholder row whose tap goes to the OnEmptyClickListener.
 */
public class LogInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type of the placeholder row; normal rows use 0.
     */
    private static final int EMPTY_VIEW = 1;
    private final Context context;
    private List<String> items;
    private OnRecyclerViewItemClickListener listener;
    private OnRecyclerViewItemPlusClickListener plusListener;
    private OnEmptyClickListener emptylistener;

    public LogInfoListAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        // The constructor keeps the caller's list itself, whereas resetList stores a copy.
        this.items = data != null ? data : new ArrayList<String>();
    }

    /**
     * Replaces the rows and redraws. A copy is taken first, so the caller may pass the very list
     * the adapter already shows.
     */
    public void resetList(ArrayList<String> data) {
        items = data != null ? new ArrayList<>(data) : new ArrayList<String>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder at position 0.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.isEmpty() ? EMPTY_VIEW : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == EMPTY_VIEW ? R.layout.item_log_empty : R.layout.item_log_info;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With an empty list every position maps to EMPTY_VIEW, so items.get is never reached for
        // the placeholder.
        if (getItemViewType(position) == EMPTY_VIEW) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptylistener != null) {
                        emptylistener.onEmptyClick();
                    }
                }
            });
            return;
        }
        final String name = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_log_name)).setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not when it is bound, so it follows
                // any moves made since binding. The name is the one captured at bind time.
                int at = holder.getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(v, name);
                }
                if (plusListener != null) {
                    plusListener.onItemPlusClick(v, at);
                }
            }
        });
    }

    /** Row tap with the row's string. */
    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /** Row tap with the row's position. */
    public void setPlusListener(OnRecyclerViewItemPlusClickListener plusListener) {
        this.plusListener = plusListener;
    }

    public void setOnEmptyClickListener(OnEmptyClickListener emptylistener) {
        this.emptylistener = emptylistener;
    }

    /** Tap on the placeholder row of an empty list. */
    public interface OnEmptyClickListener {
        void onEmptyClick();
    }
}

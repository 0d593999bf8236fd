package com.jaldevo.lib.base.framework.water.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.jaldevo.lib.base.R;

/**
 * Editable option list of a watermark item: each row is a text field writing straight into the
 * list, with a delete button; rows can be dragged to reorder. getList hands out the adapter's own
 * list.
 */
public class SetWaterListAdapter extends RecyclerView.Adapter<SetWaterListAdapter.ItemViewHolder>
        implements MoveTouchCallback.ItemTouchAdapter {

    private final List<String> items = new ArrayList<>();
    private final Context context;

    public SetWaterListAdapter(Context context) {
        this.context = context;
    }

    public List<String> getList() {
        return items;
    }

    /**
     * Refills the list in place (also safe when given the list from getList); no refresh.
     */
    public void resetList(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_pick, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The watcher is detached while the recycled field is refilled, so the old row is not
        // overwritten.
        holder.bound = false;
        holder.et.setText(items.get(position));
        holder.bound = true;
        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    items.remove(pos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onMove(int srcPosition, int targetPosition) {
        if (srcPosition < 0 || targetPosition < 0 || srcPosition >= items.size() || targetPosition >= items.size()) {
            return;
        }
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(srcPosition, targetPosition);
    }

    @Override
    public void onSwiped(int position) {
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        EditText et;
        ImageView delIv;
        boolean bound;

        ItemViewHolder(View itemView) {
            super(itemView);
            et = itemView.findViewById(R.id.item_water_pick_et);
            delIv = itemView.findViewById(R.id.item_water_pick_del);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int pos = getAdapterPosition();
                    if (bound && pos != RecyclerView.NO_POSITION && pos < items.size()) {
                        items.set(pos, s.toString());
                    }
                }
            });
        }
    }
}

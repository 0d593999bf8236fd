package com.jaldevo.lib.base.framework.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.data.WaterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the watermark fill-in popup: one per editable item, showing its title, its current
 * content (or a prompt) and a star when it is required. A tap hands the item and its row position
 * to the listener, which opens the value editor.
 */
public class EditWaterListAdapter extends RecyclerView.Adapter<EditWaterListAdapter.ItemViewHolder> {

    private final List<WaterItem> items = new ArrayList<>();
    private final Context context;
    private OnItemClickListener mOnItemClickListener;

    public EditWaterListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows exactly the given items (the same objects, so edits reach the caller's list).
     */
    public void resetList(List<WaterItem> list) {
        List<WaterItem> copy = new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
    }

    /**
     * Puts an edited item back at its row; the caller refreshes the view.
     */
    public void refreshData(WaterItem item, int position) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_edit, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        WaterItem item = items.get(position);
        holder.titleTv.setText(item.getTitle() == null ? "" : item.getTitle());
        holder.needTv.setVisibility(item.isNeedFlag() ? View.VISIBLE : View.INVISIBLE);
        if (item.getContent() != null && !StringUtils.isEmpty(item.getContent())) {
            holder.valueTv.setText(item.getContent());
            holder.valueTv.setTextColor(context.getResources().getColor(R.color.water_text));
        } else {
            holder.valueTv.setText(item.isCustomFlag() ? "请选择" : "请输入");
            holder.valueTv.setTextColor(context.getResources().getColor(R.color.water_hint));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, items.get(pos), pos);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, WaterItem item, int position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView needTv;
        TextView valueTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.item_water_edit_title);
            needTv = itemView.findViewById(R.id.item_water_edit_need);
            valueTv = itemView.findViewById(R.id.item_water_edit_value);
        }
    }
}

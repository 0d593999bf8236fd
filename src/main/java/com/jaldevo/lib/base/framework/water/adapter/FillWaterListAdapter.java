package com.jaldevo.lib.base.framework.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of a watermark item's preset options; the checked row is marked and a tap
 * checks it and reports its text.
 */
public class FillWaterListAdapter extends RecyclerView.Adapter<FillWaterListAdapter.ItemViewHolder> {

    private final List<String> items = new ArrayList<>();
    private final Context context;
    private String checked = "";
    private OnItemClickListener mOnItemClickListener;

    public FillWaterListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the options, with the one equal to checked marked (none when null or not listed).
     */
    public void resetList(List<String> list, String checked) {
        List<String> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
        this.checked = checked == null ? "" : checked;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_fill, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String str = items.get(position);
        holder.nameTv.setText(str);
        boolean isChecked = StringUtils.equals(str, checked);
        holder.checkIv.setImageResource(isChecked ? R.mipmap.ic_common_checked : R.mipmap.ic_unchecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                checked = items.get(pos);
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(checked);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String str);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageView checkIv;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.item_water_fill_name);
            checkIv = itemView.findViewById(R.id.item_water_fill_check);
        }
    }
}

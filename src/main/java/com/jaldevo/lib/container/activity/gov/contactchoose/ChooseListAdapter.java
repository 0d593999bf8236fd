/*
 * Copies the rows it is given and binds each one to a name, an optional second line, and either a
 * check box or an arrow; every row tap goes to the single listener, which the chooser uses to open
 * departments or toggle people. Check state is read from the caller's picked-id set at each bind,
 * so a resetList after a pick is what updates the boxes.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.container.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shows one row per department or person of the chooser. People carry a check box that mirrors
 * the picked ids; departments show an arrow instead.
 */
public class ChooseListAdapter extends RecyclerView.Adapter<ChooseListAdapter.ItemViewHolder> {
    private final List<ChooseItem> items = new ArrayList<>();
    private final Context context;
    private final Set<String> pickedIds;
    private OnItemClickListener listener;

    /**
     * @param pickedIds the caller's live set of picked ids, read on every bind
     */
    public ChooseListAdapter(Context context, Set<String> pickedIds) {
        this.context = context;
        this.pickedIds = pickedIds;
    }

    /**
     * Replaces the rows and refreshes the list.
     */
    public void resetList(List<? extends ChooseItem> data) {
        // Rows are copied, so later changes to the caller's list show only at the next resetList;
        // null clears the list.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // A full refresh, because any pick can change check states, not only a change of rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ChooseItem item = items.get(position);
        holder.nameTv.setText(item.getChooseName());
        String desc = item.getChooseDesc();
        // A null or empty description hides the second line, so departments, whose description is
        // "", show only their name.
        holder.descTv.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        holder.descTv.setText(desc);
        holder.checkBox.setVisibility(item.isDept() ? View.GONE : View.VISIBLE);
        // Departments are never checked, even if their id is in the picked set.
        holder.checkBox.setChecked(!item.isDept() && pickedIds.contains(item.getChooseId()));
        holder.arrowTv.setVisibility(item.isDept() ? View.VISIBLE : View.GONE);
        // The listener is read at tap time, so one set after binding still gets clicks; while it
        // is null, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 设置列表整行点击事件触发监听
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 整行点击：部门进入下级，人员勾选或取消
     */
    public interface OnItemClickListener {
        void onItemClick(ChooseItem item);
    }

    /**
     * 每一列表项
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView nameTv;
        private final TextView descTv;
        private final TextView arrowTv;

        public ItemViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.item_choose_cb);
            nameTv = view.findViewById(R.id.item_choose_name);
            descTv = view.findViewById(R.id.item_choose_desc);
            arrowTv = view.findViewById(R.id.item_choose_arrow);
        }
    }
}

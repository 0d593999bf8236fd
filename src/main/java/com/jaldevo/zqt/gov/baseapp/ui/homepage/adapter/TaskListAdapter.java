/*
 * Shows task names in a RecyclerView, or a single status row in their place once setEmpty is
 * called. The empty field selects the mode: getItemCount and onBindViewHolder both read it, and
 * resetList switches back to tasks. The datas list belongs to the caller and is cleared and filled
 * in place. addList and resetList never notify the RecyclerView, so a notify call must follow
 * them.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.TaskData;

import java.util.List;

/**
 * Rows of a task list; a tap hands the row's TaskData to the listener. setEmpty shows one row
 * in place of the list: 0 no tasks, 1 a failed load.
 */
public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<TaskData> datas;
    private OnRecyclerViewItemClickListener listener;
    /** -1 shows the tasks; 0 or 1 the empty row. */
    private int empty = -1;

    public TaskListAdapter(Context context, List<TaskData> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the tasks means a later addList starts from nothing instead of appending to stale
     * rows.
     */
    public void setEmpty(int empty) {
        this.empty = empty;
        datas.clear();
        notifyDataSetChanged();
    }

    public void resetList(List<TaskData> list) {
        empty = -1;
        datas.clear();
        addList(list);
    }

    /**
     * A null list is ignored. Otherwise the rows are appended, which is how later pages extend the
     * list.
     */
    public void addList(List<TaskData> list) {
        if (list != null) {
            datas.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        // Any value of 0 or more shows exactly one row, for example empty=1 with 20 tasks loaded.
        // With empty=-1 and no tasks, nothing is shown at all.
        return empty >= 0 ? 1 : datas.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_list, parent, false);
        // ViewHolder is abstract, hence the empty subclass; rows are reached through itemView and
        // there is one view type.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView name = holder.itemView.findViewById(R.id.item_task_name);
        if (empty >= 0) {
            // Only 0 gives the no-tasks text; every other value of 0 or more, such as 2, shows the
            // failure text.
            name.setText(empty == 0 ? "暂无任务" : "加载失败，请稍后重试");
            // Views are recycled, so a row that once held a task would otherwise keep that task's
            // click handler.
            holder.itemView.setOnClickListener(null);
            return;
        }
        TaskData task = datas.get(position);
        name.setText(task.getName());
        // The task is captured at bind time, but listener is read at tap time, so setListener also
        // works after binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, task);
            }
        });
    }
}

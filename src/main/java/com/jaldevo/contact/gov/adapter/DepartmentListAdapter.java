/*
 * Shows one department name per row from a fixed layout and reports row taps to one optional
 * listener with the row's current adapter position, so the caller looks the department up in its
 * own list. setItems replaces the list without notifying, so callers notify afterwards.
 */
package com.jaldevo.contact.gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.data.DepartmentsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments of one org level, one name per row.
 */
public class DepartmentListAdapter extends RecyclerView.Adapter<DepartmentListAdapter.Holder> {

    private final Context context;
    private List<DepartmentsData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public DepartmentListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DepartmentsData> items) {
        // Stored as given, null included, so callers pass a non-null list; getItemCount reads its
        // size.
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_contact_department, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener is read at tap time, so one set after binding still receives
                    // taps; the position may be NO_POSITION (-1) for a row being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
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

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // item_contact_department must hold a TextView with this id.
            name = view.findViewById(R.id.item_department_name);
        }
    }
}

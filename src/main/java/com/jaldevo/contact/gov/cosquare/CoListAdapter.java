/*
 * RecyclerView adapter that lists CompanyData rows, each showing a company name and a styled
 * status badge, and can show a single placeholder row instead. It works on the list the caller
 * passes to the constructor. resetList and addList change that list and clear the placeholder flag
 * but call no notify method, so the caller must notify afterwards. setEmpty clears the list and
 * notifies both the removals and the placeholder insert. A click on a company row sends its
 * CompanyData to the OnRecyclerViewItemClickListener, and a click on the placeholder image goes to
 * OnEmptyClickListener.
 */
package com.jaldevo.contact.gov.cosquare;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.cosquare.data.CompanyData;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;

import java.util.List;
import java.util.Random;

public class CoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<CompanyData> items;
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * View type of the placeholder row; company rows use the default type 0 from the superclass.
     */
    private final int EMPTY_VIEW = 1;
    /**
     * Either 0 or EMPTY_VIEW (1). It is added straight to the item count, so it also counts
     * placeholder rows. resetList and addList set it back to 0.
     */
    private int mEmptyType = 0;
    private OnRecyclerViewItemClickListener listener;
    private OnEmptyClickListener emptylistener;
    private onItemBtnListener onItemBtnListener;

    public CoListAdapter(Context context, List<CompanyData> data) {
        this.items = data;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    private int randomColor() {
        Random random = new Random();
        String[] bgColorArray = {"#eb4949", "#499deb", "#eba849", "#26b3e3"};
        return Color.parseColor(bgColorArray[random.nextInt(bgColorArray.length)]);
    }

    /**
     * 设置无数据，空视图
     */
    public void setEmpty() {
        // Removal is announced first with the old size, for example notifyItemRangeRemoved(0, 5)
        // for five rows, so the RecyclerView sees zero rows before the placeholder is inserted at
        // position 0.
        if (!items.isEmpty()) {
            int oldSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
        // The guard stops a repeated setEmpty from sending a second insert while the count stays
        // at 1.
        if (mEmptyType != EMPTY_VIEW) {
            mEmptyType = EMPTY_VIEW;
            notifyItemInserted(0);
        }
    }

    /**
     * Refills the constructor's list instance in place instead of swapping the reference; data
     * must be non-null, or addAll throws.
     */
    public void resetList(List<CompanyData> data) {
        mEmptyType = 0;
        items.clear();
        items.addAll(data);
    }

    public void addList(List<CompanyData> data) {
        mEmptyType = 0;
        items.addAll(data);
    }

    @Override
    public int getItemCount() {
        // Three companies with no placeholder give 3; after setEmpty this gives 0 + 1 = 1.
        return items != null ? items.size() + mEmptyType : mEmptyType;
    }

    @Override
    public int getItemViewType(int position) {
        // While the flag is set the list holds no companies, only the placeholder.
        if (mEmptyType == EMPTY_VIEW) {
            return EMPTY_VIEW;
        }
        // The superclass returns 0 for every position, which onCreateViewHolder treats as a
        // company row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Company rows index items by adapter position directly, which matches only while
        // mEmptyType is 0.
        if (EMPTY_VIEW != getItemViewType(position)) {
            final CompanyData data = items.get(position);
            // A null name skips setText, so a recycled view keeps the text it was last bound with.
            if (data.getCompany_name_s() != null) {
                ((ItemViewHolder) holder).companyNameTv.setText(data.getCompany_name_s());
            }
            if (data.getCompany_status_s() != null) {
                // The status 注销 gets the grey style (new_tv_shape1, color_666666); any other
                // non-null status gets new_tv_shape with color_0FC590.
                if (TextUtils.equals(data.getCompany_status_s(), "注销")) {
                    ((ItemViewHolder) holder).statusTv.setBackgroundResource(R.drawable.new_tv_shape1);
                    ((ItemViewHolder) holder).statusTv.setTextColor(context.getResources().getColor(R.color.color_666666));
                } else {
                    ((ItemViewHolder) holder).statusTv.setBackgroundResource(R.drawable.new_tv_shape);
                    ((ItemViewHolder) holder).statusTv.setTextColor(context.getResources().getColor(R.color.color_0FC590));
                }
                ((ItemViewHolder) holder).statusTv.setText(data.getCompany_status_s());
            }

            ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The item is looked up again at click time using the position captured
                        // when the row was bound.
                        listener.onItemClick(v, items.get(position));
                    }
                }
            });
            ((ItemViewHolder) holder).itemView.setTag(data);

        } else {
            ((EmptyViewHolder) holder).mEmptyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptylistener != null) {
                        emptylistener.onEmptyClick();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards the view's tag, which for company rows is the CompanyData set in
        // onBindViewHolder.
        if (listener != null) {
            listener.onItemClick(v, v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Company rows inflate item_co_list and the placeholder inflates layout_no_data; the type
        // comes from getItemViewType.
        if (EMPTY_VIEW != viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_co_list, parent, false));
        } else {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_no_data, parent, false));
        }
    }

    /**
     * 设置列表没数据时的显示属性触发监听
     *
     * @param emptylistener
     */
    public void setOnEmptyClickListener(OnEmptyClickListener emptylistener) {
        this.emptylistener = emptylistener;

    }

    public void setOnItemBtnClickListener(onItemBtnListener onItemBtnListener) {
        this.onItemBtnListener = onItemBtnListener;

    }

    /**
     * 设置列表整行点击事件触发监听
     *
     * @param listener
     */
    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 空布局点击触发监听
     */
    public interface OnEmptyClickListener {
        void onEmptyClick();
    }

    /**
     * 无数据时的提示界面
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mEmptyImageView;

        public EmptyViewHolder(View view) {
            super(view);
            // empty_iv is the view that onBindViewHolder gives the empty-click listener.
            mEmptyImageView = view.findViewById(R.id.empty_iv);
        }
    }

    /**
     * 每一列表项
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView companyNameTv;
        private TextView statusTv;

        public ItemViewHolder(View view) {
            super(view);
            // Name and status views that onBindViewHolder fills for each company row.
            companyNameTv = view.findViewById(R.id.contact_frg_company_name);
            statusTv = view.findViewById(R.id.contact_frg_company_type);
        }
    }

    /**
     * 列表中的按钮
     */
    public interface onItemBtnListener {
        void onBtnClick(Object obj);
    }

}

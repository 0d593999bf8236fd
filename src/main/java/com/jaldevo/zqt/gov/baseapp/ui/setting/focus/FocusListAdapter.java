/*
 * Backs a RecyclerView of focus entries whose rows swipe open to show a delete button. The adapter
 * has two modes set by mEmptyType. At 0 it binds one row per FocusData. At 1 every position
 * reports EMPTY_VIEW, and after setEmpty a single placeholder row shows text picked by
 * mEmptyTvType. setEmpty switches to the placeholder and sends change notices; addList and
 * resetList switch back but send none, so the caller must call a notify method afterwards. Clicks
 * go out through four optional listeners: delete, detail, whole-row item click and placeholder
 * click.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;
import com.jaldevo.lib.base.view.swip.SwipeMenuLayout;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.data.FocusData;

import java.util.List;
import java.util.Random;

public class FocusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list, kept by reference; addList, resetList, removeData and setEmpty change it
     * in place.
     */
    private List<FocusData> items;
    private Context context;
    private onSwipeListener mOnSwipeListener;
    private onItemDetailListener mOnItemDetailListener;
    private OnRecyclerViewItemClickListener listener;
    private OnEmptyClickListener emptylistener;
    private LayoutInflater mLayoutInflater;

    // View type of the empty placeholder
    private final int EMPTY_VIEW = 1;

    // 1 while the empty placeholder is shown, otherwise 0
    private int mEmptyType = 0;
    // Empty placeholder text: 0 no more data, 1 network or server error
    private int mEmptyTvType = 0;

    public FocusListAdapter(Context context, List<FocusData> items) {
        this.items = items;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Picks one of the four colors at random on each call, using a fresh Random.
     */
    private int randomColor() {
        Random random = new Random();
        String[] bacColor = {"#eb4949", "#499deb", "#eba849", "#26b3e3"};
        String str = bacColor[random.nextInt(bacColor.length)];
        int color = Color.parseColor(str);
        return color;
    }

    /**
     * Leaves empty mode and appends, but sends no change notice; the caller must notify the
     * RecyclerView.
     */
    public void addList(List<FocusData> mList) {
        mEmptyType = 0;
        items.addAll(mList);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // one extra row for the empty placeholder when shown
            return items.size() + mEmptyType;
        }
        // With a null list the count is 0, or 1 while the placeholder is on.
        return mEmptyType;
    }

    @Override
    public int getItemViewType(int position) {
        // In empty mode every position is treated as the placeholder, which is why setEmpty clears
        // items so the count is exactly 1.
        if (mEmptyType == EMPTY_VIEW) {
            return EMPTY_VIEW;
        }
        // The default type is 0, so data rows never collide with EMPTY_VIEW (1).
        return super.getItemViewType(position);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLl;
        private Button del;
        private ImageView photoAv;
        private TextView titleTv;

        public ItemViewHolder(View view) {
            super(view);
            contentLl = view.findViewById(R.id.item_focus_content);
            del = view.findViewById(R.id.btnDelete);
            photoAv = view.findViewById(R.id.item_focus_list_iv);
            titleTv = view.findViewById(R.id.item_focus_list_title);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (EMPTY_VIEW != getItemViewType(position)) {
            final FocusData item = items.get(position);
            if (item.getName() != null) {
                ((ItemViewHolder) holder).titleTv.setText(item.getName());
            } else {
                ((ItemViewHolder) holder).titleTv.setText("");
            }
            ((ItemViewHolder) holder).photoAv.setImageResource(R.mipmap.ic_setting_avatar);
            if (item.getIcon() != null) {
                // icon is a data URI; the Base64 payload follows the comma
                String icon = item.getIcon();
                // Only the part after the first comma is decoded. Without a comma, the row keeps
                // the layout's default avatar.
                String[] iconStr = icon.split(",");
                // A value shaped like prefix,payload splits into two parts and the second is
                // decoded; if decoding fails the bitmap is null and the image is cleared.
                if (iconStr.length > 1) {

                    ((ItemViewHolder) holder).photoAv.setImageBitmap(stringtoBitmap(iconStr[1]));
                }
            }
            ((SwipeMenuLayout) ((ItemViewHolder) holder).itemView).setIos(false).setLeftSwipe(true);

            ((ItemViewHolder) holder).del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        ((SwipeMenuLayout) ((ItemViewHolder) holder).itemView).quickClose();
                        // position is the one captured at bind time; removeData calls
                        // notifyDataSetChanged, which rebinds every row so these captured
                        // positions stay current.
                        mOnSwipeListener.onDel(position, item);
                    }
                }
            });


            ((ItemViewHolder) holder).contentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gets the bind-time position and item; no null check on this listener, unlike
                    // the others.
                    mOnItemDetailListener.onDetailClick(position, item);
                }
            });

            ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the item again by position at click time instead of using the
                        // captured item.
                        listener.onItemClick(v, items.get(position));
                    }
                }
            });
            ((ItemViewHolder) holder).itemView.setTag(item);
        } else {
            // Any other type leaves the text as the layout, or the recycled holder, had it.
            if (mEmptyTvType == 0) {
                ((EmptyViewHolder) holder).mEmptyTv.setText("没有更多数据了");
            } else if (mEmptyTvType == 1) {
                ((EmptyViewHolder) holder).mEmptyTv.setText("网络或服务器出现异常");
            }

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

    /**
     * Sends the view's tag, which onBindViewHolder sets to that row's FocusData.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, view.getTag());
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mEmptyImageView;
        private TextView mEmptyTv;

        public EmptyViewHolder(View view) {
            super(view);
            mEmptyImageView = view.findViewById(R.id.empty_iv);
            mEmptyTv = view.findViewById(R.id.empty_tv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Picks the layout by view type: item_focus_list for data rows, layout_no_data for the
        // placeholder.
        if (EMPTY_VIEW != viewType) {
            holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_focus_list, parent, false));
        } else {
            holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_no_data, parent, false));
        }
        return holder;
    }

    /**
     * notifyDataSetChanged after notifyItemRemoved rebinds all rows, so click handlers pick up
     * their new positions.
     */
    public void removeData(int postion) {
        items.remove(postion);
        notifyItemRemoved(postion);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place and leaves empty mode; like addList, it sends no change
     * notice.
     */
    public void resetList(List<FocusData> mList) {
        mEmptyType = 0;
        items.clear();
        items.addAll(mList);
    }

    public interface onSwipeListener {
        void onDel(int pos, FocusData focusData);

        void onTop(int pos);
    }

    public interface OnEmptyClickListener {
        void onEmptyClick();
    }

    public interface onItemDetailListener {
        void onDetailClick(int pos, FocusData focusData);
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    public void setOnItemDetailClickListener(onItemDetailListener mOnItemDetailListener) {
        this.mOnItemDetailListener = mOnItemDetailListener;
    }

    /**
     * Clears the list and shows the empty placeholder; type 0 no more data, 1 network or server error.
     */
    public void setEmpty(int type) {
        // For example, with 5 items setEmpty(1) removes positions 0 to 4, then inserts the
        // placeholder at 0, so the count goes 5 to 1 and the error text shows. A second call finds
        // no items and empty mode already on, so it only stores the type and sends no notice; a
        // placeholder already bound keeps its old text until it is bound again.
        mEmptyTvType = type;
        if (!items.isEmpty()) {
            int length = items.size();
            items.clear();
            notifyItemRangeRemoved(0, length);
        }
        if (mEmptyType != EMPTY_VIEW) {
            mEmptyType = EMPTY_VIEW;
            notifyItemInserted(0);
        }
    }

    public void setOnEmptyClickListener(OnEmptyClickListener emptylistener) {
        this.emptylistener = emptylistener;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the text is not valid Base64, which Base64.decode rejects with an
     * exception caught here. It also returns null when the bytes are not an image BitmapFactory
     * can read.
     */
    public Bitmap stringtoBitmap(String string) {
        // decode a Base64 string into a bitmap
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}

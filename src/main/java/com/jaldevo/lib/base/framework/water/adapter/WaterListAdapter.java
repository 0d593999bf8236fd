/*
 * Binds a list of WaterItem rows into RecyclerView rows, choosing each row's value text, image,
 * arrow and clear icons from its type flag, default flag and show flag. Address, coordinates,
 * template type and stored user info are held on the adapter and read while binding, so they must
 * be set before rows are bound or rebound. Clicks on a row, its check icon or its clear icon, and
 * moves reported through MoveTouchCallback change the shared items list in place and pass it back
 * through the matching listener interface.
 */
package com.jaldevo.lib.base.framework.water.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WaterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoveTouchCallback.ItemTouchAdapter {

    /**
     * Backing list owned by the adapter. getList returns this same instance and resetList refills
     * it in place, so a caller holding the reference sees later changes. addList and resetList do
     * not notify the RecyclerView; callers must do that themselves.
     */
    private List<WaterItem> items;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnDelClickListener  mOnDelClickListener;
    private OnDragClickListener  mOnDragClickListener;
    private OnCheckClickListener mOnCheckClickListener;

    private LayoutInflater mLayoutInflater;
    private OnRecyclerViewItemClickListener listener;
    private String address;//地址
    private String coordinates;
    /**
     * Read once in the constructor. Flag 8 rows show its real name, or empty text when it is null.
     */
    private UserInfo userInfo;
    /**
     * Only the value 1 is tested: it picks the format with seconds for flag 3 rows, and any other
     * value picks the format with the weekday name.
     */
    private int waterType;//水印模板类型


    public WaterListAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        userInfo = StorageHelper.userInfo();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(WaterItem item){
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<WaterItem> getList() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each listener below captures this item, so a click acts on the item that was bound here.
        WaterItem item = items.get(holder.getLayoutPosition());
        ItemViewHolder myHolder = (ItemViewHolder) holder;

        // Holders are recycled, so every view is reset first; otherwise a row would keep the
        // image, clear icon or text of the item it showed before.
        myHolder.valueTv.setText("");
        myHolder.valueTv.setVisibility(View.GONE);
        myHolder.iv.setVisibility(View.GONE);
        myHolder.rightIv.setVisibility(View.VISIBLE);
        myHolder.clearIv.setVisibility(View.GONE);
        myHolder.titleTv.setText("");
        if(item.getTitle()!=null)
            myHolder.titleTv.setText(item.getTitle());

        // Flags 0, 1, 5 and 6 never show raw content at this step: 0 and 1 are handled next, 5
        // loads an image, and 6 keeps the empty text.
        if(item.getContent()!=null && item.getTypeFlag()!=5&&item.getTypeFlag()!=6&& item.getTypeFlag()!=0 && item.getTypeFlag()!=1)
            myHolder.valueTv.setText(item.getContent());

        // A flag 4 row with null or empty content falls back to a fixed placeholder title.
        if(item.getTypeFlag()==4&&(item.getContent()==null||StringUtils.isEmpty(item.getContent())))
            myHolder.valueTv.setText("这里是自定义标题");

        // Only for flags 0 and 1 on non-default items: a custom item shows the prompt text,
        // otherwise the content. Example: typeFlag 1, customFlag false, content "A" shows "A".
        if(item.getContent()!=null && (item.getTypeFlag()==0 || item.getTypeFlag()==1 )&& !item.isDefaultFlag())
            myHolder.valueTv.setText(item.isCustomFlag() ? "请选择" : StringUtils.isEmpty(item.getContent()) ?"" : item.getContent());

        // For flag 5 the content is an image URL loaded with Glide; the error icon shows while
        // loading and on failure, and the clear icon is shown.
        if(item.getTypeFlag()==5 && item.getContent()!=null && !StringUtils.isEmpty(item.getContent())){
            GlideUrl glideUrl = new GlideUrl(item.getContent(), new LazyHeaders.Builder().build());
            RequestOptions options = new RequestOptions();
            options.error(R.mipmap.common_image_error);
            options.placeholder(R.mipmap.common_image_error);
            Glide.with(context).load(glideUrl).apply(options).into(myHolder.iv);
            myHolder.iv.setVisibility(View.VISIBLE);
            myHolder.valueTv.setText("");
            myHolder.clearIv.setVisibility(View.VISIBLE);
            myHolder.clearIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=mOnDelClickListener){
                        // Sets content to an empty string, so on the next bind this row takes the
                        // hint branch below. Nothing is rebound here; the delete listener receives
                        // the whole list.
                        item.setContent("");
                        mOnDelClickListener.onItemClick(items);
                    }
                }
            });
        }else if(item.isShowFlag() && item.getTypeFlag()==5){
            // A shown flag 5 row with no image gets a hint text instead.
            myHolder.valueTv.setText("点击更换图片和图片预览小图");
            myHolder.valueTv.setVisibility(View.VISIBLE);
        }

        if(item.getTypeFlag()==3){
            // The time is read at bind time, so it changes only when the row is rebound. waterType
            // 1 shows the date and time with seconds; any other value shows the date, weekday name
            // and time to the minute, in the default locale.
            if(waterType==1) {
                //获取当前时间
                long time=System.currentTimeMillis();
                Date mDate = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strTime = sdf.format(mDate);
                myHolder.valueTv.setText(strTime);
            }else{
                //获取当前时间
                long time=System.currentTimeMillis();
                Date mDate = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm");
               String strTime = sdf.format(mDate);
                myHolder.valueTv.setText(strTime);
            }
        }

        // Flags 8, 9, 2, 3 and 7 take their value from the adapter, the device or the clock rather
        // than from content. Their arrow is hidden with INVISIBLE, so it keeps its space.
        if(item.getTypeFlag()==8) {
            myHolder.rightIv.setVisibility(View.INVISIBLE);
            myHolder.valueTv.setText(userInfo!=null?userInfo.getRealname():"");
        }else if(item.getTypeFlag()==9) {
            myHolder.rightIv.setVisibility(View.INVISIBLE);
            myHolder.valueTv.setText(android.os.Build.BRAND);
        }

        if(item.getTypeFlag()==2){
            myHolder.rightIv.setVisibility(View.INVISIBLE);
            myHolder.valueTv.setText(address);
        }

        if(item.getTypeFlag()==3){
            myHolder.rightIv.setVisibility(View.INVISIBLE);
        }
        if(item.getTypeFlag()==7){
            myHolder.rightIv.setVisibility(View.INVISIBLE);
            myHolder.valueTv.setText(coordinates);
        }

        // Default items also hide the arrow, which matches the click filter below that ignores
        // them.
        if(item.isDefaultFlag()){
            myHolder.rightIv.setVisibility(View.INVISIBLE);
        }

        // The show flag drives the check icon and the status text. When it is false, the value
        // text stays GONE from the reset above.
        if(item.isShowFlag()){
            myHolder.statusTv.setVisibility(View.GONE);
            myHolder.valueTv.setVisibility(View.VISIBLE);
            myHolder.smoothCheckBox.setImageResource(R.mipmap.ic_common_checked);
        }
        else{
            myHolder.statusTv.setVisibility(View.VISIBLE);
            myHolder.smoothCheckBox.setImageResource(R.mipmap.ic_unchecked);
        }
        myHolder.smoothCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle happens only when a check listener is set; without one the click does
                // nothing.
                if (null != mOnCheckClickListener) {
                    boolean flag = item.isShowFlag();
                    item.setShowFlag(!flag);
                    // No rebind happens here; the check listener receives the list and the toggled
                    // item.
                    items.get(holder.getLayoutPosition()).setShowFlag(!flag);

                    mOnCheckClickListener.onItemClick(items,item);
                }
            }
        });
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows whose values come from the adapter, the device or the clock (flags 8, 9, 7,
                // 2, 3) and default rows do not report clicks.
                if(item.getTypeFlag()!=8&& item.getTypeFlag()!=9 && item.getTypeFlag()!= 7&& item.getTypeFlag()!= 2&& item.getTypeFlag()!= 3 &&!item.isDefaultFlag()) {
                    if (null != mOnItemClickListener)
                        mOnItemClickListener.onItemClick(holder, item);
                }

            }
        });
        // Tags the view with its item, so code that holds only the view can get the item back.
        myHolder.itemView.setTag(items.get(holder.getLayoutPosition()));
    }

    /**
     * Called by the drag callback. A move whose source or target is a default item is refused with
     * a toast. Otherwise the item moves by adjacent swaps, which keeps the others in order: from 1
     * to 3 it swaps (1,2) and then (2,3), so the item lands at 3 and the old items 2 and 3 shift
     * up one.
     */
    @Override
    public void onMove(int srcPosition, int targetPosition) {
        if(items!=null && items.size()>srcPosition && items.size()>targetPosition){
            if(items.get(srcPosition).isDefaultFlag() || items.get(targetPosition).isDefaultFlag()) {
                ToastUtils.showLong("默认项不能移动位置");
                return;
            }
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
        // A single move notice covers the whole chain of swaps, and then the drag listener
        // receives the reordered list.
        notifyItemMoved(srcPosition, targetPosition);
        if (null != mOnDragClickListener)
            mOnDragClickListener.onItemClick(items);
    }

    @Override
    public void onSwiped(int position) {
    }

    /**
     * Looks up the item_water views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView smoothCheckBox;
        private TextView valueTv;
        private ImageView rightIv;
        private ImageView clearIv;
        private ImageView iv;
        private TextView statusTv;
        public TextView titleTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            smoothCheckBox = itemView.findViewById(R.id.item_water_check);
            titleTv = itemView.findViewById(R.id.item_water_title);
            statusTv = itemView.findViewById(R.id.item_water_status);
            iv = itemView.findViewById(R.id.item_water_img);
            valueTv = itemView.findViewById(R.id.item_water_value);
            rightIv = itemView.findViewById(R.id.item_water_rightIv);
            clearIv = itemView.findViewById(R.id.item_water_clearIv);
        }
    }

    /**
     * 重置list
     *
     * @param items
     */
    public void resetList(List<WaterItem> items) {
        // Clears and copies in place, so a list returned earlier by getList stays the same
        // instance. Passing that same list in would clear it before the copy, leaving it empty.
        this.items.clear();
        this.items.addAll(items);
    }

    public interface OnItemClickListener{
        void onItemClick(RecyclerView.ViewHolder viewHolder, WaterItem item);
    }

    public interface OnDelClickListener {
        void onItemClick(List<WaterItem> items);
    }

    public interface OnDragClickListener {
        void onItemClick(List<WaterItem> items);
    }

    public interface OnCheckClickListener {
        void onItemClick(List<WaterItem> items, WaterItem selItem);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water, parent, false);
        return new ItemViewHolder(view);
    }
    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Flag 2 rows show the address and flag 7 rows show the coordinates. New values appear only after
     * the rows are rebound.
     */
    public void setAddress(String address,String coordinates){
        this.address = address;
        this.coordinates = coordinates;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.mOnItemClickListener = itemClickListener;
    }
    public void setOnDelClickListener(OnDelClickListener itemClickListener){
        this.mOnDelClickListener = itemClickListener;
    }
    public void setOnDragClickListener(OnDragClickListener itemClickListener){
        this.mOnDragClickListener = itemClickListener;
    }
    public void setOnChekClickListener(OnCheckClickListener itemClickListener){
        this.mOnCheckClickListener = itemClickListener;
    }

    /**
     * Takes effect the next time flag 3 rows are bound.
     */
    public void setWaterType(int waterType){
        this.waterType = waterType;
    }
}

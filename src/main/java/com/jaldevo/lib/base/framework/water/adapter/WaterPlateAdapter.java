/*
 * Shows watermark templates as rows with a rounded thumbnail and a title, and marks the row whose
 * id equals the id stored through StorageHelper. The selection lives in StorageHelper, not in the
 * adapter: tapping a row saves its id, tells the select listener, then rebinds the previously
 * marked row and the tapped one so the mark moves. oldPosition tracks the last marked row for that
 * rebind. The edit button appears only on the marked row and passes its template to the edit
 * listener.
 */
package com.jaldevo.lib.base.framework.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.StorageHelper;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterList;

import java.util.List;

public class WaterPlateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied. setItems swaps the reference and rebinds every row, and a
     * null list counts as empty.
     */
    private List<WaterList> items;
    private UserInfo userInfo;
    /**
     * Position of the last row bound as selected, or the last position passed to refreshView. It
     * starts at 0, so the first refresh also rebinds row 0.
     */
    private int oldPosition;
    public interface OnEditClickListener{
        void onEditClick(WaterList waterList);
    }
    private  OnEditClickListener onEditClickListener;

    public void setOnEditClickListener(OnEditClickListener onEditClickListener){
        this.onEditClickListener = onEditClickListener;
    }


    public interface OnSelectClickListener{
        void onSelectClick(WaterList waterList);
    }
    private  OnSelectClickListener onSelectClickListener;

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener){
        this.onSelectClickListener = onSelectClickListener;
    }

    public WaterPlateAdapter(Context context, List<WaterList> items){
        this.userInfo = StorageHelper.userInfo();
        this.items = items;
        this.context = context;
    }

    /**
     * Rebinds the last marked row, so it redraws against whatever id is stored now.
     */
    public void clean(){
        notifyItemChanged(oldPosition);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the default value, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Resets the recycled views, so the unmarked state is the default and only the matching
        // row changes it.
        itemViewHolder.picIv.setImageDrawable(null);
        itemViewHolder.titleTv.setText(null);
        itemViewHolder.bgLl.setBackground(context.getResources().getDrawable(R.drawable.item_waterplate_uncheck));
        itemViewHolder.editLl.setVisibility(View.GONE);
        itemViewHolder.checkedIv.setVisibility(View.GONE);
        WaterList waterList = items.get(position);
        if (null != waterList) {
            if (null != waterList.getTitle())
                itemViewHolder.titleTv.setText(waterList.getTitle());

            if(waterList.getPic() != null && !StringUtils.isEmpty(waterList.getPic())){
                itemViewHolder.titleTv.setText(waterList.getTitle());
                RequestOptions requestOptions = new RequestOptions();
                // Rounds the corners by 4dp converted to pixels. Skipping the memory cache and
                // using RESOURCE disk caching means the transformed thumbnail is read back from
                // disk.
                RequestOptions mRequestOptions =  RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(4)));
                Glide.with(context)
                        .asBitmap()
                        .apply(mRequestOptions)
                        .load(waterList.getPic())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(itemViewHolder.picIv);
            }else{
                // Cancels any pending Glide request on this view first, so a late load for its
                // previous item cannot replace the default image.
                Glide.with(context).clear(itemViewHolder.picIv);
                itemViewHolder.picIv.setImageResource(R.mipmap.ic_waterlistdefault);
            }

            // Binding the marked row also records its position, so refreshView knows which row to
            // unmark.
            if(StringUtils.equals(StorageHelper.getWaterId(),waterList.getId())){
                oldPosition = position;
                itemViewHolder.bgLl.setBackground(context.getResources().getDrawable(R.drawable.item_waterplate_checked));
                itemViewHolder.checkedIv.setVisibility(View.VISIBLE);
                itemViewHolder.editLl.setVisibility(View.VISIBLE);
            }

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is saved first, so the listener and both rebinds already see the new
                    // selection.
                    StorageHelper.saveWaterId(waterList.getId());
                    if(onSelectClickListener != null){
                        onSelectClickListener.onSelectClick(waterList);
                    }
                    // Uses the position captured when this row was bound.
                    refreshView(position);
                }
            });
            itemViewHolder.editLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onEditClickListener != null){
                        onEditClickListener.onEditClick(waterList);
                    }
                }
            });
        }
        // Tags the view with its template, so code that holds only the view can get it back.
        itemViewHolder.itemView.setTag(items.get(position));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView picIv;
        ImageView checkedIv;
        RelativeLayout bgLl;
        LinearLayout editLl;
        TextView titleTv;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.item_waterplate_title);
            bgLl = itemView.findViewById(R.id.item_waterplate_rvbg);
            checkedIv = itemView.findViewById(R.id.item_waterplate_checkediv);
            picIv = itemView.findViewById(R.id.item_waterplate_pic);
            editLl = itemView.findViewById(R.id.item_waterpladte_edit);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_waterplate, parent, false));
    }

    /**
     * Each rebound row is compared against the stored id again. Tapping the marked row makes both
     * positions equal, so that row is simply rebound twice.
     */
    public void refreshView(int postion){
        // 刷新之前取消选中
        notifyItemChanged(oldPosition);
        notifyItemChanged(postion);
        oldPosition = postion;
    }

    public void setItems(List<WaterList> items){
        this.items = items;
        notifyDataSetChanged();
    }


}

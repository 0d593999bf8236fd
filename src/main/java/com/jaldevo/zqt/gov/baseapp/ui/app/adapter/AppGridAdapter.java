/*
 * Binds a list of AppData to grid cells that show a title, an icon and an edit badge, and forwards
 * cell taps to one listener. getView reuses cells through the view holder kept in each view's tag.
 * The badge follows isEdit and canAdd, and the icon comes either from a full URL or from a
 * relative path joined to a base download URL. setData replaces the contents in place and does not
 * notify, so the caller must call notifyDataSetChanged.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this initial list with the caller's list reference, so setData
     * later clears and refills the caller's list as well.
     */
    private List<AppData> appData = new ArrayList<>();
    private OnAppClickListener onAppClickListener;

    public AppGridAdapter(Context context,List<AppData> appData){
        this.mContext = context;
        this.appData = appData;
    }


    @Override
    public int getCount() {
        return appData == null ? 0 : appData.size();
    }

    @Override
    public AppData getItem(int i) {
        return appData == null ? null : appData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new cell stores its views in a holder set as its tag, and a recycled cell reads the
        // holder back, so findViewById runs only once per cell.
        HotCityViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_homeapp_gridview, viewGroup, false);
            holder = new HotCityViewHolder();
            holder.name = view.findViewById(R.id.tv_item_homeapp);
            holder.imageView = view.findViewById(R.id.iv_item_homeapp);
            holder.ivEdit = view.findViewById(R.id.item_homeapp_add);
            view.setTag(holder);
        } else {
            holder = (HotCityViewHolder) view.getTag();
        }
        // The badge is hidden when the app is not in edit mode. In edit mode it shows the add icon
        // when canAdd is true and the chosen icon otherwise.
        if (this.appData.get(position).isEdit) {
            holder.ivEdit.setVisibility(View.VISIBLE);
            if (this.appData.get(position).canAdd) {
                holder.ivEdit.setImageResource(R.mipmap.ic_app_add);
            } else {
                holder.ivEdit.setImageResource(R.mipmap.ic_app_choosed);
            }
        } else {
            holder.ivEdit.setVisibility(View.GONE);
        }
        if (this.appData.get(position) != null) {
            if (appData.get(position).getTitle() != null) {
                holder.name.setText(appData.get(position).getTitle());
            } else {
                holder.name.setText("");
            }
            // The listener is read at click time, so a listener set after binding still receives
            // taps, and the item is looked up by the position captured at bind time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onAppClickListener != null) {
                        onAppClickListener.onAppClick(appData.get(position));
                    }
                }
            });
            // An avatar starting with "http" is loaded as is. Otherwise the path is appended to
            // one of two base download URLs: for "/img/a.png" in a package whose name contains
            // "test", the URL is BASE_DOWNLOAD_URL_YXCOMTEST + "/img/a.png". An empty or null
            // avatar shows the default icon.
            if (appData.get(position).getAvatar() != null && !StringUtils.isEmpty(appData.get(position).getAvatar())) {
                if (appData.get(position).getAvatar().startsWith("http")) {
                    CommonUtils.setImageByUrl(mContext, holder.imageView, appData.get(position).getAvatar());
                } else {
                    String packageName = BaseApplication.application.getPackageName();
                    if (!StringUtils.isEmpty(packageName) && packageName.contains("test")) {
                        CommonUtils.setImageByUrl(mContext, holder.imageView, CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST + appData.get(position).getAvatar());
                    } else {
                        CommonUtils.setImageByUrl(mContext, holder.imageView, CommonConstants.BASE_DOWNLOAD_URL_YXCOM + appData.get(position).getAvatar());
                    }
                }
            } else {
                holder.imageView.setImageResource(R.mipmap.ic_app_default);
            }
        }
        return view;
    }

    public void setData(List<AppData> data) {
        // The copy is taken before clear so that passing this adapter's own list still works;
        // without it, setData(appData) would clear the list and then add nothing.
        List<AppData> copy = new ArrayList<>(data);
        appData.clear();
        appData.addAll(copy);
    }

    public void setOnAppClickListener(AppGridAdapter.OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }


    public interface OnAppClickListener {
        void onAppClick(AppData appData);
    }


    public static class HotCityViewHolder {
        TextView name;
        ImageView imageView;
        ImageView ivEdit;
    }
}

/*
 * Binds banner records to banner pages: each page inflates banner_image_title, loads the record's
 * pic path appended to the test download base URL with Glide, shows the loading drawable as a
 * thumbnail until it arrives, rounds corners by 30 pixels, and shows the record's title.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.zqt.gov.baseapp.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageTitleAdapter extends BannerAdapter<BannerBean, ImageTitleHolder> {
    public ImageTitleAdapter(List<BannerBean> mDatas) {
        super(mDatas);
    }

    @Override
    public ImageTitleHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, since the banner adds the view itself.
        return new ImageTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_image_title, parent, false));
    }

    @Override
    public void onBindView(ImageTitleHolder holder, BannerBean data, int position, int size) {
        Glide.with(holder.itemView)
                .load(CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST  + data.pic)
                .thumbnail(Glide.with(holder.itemView).load(R.drawable.loading))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(holder.imageView);
        holder.title.setText(data.title);
    }
}

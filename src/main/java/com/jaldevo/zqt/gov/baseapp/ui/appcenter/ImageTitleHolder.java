/*
 * Holds the picture and caption views of one banner page.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.zqt.gov.baseapp.R;

/**
 * One banner page (banner_image_title): the picture and its caption.
 */
public class ImageTitleHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView title;

    /**
     * Looks the two views up once per holder, so binding only has to set their content.
     */
    public ImageTitleHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.banner_image);
        title = view.findViewById(R.id.banner_title);
    }
}

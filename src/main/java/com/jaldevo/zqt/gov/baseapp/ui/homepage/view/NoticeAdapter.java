/*
 * Supplies a VerticalBannerView with one TextView per PushData; the banner calls attach, getCount
 * and getView from its setAdapter. Keeping a reference to the banner lets setData rebuild the
 * banner's views for a new list. Before any setAdapter call, setData only stores the list.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaldevo.chat.gov.push.data.PushData;
import com.jaldevo.zqt.gov.baseapp.R;

import java.util.List;

/**
 * The notices of a VerticalBannerView: one line of text each; a tap hands the notice to the
 * listener.
 */
public class NoticeAdapter {

    private List<PushData> data;
    private onItemListener listener;
    private VerticalBannerView banner;

    public NoticeAdapter(List<PushData> data) {
        this.data = data;
    }

    /** Replaces the notices and redraws the banner showing them. */
    public void setData(List<PushData> data) {
        this.data = data;
        if (banner != null) {
            // setAdapter removes all existing views and re-creates one view per notice.
            banner.setAdapter(this);
        }
    }

    public void setOnItemClickListener(onItemListener listener) {
        this.listener = listener;
    }

    void attach(VerticalBannerView banner) {
        this.banner = banner;
    }

    int getCount() {
        // A null list counts as zero notices, so the banner gets no views.
        return data == null ? 0 : data.size();
    }

    View getView(Context context, int position) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_notice, null);
        PushData item = data.get(position);
        view.setText(item.getDes());
        // The notice is captured per view, while listener is read at tap time.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(item);
            }
        });
        return view;
    }

    public interface onItemListener {
        void onClick(PushData pushData);
    }
}

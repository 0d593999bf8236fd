/*
 * Builds a new PopupWindow on each showAsDropDown from the stored MenuItem list, with one inflated
 * row per item whose click is bound to that item's index. Setters only store options, so a change
 * takes effect from the next show. Dimming comes in pairs: the activity window's alpha drops to
 * 0.75 on show and goes back to 1 in the popup's dismiss listener, so a row click or an outside
 * touch both restore it. addMenuList appends, so calling it twice with the same list shows every
 * item twice.
 */
package com.jaldevo.lib.base.view.rightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldevo.lib.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu for the top-right toolbar button. The setters chain; the PopupWindow is built in
 * showAsDropDown, so the menu may be constructed off the UI thread but must be shown on it.
 * Picking a row closes the menu and reports the row's position.
 */
public class TopRightMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    private final Activity mContext;

    /**
     * Grows with each addMenuList call; an item's index here is the position reported to the
     * listener.
     */
    private final List<MenuItem> menuItemList = new ArrayList<>();

    /**
     * Wraps the content by default; setHeight replaces this with a fixed pixel height.
     */
    private int popHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean showIcon = true;

    private boolean dimBackground = true;

    private boolean needAnimationStyle = true;

    /** -1 is the PopupWindow's default animation. */
    private int animationStyle = -1;

    private OnMenuItemClickListener onMenuItemClickListener;

    public TopRightMenu(Activity context) {
        this.mContext = context;
    }

    /**
     * @param height popup height in px
     */
    public TopRightMenu setHeight(int height) {
        this.popHeight = height;
        return this;
    }

    public TopRightMenu showIcon(boolean show) {
        this.showIcon = show;
        return this;
    }

    /** Darkens the activity window while the menu is open. */
    public TopRightMenu dimBackground(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    /** false shows and hides the menu without animation. */
    public TopRightMenu needAnimationStyle(boolean need) {
        this.needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuList(List<MenuItem> list) {
        menuItemList.addAll(list);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        PopupWindow popupWindow = createPopupWindow();
        // The dismiss listener set in createPopupWindow undoes this dimming.
        if (dimBackground) {
            setBackgroundAlpha(0.75f);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    private PopupWindow createPopupWindow() {
        View content = LayoutInflater.from(mContext).inflate(R.layout.trm_popup_menu, null);
        LinearLayout list = content.findViewById(R.id.trm_menu_list);

        // The popup is focusable, so it takes the touches and key events while open.
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, popHeight, true);
        for (int i = 0; i < menuItemList.size(); i++) {
            MenuItem item = menuItemList.get(i);
            // Rows are inflated against list with attachToRoot false, so they get list's layout
            // params, and are added to it by hand below.
            View row = LayoutInflater.from(mContext).inflate(R.layout.trm_item_popup_menu, list, false);
            ImageView icon = row.findViewById(R.id.trm_menu_item_icon);
            TextView text = row.findViewById(R.id.trm_menu_item_text);
            // A null icon leaves the image empty; with showIcon false the view is GONE and takes
            // no space.
            icon.setImageDrawable(item.getIcon());
            icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            text.setText(item.getText());
            // A final copy, so each row's listener keeps its own index; the third row reports 2.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener is called.
                    popupWindow.dismiss();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position);
                    }
                }
            });
            list.addView(row);
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The 4 dp corner radius is turned into pixels with the activity's display metrics.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics()));
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        // 0 turns animation off; otherwise animationStyle is used, where -1 means the default.
        popupWindow.setAnimationStyle(needAnimationStyle ? animationStyle : 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    setBackgroundAlpha(1f);
                }
            }
        });
        return popupWindow;
    }

    private void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not only the area behind the popup.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }
}

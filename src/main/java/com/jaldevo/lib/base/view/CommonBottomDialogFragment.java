/*
 * Shows a dialog fragment pinned to the bottom of the screen, with a header of left, title and
 * right texts above a single-choice list of strings, or above a caller-supplied view that replaces
 * that area. Callers chain the setters and then show it. onCreateDialog reads the height and
 * cancel flags, and onCreateView reads the titles, showTitle and customView, so those setters only
 * take effect before the dialog is built. refreshData fills the position-to-selected map from the
 * current checked text and passes the rows to the adapter. Tapping a row rewrites the map and
 * checked, and the right button reports checked to the listener.
 */
package com.jaldevo.lib.base.view;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonBottomDialogFragment extends DialogFragment {

    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvTitle;
    private ListView lv;
    private View lineTop;
    private LinearLayout llContainer;

    private String titleLeft = "";
    private String titleRight = "";
    private String title = "";

    private boolean cancelable = false;
    private boolean cancelableOutside = false;
    private boolean showTitle = true;

    /**
     * Maps each list position to whether its row is selected. refreshData seeds it, a row tap
     * rewrites it, and convert reads it to decide check state, text size and colour.
     */
    private Map<Integer,Boolean> map = new HashMap<>();

    /**
     * Text of the selected item. refreshData compares it with equals, so if two rows share that
     * text, both start out selected.
     */
    private String checked = "";

    /**
     * Height in dp; 0, the default, means wrap content.
     */
    private int height;

    private View customView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_bottom_dialogfragment);
        // Back-press dismissal follows the cancelable flag, which is false unless
        // setCancelabl(true) was called.
        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(cancelableOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DatePickerDialogAnim;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (height == 0){
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }else {
                // Converts dp to pixels with the display density, for example 300 dp at density
                // 3.0 gives 900 px.
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
            }
            lp.dimAmount = 0.35f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applies the same cancelable flag at fragment level, so the fragment's own setting does
        // not override the dialog's.
        this.setCancelable(cancelable);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_bottom_dialogfragment, container);
        tvLeft = view.findViewById(R.id.tv_cancel);
        tvRight = view.findViewById(R.id.tv_ok);
        tvTitle = view.findViewById(R.id.tv_title);
        lv = view.findViewById(R.id.lv);
        lineTop = view.findViewById(R.id.line_top);
        llContainer = view.findViewById(R.id.ll_container);

        // Hiding the title's parent removes the whole header row, including both buttons if they
        // share that parent, and the divider goes with it.
        if (!showTitle){
            ((View) tvTitle.getParent()).setVisibility(View.GONE);
            lineTop.setVisibility(View.GONE);
        }

        // Null or empty labels fall back to string resources, and the field keeps the fallback for
        // later rebuilds.
        if (TextUtils.isEmpty(titleLeft)) titleLeft = getString(R.string.layout_alert_cancel);
        if (TextUtils.isEmpty(titleRight)) titleRight = getString(R.string.layout_alert_sure);

        tvLeft.setText(titleLeft);
        tvRight.setText(titleRight);
        tvTitle.setText(title);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listeners != null){
                    // Always passes an empty string, whatever row is selected.
                    listeners.onLeftClick("");
                }
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listeners != null){
                    // Passes the current selection, which stays "" until setChecked is called or a
                    // row is tapped.
                    listeners.onRightClick(checked);
                }
            }
        });

        // The adapter exists from construction, so refreshData can be called before or after the
        // view is created.
        lv.setAdapter(adapter);

        if (customView != null){
            llContainer.removeAllViews();
            // Clears everything inside ll_container and adds the custom view filling its width and
            // height.
            llContainer.addView(customView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    public interface Listeners {
        void onLeftClick(String title);

        void onRightClick(String checked);
    }

    private Listeners listeners;

    /**
     * Each setter returns this so calls can be chained before show().
     */
    public CommonBottomDialogFragment setTitleLeft(String titleLeft) {
        this.titleLeft = titleLeft;
        return this;
    }

    public CommonBottomDialogFragment setTitleRight(String titleRight) {
        this.titleRight = titleRight;
        return this;
    }

    public CommonBottomDialogFragment setTitleCenter(String title) {
        this.title = title;
        return this;
    }

    public CommonBottomDialogFragment setChecked(String checked) {
        this.checked = checked;
        return this;
    }

    public CommonBottomDialogFragment setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public CommonBottomDialogFragment setDialogHeight(int height){
        this.height = height;
        return this;
    }

    /**
     * Controls whether the back key dismisses the dialog.
     */
    public CommonBottomDialogFragment setCancelabl(boolean cancelabl) {
        this.cancelable = cancelabl;
        return this;
    }

    /**
     * Controls whether a touch outside the window dismisses the dialog.
     */
    public CommonBottomDialogFragment setCancelableOutside(boolean cancelableOutside) {
        this.cancelableOutside = cancelableOutside;
        return this;
    }

    public CommonBottomDialogFragment setShowTitle(boolean showTitle){
        this.showTitle = showTitle;
        return this;
    }

    public CommonBottomDialogFragment setListeners(Listeners listeners) {
        this.listeners = listeners;
        return this;
    }

    /**
     * Example: data ["A","B","C"] with checked "B" gives map {0:false, 1:true, 2:false}, then the
     * adapter redraws with "B" selected.
     */
    public void refreshData(List<String> data){

        for (int i = 0;i<data.size();i++){
            map.put(i,data.get(i).equals(checked));
        }

        adapter.setDatas(data,true);
    }

    /**
     * Starts with no data and uses the row layout. convert binds one radio button per string.
     */
    private CommonLvAdapter<String> adapter = new CommonLvAdapter<String>(null,R.layout.item_common_bottom_dialogfragment) {
        @Override
        public void convert(CommonLvViewHolder holder, final int position, final String item) {
            final RadioButton rb = (RadioButton) holder.getView(R.id.rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks only the tapped position true and stores its text in checked.
                    // notifyDataSetChanged then redraws every row, so the previous selection is
                    // cleared and restyled.
                    for ( int i = 0;i<map.size();i++){
                        map.put(i,position==i?true:false);
                        if (position == i && item != null){
                            checked = item;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // A position with no map entry keeps the radio button's current state.
            if (map.get(position) != null) {
                rb.setChecked(map.get(position));
            }

            if (item != null){
                rb.setText(item);
            }

            // The selected row uses 18 dp black text, and the others use 16 dp grey text.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,map.get(position)?18:16);
            rb.setTextColor(map.get(position)?getResources().getColor(R.color.colorBlackText):getResources().getColor(R.color.colorGreyText));
        }
    };
}

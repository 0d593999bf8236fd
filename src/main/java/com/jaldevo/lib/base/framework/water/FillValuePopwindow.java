/*
 * A full-screen popup edits one WaterItem's content, either by picking from a list or by typing
 * free text. The constructor inflates the layout, chooses the mode from the item's custom flag and
 * wires the buttons. The confirm button writes the chosen value back into the item, marks it
 * edited and hands it to the listener set through setOnEditClickListener. Taps above or below the
 * inner panel close the popup.
 */
package com.jaldevo.lib.base.framework.water;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.FillWaterListAdapter;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.view.edittext.ClearEditText;

public class FillValuePopwindow extends PopupWindow {
    private Context mContext;
    private TextView titleTv;
    private View view;
    private ScrollView sv;
    private RecyclerView recylerview;
    private FillWaterListAdapter adapter;
    private ClearEditText contentEt;
    private TextView cancelBtn;
    private TextView sureBtn;
    /**
     * Mode flag: 0 means list picking and 1 means text entry. With a null item it stays 0.
     * checkedStr holds the last picked list entry.
     */
    private int type = 0;
    private String checkedStr = "";
    private OnEditClickListener onEditClickListener;

    public FillValuePopwindow(Activity mContext, final WaterItem item) {
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_water_fillplate, null);
        cancelBtn = view.findViewById(R.id.fillplate_cancel);
        sureBtn = view.findViewById(R.id.fillplate_sure);
        titleTv = view.findViewById(R.id.fillplate_title);
        if (item != null) {
            titleTv.setText(item.getTitle());
        }
        sv = view.findViewById(R.id.fillplate_sv);
        recylerview = view.findViewById(R.id.fillplate_rv);
        adapter = new FillWaterListAdapter(mContext);
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new LinearLayoutManager(mContext));
        recylerview.setNestedScrollingEnabled(false);
        recylerview.setAdapter(adapter);
        contentEt = view.findViewById(R.id.fillplate_et);
        // In list mode checkedStr starts at the current content, so confirming without tapping an
        // entry keeps the value unchanged.
        if (item != null && item.isCustomFlag()) {
            type = 0;
            checkedStr = item.getContent();
            adapter.resetList(item.getPicker(), item.getContent());
            adapter.notifyDataSetChanged();
            sv.setVisibility(View.VISIBLE);
            contentEt.setVisibility(View.GONE);
        } else if (item != null) {
            type = 1;
            contentEt.setText(item.getContent());
            sv.setVisibility(View.GONE);
            contentEt.setVisibility(View.VISIBLE);
        }

        // Each list tap overwrites checkedStr, so only the last pick is applied on confirm.
        adapter.setOnItemClickListener(new FillWaterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                checkedStr = str;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the item is never modified; the popup just closes.
                if (onEditClickListener != null) {
                    if (item != null) {
                        // The old content is saved only while editType is not yet 1. For example,
                        // with content "A", editing to "B" stores old "A" and sets editType 1;
                        // editing again to "C" leaves old as "A".
                        if (item.getEditType() != 1) {
                            String oldContent = item.getContent();
                            item.setOldContent(oldContent);
                        }
                        if (type == 0) {
                            item.setContent(checkedStr);
                        } else {
                            item.setContent(contentEt.getText().toString());
                        }
                        item.setEditType(1);
                    }
                    // A null item is still passed to the listener.
                    onEditClickListener.onEditClick(item);
                }
                dismiss();
            }
        });

        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setOutsideTouchable(true);
        //setOutSideTouchListener

        view.setOnTouchListener(new View.OnTouchListener() {

            // On ACTION_UP, a touch above the panel's top or below its bottom dismisses the popup.
            // Returning true consumes every touch on the root view.
            public boolean onTouch(View v, MotionEvent event) {

                int top = view.findViewById(R.id.editpop_layout).getTop();
                int bottom = view.findViewById(R.id.editpop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    } else if (y > bottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        Window dialogWindow = mContext.getWindow();
        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // Matching the parent in both directions makes the root view cover the screen, so taps
        // outside the panel reach the touch listener above.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup must be focusable so the ClearEditText can take key input in text mode.
        this.setFocusable(true);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * Called from the confirm button with the item after its content and editType have been
     * updated, or with null if no item was given.
     */
    public interface OnEditClickListener {
        void onEditClick(WaterItem item);

    }

}

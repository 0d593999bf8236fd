/*
 * Builds a full-screen popup that lists the watermark items the user may fill in, picked from the
 * list the caller passes in, and reports what happens through three listeners that can be set
 * after construction. The constructor changes the caller's WaterItem objects in place: it applies
 * pending edits, may turn JSON-array content into a picker list, and marks items as editable.
 * Cancel, and taps above or below the panel, roll pending edits back; confirm commits them. Both
 * hand the same list back through OnEditClickListener and then dismiss. Row taps go to
 * OnFillValueClickListener, and the bottom button fires OnUpdateClickListener.
 */
package com.jaldevo.lib.base.framework.water;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.EditWaterListAdapter;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * @Description: 可编辑类型文字 输入框
 */
public class EditWPopwindow extends PopupWindow {

    private OnEditClickListener onEditClickListener;

    private OnFillValueClickListener onFillValueClickListener;

    private OnUpdateClickListener onupdateClickListener;

    private View view;
    private Context mContext;
    private LinearLayout emptyLl;
    private TextView cancelBtn, sureBtn;
    private LinearLayout toEditLl, toEditBtn;
    private ScrollView sv;
    private RecyclerView recylerview;
    private EditWaterListAdapter adapter;
    private Retrofit retrofit = new RetrofitUtils().getRetrofitsIBM();
    /**
     * Read once at construction. When it is null, creator-based editing of type-0 items and the
     * bottom button for type-0 templates are both unavailable.
     */
    UserInfo userInfo;

    /**
     * The handlers below keep using itemList, so later changes to its items are what gets reported
     * back. An empty waterId means there is no saved template, and then the bottom button stays
     * hidden.
     */
    public EditWPopwindow(final Activity mContext, String waterId, String createUserId,int typeFlag,boolean isMyProject, final List<WaterItem> itemList) {
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_water_editplate, null);
        userInfo = StorageHelper.userInfo();
        emptyLl = view.findViewById(R.id.editplate_emptyview);
        emptyLl.setVisibility(View.GONE);
        cancelBtn = view.findViewById(R.id.editplate_cancel);
        sureBtn = view.findViewById(R.id.editplate_sure);
        toEditLl = view.findViewById(R.id.editplate_bottom_ll);
        toEditBtn = view.findViewById(R.id.editplate_bottom_btn);
        sv = view.findViewById(R.id.editplate_sv);
        recylerview = view.findViewById(R.id.editplate_rv);
        adapter = new EditWaterListAdapter(mContext);
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new LinearLayoutManager(mContext));
        recylerview.setNestedScrollingEnabled(false);
        recylerview.setAdapter(adapter);
        List<WaterItem> editlist = new ArrayList<WaterItem>();
        // Only items with showFlag set are candidates. Items with defaultFlag set are never
        // listed, although their content can still be changed by the steps below.
        for (WaterItem item : itemList) {
            //处理编辑并且没有保存的数据
            if (item.getEditType() == 1) {
                // An editType of 1 marks an edit that was made but not confirmed, so the popup
                // shows the unsaved value instead of the saved one.
                item.setContent(item.getNewContent());
            }
            if (item.isShowFlag()) {
                if (item.isCustomFlag()) {
                    if (item.getPicker() != null && item.getPicker().size() > 0) {
                        if (!item.isDefaultFlag()) {
                            editlist.add(item);
                        }
                    } else {
                        // Content that is not already a picker is tried as a JSON string array.
                        // For example, content ["A","B"] becomes picker [A, B] with the content
                        // cleared. Content that parses to null or to an empty array leaves the
                        // item out.
                        Gson gson = new Gson();
                        try {
                            Type type = new TypeToken<List<String>>(){}.getType();
                            List<String> tempList = gson.fromJson(item.getContent(), type);
                            if (tempList != null && tempList.size() > 0) {
                                item.setContent("");
                                item.setPicker(tempList);
                                if (!item.isDefaultFlag()) {
                                    editlist.add(item);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // 内容不是列表格式时不加入编辑列表
                        }
                    }
                } else if (item.isOtherEditFlag()) {
                    if (!item.isDefaultFlag()) {
                        editlist.add(item);
                    }
                } else {
                    //产品内容属性没有值，或创建人为当前登陆人时可编辑
                    if (item.getTypeFlag() == 0 && StringUtils.isEmpty(item.getContent())) {
                        item.setOtherEditFlag(true);
                        if (!item.isDefaultFlag()) {
                            editlist.add(item);
                        }
                    } else if (item.getTypeFlag() == 0 && userInfo != null) {
                        if (StringUtils.equals(createUserId, userInfo.getId())) {
                            item.setOtherEditFlag(true);
                            if (!item.isDefaultFlag()) {
                                editlist.add(item);
                            }
                        }
                    }
                }
            }
        }
        // The empty view replaces the list when no item qualifies.
        if (editlist.size() > 0) {
            adapter.resetList(editlist);
            adapter.notifyDataSetChanged();
            sv.setVisibility(View.VISIBLE);
            emptyLl.setVisibility(View.GONE);
        } else {
            sv.setVisibility(View.GONE);
            emptyLl.setVisibility(View.VISIBLE);
        }
        //底部逻辑判断
        if (typeFlag == 0 && userInfo != null && !StringUtils.isEmpty(waterId)){
            if (StringUtils.equals(createUserId, userInfo.getId())){
                toEditLl.setVisibility(View.VISIBLE);
            }
        } else if(typeFlag == 1&& isMyProject){
            if (!StringUtils.isEmpty(waterId)){
                toEditLl.setVisibility(View.VISIBLE);
            }
        }

        // The tapped item and position go to the host, which can call refresh with the same
        // position to redraw the row.
        adapter.setOnItemClickListener(new EditWaterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WaterItem item, int position) {
                if (onFillValueClickListener != null) {
                    onFillValueClickListener.onFillValueClick(view, item, position);
                }
            }
        });

        //取消 刷新页面
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rollback for unconfirmed items. With oldContent "A" and content "B", newContent
                // becomes "B" and content goes back to "A". Because editType stays 1, reopening
                // restores "B" through the step at the top of the constructor.
                for (WaterItem item : itemList) {
                    if (item.getEditType() == 1) {
                        String oldContent = item.getOldContent();
                        item.setNewContent(item.getContent());
                        item.setContent(oldContent);
                        item.setOldContent(oldContent);
                    }
                }
                if (onEditClickListener != null) {
                    onEditClickListener.onEditClick(itemList);
                }
                EditWPopwindow.this.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener nothing is committed, but the popup still dismisses.
                if (onEditClickListener != null) {
                    // Every item in the full list is committed, not only the listed ones. Its
                    // current content becomes newContent and oldContent, and editType is reset to
                    // 0, so reopening no longer swaps in newContent.
                    for (WaterItem item : itemList) {
                        String newContent = item.getContent();
                        item.setNewContent(newContent);
                        item.setContent(newContent);
                        item.setOldContent(newContent);
                        item.setEditType(0);
                    }
                    onEditClickListener.onEditClick(itemList);
                }
                EditWPopwindow.this.dismiss();
            }
        });

        toEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup only notifies the host and dismisses; it does not open an editor
                // itself.
                if (onupdateClickListener != null) {
                    onupdateClickListener.onUpdateClick();
                }
                EditWPopwindow.this.dismiss();
            }
        });

        this.setOutsideTouchable(true);
        // 设置视图
        this.setContentView(this.view);
        this.setOutsideTouchable(true);
        //点击控件以外区域
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = view.findViewById(R.id.editpop_layout).getTop();

                int bottom = view.findViewById(R.id.editpop_layout).getBottom();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        for (WaterItem item : itemList) {
                            if (item.getEditType() == 1) {
                                String oldContent = item.getOldContent();
                                item.setNewContent(item.getContent());
                                item.setContent(oldContent);
                                item.setOldContent(oldContent);
                            }
                        }
                        if (onEditClickListener != null) {
                            onEditClickListener.onEditClick(itemList);
                        }
                        EditWPopwindow.this.dismiss();
                    } else if (y > bottom) {
                        for (WaterItem item : itemList) {
                            if (item.getEditType() == 1) {
                                String oldContent = item.getOldContent();
                                item.setNewContent(item.getContent());
                                item.setContent(oldContent);
                                item.setOldContent(oldContent);
                            }
                        }
                        if (onEditClickListener != null) {
                            onEditClickListener.onEditClick(itemList);
                        }
                        EditWPopwindow.this.dismiss();
                    }
                }
                return true;
            }
        });

        Window window = mContext.getWindow();
        WindowManager windowManager = mContext.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Matching the parent in both directions makes the root cover the screen, which is how
        // taps outside the panel reach the touch listener. Setting the popup focusable lets it
        // take input focus.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);

    }

    // 刷新相应位置的控件
    public void refresh(WaterItem item, int position) {
        adapter.refreshData(item, position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置编辑完成事件
     */
    public interface OnEditClickListener {
        /**
         * Receives the complete list passed to the constructor, with rollback or commit already
         * applied, not just the listed subset.
         */
        void onEditClick(List<WaterItem> viewList);
    }

    /**
     * Checked only when the user acts, so it can be set any time before that.
     */
    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * 设置填充字符点击事件
     */
    public interface OnFillValueClickListener {
        void onFillValueClick(View v, WaterItem item, int position);
    }

    /**
     * 设置填充字符点击事件
     */
    public void setOnFillValueClickListener(OnFillValueClickListener onFillValueClickListener) {
        this.onFillValueClickListener = onFillValueClickListener;
    }

    /**
     * 设置更新
     */
    public interface OnUpdateClickListener {
        void onUpdateClick();
    }

    /**
     * Used only by the bottom button, which is shown only under the rules in the constructor.
     */
    public void setOnUpdateClickListener(OnUpdateClickListener onupdateClickListener) {
        this.onupdateClickListener = onupdateClickListener;
    }

}

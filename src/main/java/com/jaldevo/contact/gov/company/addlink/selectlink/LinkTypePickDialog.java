/*
 * Bottom-anchored, full-width dialog that shows the titles of a list of LinkTypeData on a wheel
 * and hands the chosen item to a listener. Call setTypeData before the dialog is first shown,
 * because onCreate fills the wheel from linkTypeDataList once, through initView. Confirming reads
 * the wheel index, closes the dialog and passes the matching list item to the OnSureLisener, if
 * one is set. Cancel only closes the dialog.
 */
package com.jaldevo.contact.gov.company.addlink.selectlink;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldevo.contact.gov.R;
import com.jaldevo.lib.base.view.wheelview.CustomWheelView;

import java.util.ArrayList;
import java.util.List;

public class LinkTypePickDialog extends Dialog {
    private TextView cancel;
    private TextView sure;
    private TextView titleTv;
    private CustomWheelView wheelView;
    /**
     * Starts empty, so the wheel has no rows unless setTypeData runs before onCreate.
     */
    List<LinkTypeData> linkTypeDataList=new ArrayList<>();
    /**
     * Stays 0 until the first confirm, which overwrites it with the wheel's selection.
     */
    int indexPosition=0;//选中的值

    private OnSureLisener onSureLisener;


    // 确定按钮点击监听
    public interface OnSureLisener {
        public void onSure(LinkTypeData data);
    }


    /**
     * Keeps list order, so wheel index i always names linkTypeDataList.get(i).
     */
    private ArrayList<String> getData(List<LinkTypeData> linkTypeDataList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int i=0;i<linkTypeDataList.size();i++){
            stringList.add(linkTypeDataList.get(i).getTitle());
        }
        return stringList;
    }

    // 获取屏幕的宽度的方法
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills this object in place; widthPixels is the full display width in px.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    // 设置dialog的属性，在底部显示，宽度充满全屏
    private void initParas() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity plus a width equal to the display width pins the dialog to the bottom
        // edge, spanning the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);
    }

    // 初始化控件
    private void initView() {
        sure = findViewById(R.id.pick_single_dialog_sure);
        cancel = findViewById(R.id.pick_single_dialog_cancel);
        wheelView = findViewById(R.id.picker_type);
        // 为WheelView填充数据
        wheelView.setData(getData(linkTypeDataList));
        // 设置取消的监听
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置确定的监听
        sure.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. The bounds check skips the
                // callback when the wheel index is not below the list size, for example a
                // selection of 3 with a three-item list, or any index with an empty list.
                dismiss();
                if (onSureLisener != null) {
                    indexPosition=wheelView.getSelected();
                    if(indexPosition<linkTypeDataList.size()){
                       onSureLisener.onSure(linkTypeDataList.get(indexPosition));
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_linktype);
        // initView runs after setContentView because its findViewById calls need the inflated
        // layout.
        this.initView();
        this.initParas();
    }

    public LinkTypePickDialog(Context context) {
        // dialog_style is the theme resource applied to this dialog's window.
        super(context, R.style.dialog_style);
    }

    /**
     * 设置确定按钮的监听
     *
     * @param onSureLisener
     */
    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    /**
     * The list is stored by reference, and the wheel reads it only during onCreate, so call this
     * before the first show.
     */
    public void setTypeData(List<LinkTypeData> linkTypeDataList){
        this.linkTypeDataList=linkTypeDataList;
    }


}

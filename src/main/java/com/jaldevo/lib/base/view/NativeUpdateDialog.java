/*
 * Shows an update prompt that the back key cannot dismiss, sized to 80% of the screen width.
 * Callers set the version text, tip text and close flag through chained setters before showing it.
 * onCreate sets the layout and width, then initView copies those values into the views. The tip
 * text is stripped of brackets and newlines and split on commas, and each piece becomes a row with
 * a small dot and a line of text. The close and update buttons are public fields assigned in
 * initView, so callers can attach listeners to them only once the dialog has been created.
 */
package com.jaldevo.lib.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevo.lib.base.R;

public class NativeUpdateDialog extends Dialog {

    private Context context;

    /**
     * Null until onCreate runs; assigned in initView.
     */
    public ImageView closeUpdate;

    public Button clickUpdate;

    private String mVersionText;

    private String mTipText;

    private String mHintText;

    private String mShowClose;


    public NativeUpdateDialog(@NonNull Context context) {
        super(context, R.style.alert_tip_dialog);
        this.context = context;
    }

    public NativeUpdateDialog(Context context,int themeResId){
        super(context,themeResId);
        this.context = context;
    }

    /**
     * Brackets are escaped because replaceAll takes a regex. Example: "[Fix crash,\nFaster load]"
     * becomes "Fix crash,Faster load", which splits into ["Fix crash","Faster load"]. Spaces
     * around items are kept.
     */
    private String[] convertStringToArray(String str){

        str = str.replaceAll("\\[",  "").replaceAll("\\]", "").replaceAll("\n",  "");
        return str.split(",");

    }
    /**
     * Must run after setContentView, since every lookup searches the inflated native_update_alert
     * layout.
     */
    private void initView() {
        LinearLayout linearLayout = findViewById(R.id.ll_custom_tip_view);
        LinearLayout scrollTip = findViewById(R.id.scroll_tip);

        TextView mVersionTitle = findViewById(R.id.z_custom_version_view);


        closeUpdate = findViewById(R.id.close_update);


        clickUpdate = findViewById(R.id.click_update);


        mVersionTitle.setText(mVersionText);
        // With null or empty tip text, no rows are added and the tip container keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(mTipText)){
            linearLayout.setVisibility(View.VISIBLE);
            String[] arr = convertStringToArray(mTipText);
            for (int i = 0;i<arr.length;i++){
                LinearLayout linCon = new LinearLayout(getContext());
                linCon.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                linCon.setGravity(Gravity.CENTER_VERTICAL);

                // Margins are raw pixels: 20 on the left and 10 on top of each row.
                params.setMargins(20,10,0,0);


                linCon.setLayoutParams(params);


                View logo = new View(getContext());
                // A fixed 10 by 10 pixel dot, drawn with the circle shape, marks each tip line.
                ViewGroup.LayoutParams logoParam = new ViewGroup.LayoutParams(10,10);
                logo.setLayoutParams(logoParam);
                logo.setBackgroundResource(R.drawable.shape_circle_1677ff);
                linCon.addView(logo);

                TextView itemView = new TextView(getContext());
                itemView.setText(arr[i]);
                // The single-argument setTextSize is in sp.
                itemView.setTextSize(12);
                itemView.setPadding(10,0,0,0);
                itemView.setTextColor(Color.parseColor("#333333"));


                linCon.addView(itemView);
                scrollTip.addView(linCon);
            }
        }

        // Only the exact string "0" reveals the close button. Any other value, including null,
        // leaves the layout's default visibility.
        if ("0".equals(mShowClose)){
            closeUpdate.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_update_alert);
        // The back key does not dismiss this dialog, so closing it depends on the listeners
        // attached to the buttons.
        setCancelable(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Example: a screen 1080 px wide gives a window 864 px wide.
        lp.width = (int) (width*0.8); // 宽度设置为屏幕的0.8
        getWindow().setAttributes(lp);

        initView();
    }

    /**
     * @description: 设置更新版本文字
     * @param versionText the version need update
     */
    public NativeUpdateDialog setVersionText(String versionText) {
        mVersionText = versionText;
        return this;
    }

    /**
     * @description: 设置更新提示内容
     * @param tipText the update tips, separated by commas
     */
    public NativeUpdateDialog setTipText(String tipText) {
        mTipText = tipText;
        return this;
    }

    /**
     * @description: 设置提示文字
     * @param headerText
     */
    public NativeUpdateDialog setHintText(String headerText) {
        mHintText = headerText;

        return this;
    }

    /**
     * @description: 设置是否显示关闭按钮
     * @param closeFlag
     */
    public NativeUpdateDialog setShowClose(String closeFlag) {
        mShowClose = closeFlag;

        return this;
    }



}

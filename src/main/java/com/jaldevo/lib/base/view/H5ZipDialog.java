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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevo.lib.base.R;

/**
 * Non-cancelable notice shown while an H5 resource package downloads and unzips: version, the
 * package's update tips and a hint line. Twin of NativeUpdateDialog without its buttons; the
 * owner dismisses it when the package is ready.
 */
public class H5ZipDialog extends Dialog {

    private String mVersionText;

    private String mTipText;

    private String mHintText;


    public H5ZipDialog(@NonNull Context context) {
        super(context, R.style.alert_tip_dialog);
    }

    /**
     * Strips brackets and newlines, then splits on commas, as NativeUpdateDialog does.
     */
    private String[] convertStringToArray(String str) {
        str = str.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\n", "");
        return str.split(",");
    }

    private void initView() {
        LinearLayout linearLayout = findViewById(R.id.ll_custom_tip_view);
        LinearLayout scrollTip = findViewById(R.id.scroll_tip);
        TextView mVersionTitle = findViewById(R.id.z_custom_version_view);
        TextView mHintView = findViewById(R.id.z_custom_hint_view);

        mVersionTitle.setText(mVersionText);
        mHintView.setText(mHintText);

        // Empty or null tips leave the tip area hidden.
        if (!TextUtils.isEmpty(mTipText)) {
            linearLayout.setVisibility(View.VISIBLE);
            String[] arr = convertStringToArray(mTipText);
            for (int i = 0; i < arr.length; i++) {
                LinearLayout linCon = new LinearLayout(getContext());
                linCon.setOrientation(LinearLayout.HORIZONTAL);
                linCon.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 10, 0, 0);
                linCon.setLayoutParams(params);

                View logo = new View(getContext());
                logo.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                logo.setBackgroundResource(R.drawable.shape_circle_1677ff);
                linCon.addView(logo);

                TextView itemView = new TextView(getContext());
                itemView.setText(arr[i]);
                itemView.setTextSize(12);
                itemView.setPadding(10, 0, 0, 0);
                itemView.setTextColor(Color.parseColor("#333333"));
                linCon.addView(itemView);

                scrollTip.addView(linCon);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setters are read once, here, so they must be called before the first show().
        setContentView(R.layout.h5_zip_dialog);
        setCancelable(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        lp.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
        getWindow().setAttributes(lp);

        initView();
    }

    /**
     * @description: 设置资源包版本文字
     * @param versionText the package version
     */
    public H5ZipDialog setVersionText(String versionText) {
        mVersionText = versionText;
        return this;
    }

    /**
     * @description: 设置更新内容
     * @param tipText the update tips, separated by commas
     */
    public H5ZipDialog setTipText(String tipText) {
        mTipText = tipText;
        return this;
    }

    /**
     * @description: 设置提示文字
     * @param hintText shown under the tips
     */
    public H5ZipDialog setHintText(String hintText) {
        mHintText = hintText;
        return this;
    }
}

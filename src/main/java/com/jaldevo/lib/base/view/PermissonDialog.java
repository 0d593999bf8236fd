/*
 * Shows a permission prompt that the back key cannot dismiss, with a title, a message and two
 * public buttons. Callers store texts through chained setters before showing it. onCreate inflates
 * permission_dialog and initView copies only non-empty texts into the views, otherwise keeping the
 * layout's text. closeButton and sureButton are assigned only during onCreate, so callers attach
 * click listeners after the dialog has been created.
 */
package com.jaldevo.lib.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevo.lib.base.R;

public class PermissonDialog extends Dialog {

    private Context context;

    private String mTipText;

    private String mContentText;

    /**
     * Null until onCreate runs.
     */
    public Button closeButton;
    public Button sureButton;


    public PermissonDialog(@NonNull Context context) {
        super(context, R.style.alert_tip_dialog);
        this.context = context;
    }

    private void initView() {

        //找到各个组件
        this.closeButton = findViewById(R.id.btn_negative_custom_dialog);
        this.sureButton = findViewById(R.id.btn_positive_custom_dialog);
        TextView title = findViewById(R.id.tv_title_custom_dialog);
        TextView message = findViewById(R.id.tv_message_custom_dialog);

        // Null or empty text keeps the layout's own title or message.
        if (!TextUtils.isEmpty(mTipText)){
            title.setText(mTipText);
        }

        if (!TextUtils.isEmpty(mContentText)){
            message.setText(mContentText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog);
        // Back-press does not dismiss the dialog, so closing it relies on handlers the caller puts
        // on the two buttons.
        setCancelable(false);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);

        initView();
    }

    /**
     * @description: 设置标题文字
     * @param tipText the title text
     */
    public PermissonDialog setTipText(String tipText) {
        mTipText = tipText;
        return this;
    }

    /**
     * @description: 设置内容文字
     * @param contentText the message text
     */
    public PermissonDialog setContentText(String contentText) {
        mContentText = contentText;
        return this;
    }
}

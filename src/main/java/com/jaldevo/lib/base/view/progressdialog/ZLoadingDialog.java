package com.jaldevo.lib.base.view.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevo.lib.base.R;

/**
 * Loading dialog: a spinning indicator over a hint line on a rounded panel. The setters chain;
 * the dialog window is built on the first show() (so it must be called on the UI thread) and
 * reused by later shows.
 */
public class ZLoadingDialog {

    private final Context mContext;

    private Dialog mDialog;

    private String mHintText;

    private int mHintTextColor = Color.WHITE;

    private int mBackgroundColor = Color.parseColor("#cc111111");

    private boolean mCanceledOnTouchOutside = true;

    public ZLoadingDialog(Context context) {
        mContext = context;
    }

    /**
     * The indicator. ROTATE_CIRCLE, the only type, is the layout's spinning ProgressBar, so there
     * is nothing to switch.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setHintText(String hintText) {
        mHintText = hintText;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        mHintTextColor = color;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    /** Colour of the rounded panel behind the indicator, e.g. #cc111111. */
    public ZLoadingDialog setDialogBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = create();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private Dialog create() {
        Dialog dialog = new Dialog(mContext, R.style.alert_tip_dialog);
        dialog.setContentView(R.layout.z_loading_dialog);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        LinearLayout root = dialog.findViewById(R.id.z_loading_root);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
        root.setBackground(background);

        TextView hint = dialog.findViewById(R.id.z_loading_hint);
        hint.setText(mHintText);
        hint.setTextColor(mHintTextColor);
        return dialog;
    }
}

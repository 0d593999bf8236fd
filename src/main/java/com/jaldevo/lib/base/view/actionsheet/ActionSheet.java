/*
 * Builds a bottom action sheet in code. The Builder puts the title, cancel text, item titles and
 * outside-touch flag into an arguments Bundle, keeps the listener separately, and show() creates
 * the fragment and shows it on the main thread. onCreateDialog reads those arguments to build the
 * rows and the window. An item tap sets mChosen before dismissing, so the shared onDismiss path
 * reports a cancel only for closes that chose nothing, and it then clears the listener.
 */
package com.jaldevo.lib.base.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jaldevo.lib.base.R;

/**
 * 底部操作菜单：标题、若干选项和取消按钮。配色取自页面主题中的 ActionSheetStyleiOS7 属性
 * （调用方先 activity.setTheme(R.style.ActionSheetStyleiOS7)）。
 * 点选项回调 onOtherButtonClick 后关闭；不选而关闭（取消按钮、点外部、返回键）回调 onDismiss(sheet, true)。
 */
public class ActionSheet extends DialogFragment {

    /**
     * Keys of the arguments Bundle; Builder writes them and onCreateDialog reads them, so both
     * sides must use these same constants.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_OUTSIDE = "outside";

    /**
     * Set only by Builder.show(), not stored in the arguments, and set to null in onDismiss so no
     * callback reaches it after the sheet has closed.
     */
    private ActionSheetListener mListener;
    /**
     * True once an item was tapped; onDismiss reads it to tell a choice from a cancel.
     */
    private boolean mChosen;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = requireContext();
        Bundle args = requireArguments();
        // Colours come from the page theme; a missing attribute falls back to the given value, and
        // the cancel colour falls back to the item colour.
        int itemColor = themeColor(ctx, R.attr.actionSheetItemColor, 0xFF007AFF);
        float density = ctx.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, used as the outer padding and the extra gap above the cancel button; at
        // density 2.0 it is 16 px.
        int pad = (int) (8 * density);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(themeColor(ctx, R.attr.actionSheetPanelColor, 0xFFF2F2F2));

        String title = args.getString(ARG_TITLE);
        // A null or empty title adds no title row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = button(ctx, title, 0xFF8F8F8F, density);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            root.addView(titleView);
        }
        String[] items = args.getStringArray(ARG_ITEMS);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so each lambda keeps its own row index.
                final int index = i;
                TextView item = button(ctx, items[i], itemColor, density);
                item.setOnClickListener(v -> {
                    // Set before the listener runs and before dismissing, so the onDismiss that
                    // follows the dismiss does not also report a cancel.
                    mChosen = true;
                    if (mListener != null) {
                        mListener.onOtherButtonClick(this, index);
                    }
                    dismissAllowingStateLoss();
                });
                root.addView(item);
            }
        }
        String cancel = args.getString(ARG_CANCEL);
        // A null cancel text falls back to the library's cancel string; the layout params that
        // button() already set then get a larger top margin to separate this row from the items.
        TextView cancelView = button(ctx, cancel != null ? cancel : ctx.getString(R.string.layout_alert_cancel),
                themeColor(ctx, R.attr.actionSheetCancelColor, itemColor), density);
        ((LinearLayout.LayoutParams) cancelView.getLayoutParams()).topMargin = pad;
        // The cancel button only dismisses; onDismiss then reports a cancel because mChosen is
        // still false.
        cancelView.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(cancelView);

        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // getBoolean returns false when the Builder never set the flag, so by default outside
        // touches do not close the sheet.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_OUTSIDE));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background with bottom gravity and full width leaves only the
            // rows' own backgrounds visible, docked at the screen bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every close (cancel button, outside touch, back key, item tap), but only closes
        // without a choice are reported.
        if (!mChosen && mListener != null) {
            mListener.onDismiss(this, true);
        }
        mListener = null;
    }

    /**
     * One white rounded row 50 dp tall with centred 17 sp text; at density 3.0 the row is 150 px
     * high, with an 18 px corner radius and a 3 px gap above it.
     */
    private static TextView button(Context ctx, String text, int color, float density) {
        TextView view = new TextView(ctx);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * density);
        view.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        lp.topMargin = (int) density;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * resolveAttribute with resolveRefs true follows references, and value.data is used directly
     * as a colour, so the attribute is expected to hold a colour value.
     */
    private static int themeColor(Context ctx, int attr, int def) {
        TypedValue value = new TypedValue();
        return ctx.getTheme().resolveAttribute(attr, value, true) ? value.data : def;
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        /**
         * Becomes the sheet's arguments in show(), so texts and flags travel with the fragment;
         * the listener is kept apart in mListener.
         */
        private final Bundle mArgs = new Bundle();
        private ActionSheetListener mListener;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            mArgs.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            mArgs.putString(ARG_CANCEL, title);
            return this;
        }

        /**
         * Stores the array as passed; calling with no titles stores an empty array, which gives a
         * sheet with only the cancel button.
         */
        public Builder setOtherButtonTitles(String... titles) {
            mArgs.putStringArray(ARG_ITEMS, titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean(ARG_OUTSIDE, cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * 显示菜单；可在任意线程调用（JS 接口线程上会转到主线程）。
         */
        public ActionSheet show() {
            // The sheet is created and configured synchronously, so the caller gets it back at
            // once even when the show itself is posted.
            final ActionSheet sheet = new ActionSheet();
            sheet.setArguments(mArgs);
            sheet.mListener = mListener;
            Runnable show = () -> sheet.show(mFragmentManager, "actionSheet");
            // On the main thread the sheet shows at once; on any other thread the show is posted
            // to the main looper and happens later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                new Handler(Looper.getMainLooper()).post(show);
            }
            return sheet;
        }
    }
}

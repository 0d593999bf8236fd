/*
 * The setters only store values in fields and return this for chaining. onCreate, which Dialog
 * runs on the first show, inflates the layout, sizes the window from mBottomGravity and
 * mAnimation, and builds the views from the fields. Setters called after the first show therefore
 * change nothing on screen, except isCancelable, which applies at once. In single-choice mode the
 * radio group writes the chosen index to mCheckedPosition, and the positive button reads it to
 * confirm.
 */
package com.jaldevo.lib.base.view.panterdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnSingleCallbackConfirmListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert dialog with a title, an HTML message (or a single-choice list) and up to two buttons.
 * The setters chain and are read when the dialog is first shown. A button click dismisses the
 * dialog, then calls its listener; a button without text is hidden.
 */
public class PanterDialog extends Dialog {

    private String mTitle;
    /**
     * 0 keeps the layout's text size; only positive values are applied, and the same holds for
     * mMsgSize.
     */
    private int mTitleSize;
    /**
     * Null keeps the layout's colour; the button colours follow the same rule.
     */
    private Integer mTitleColor;

    private String mMessage;
    private int mMsgSize;

    private String mNegativeText;
    private Integer mNegativeColor;
    private OnDialogClickListener mNegativeListener;

    private String mPositiveText;
    private Integer mPositiveColor;
    private OnDialogClickListener mPositiveListener;

    private DialogType mDialogType;
    /**
     * Held as passed to centeritems; the confirmed index points into this list.
     */
    private List<String> mItems = new ArrayList<>();
    private OnSingleCallbackConfirmListener mSingleListener;
    /**
     * -1 means no row is checked; the positive button does nothing while it stays that way.
     */
    private int mCheckedPosition = -1;

    private boolean mBottomGravity;
    /**
     * In dp; dp() converts it when the background is built.
     */
    private float mRadius = 8;
    private Animation mAnimation;

    public PanterDialog(@NonNull Context context) {
        super(context, R.style.alert_tip_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panter_dialog);
        // The window is set up before the views are filled.
        initWindow();
        initView();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom mode docks the dialog and fills the width; centred mode takes 80% of the display
        // width, 864 px on a screen 1080 px wide.
        if (mBottomGravity) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            lp.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
        }
        window.setAttributes(lp);
        // Only Animation.SLIDE changes the window animation; any other value, or null, keeps the
        // style's own.
        if (mAnimation == Animation.SLIDE) {
            window.setWindowAnimations(R.style.DatePickerDialogAnim);
        }
    }

    private void initView() {
        LinearLayout root = findViewById(R.id.panter_dialog_root);
        TextView title = findViewById(R.id.panter_dialog_title);
        TextView message = findViewById(R.id.panter_dialog_message);
        RadioGroup choices = findViewById(R.id.panter_dialog_choices);
        TextView negative = findViewById(R.id.panter_dialog_negative);
        TextView positive = findViewById(R.id.panter_dialog_positive);
        View buttonDivider = findViewById(R.id.panter_dialog_button_divider);

        // The white rounded background is built in code so its corner follows mRadius; 8 dp at
        // density 3 gives 24 px.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(mRadius));
        root.setBackground(background);

        // An empty title hides the title view; the title colour is applied either way.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
            if (mTitleSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
            }
        }
        if (mTitleColor != null) {
            title.setTextColor(mTitleColor);
        }

        // Single-choice mode shows the radio group in place of the message, and mMessage is
        // ignored.
        if (mDialogType == DialogType.CENTERSINGLECHOICE) {
            message.setVisibility(View.GONE);
            choices.setVisibility(View.VISIBLE);
            for (int i = 0; i < mItems.size(); i++) {
                RadioButton rb = new RadioButton(getContext());
                // Each button needs its own id for RadioGroup to keep only one checked; the tag
                // holds the row index that the listener reads back.
                rb.setId(View.generateViewId());
                rb.setTag(i);
                rb.setText(mItems.get(i));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rb.setTextColor(Color.parseColor("#333333"));
                rb.setPadding((int) dp(8), (int) dp(12), (int) dp(8), (int) dp(12));
                choices.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View checked = group.findViewById(checkedId);
                    // Maps the checked id back to its row index through the tag; a cleared group
                    // reports -1, which findViewById turns into null and so -1.
                    mCheckedPosition = checked == null ? -1 : (Integer) checked.getTag();
                }
            });
        } else if (TextUtils.isEmpty(mMessage)) {
            message.setVisibility(View.GONE);
        } else {
            // The message is parsed as HTML in legacy mode, so tags such as font colours take
            // effect.
            message.setText(HtmlCompat.fromHtml(mMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));
            if (mMsgSize > 0) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMsgSize);
            }
        }

        // Hiding either button also hides the divider, so the divider shows only when both buttons
        // are present.
        if (TextUtils.isEmpty(mNegativeText)) {
            negative.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            negative.setText(mNegativeText);
            if (mNegativeColor != null) {
                negative.setTextColor(mNegativeColor);
            }
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener always
                    // finds it closed.
                    dismiss();
                    if (mNegativeListener != null) {
                        mNegativeListener.onDialogButtonClicked(PanterDialog.this);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(mPositiveText)) {
            positive.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            positive.setText(mPositiveText);
            if (mPositiveColor != null) {
                positive.setTextColor(mPositiveColor);
            }
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In single-choice mode the positive button confirms the checked row and does
                    // not call mPositiveListener.
                    if (mDialogType == DialogType.CENTERSINGLECHOICE) {
                        // Nothing chosen yet: the dialog stays open.
                        if (mCheckedPosition < 0) {
                            return;
                        }
                        dismiss();
                        if (mSingleListener != null) {
                            // The reported text is the item at the checked index; position 1 of
                            // [A, B, C] gives B.
                            mSingleListener.onSingleCallbackConfirmed(PanterDialog.this, mCheckedPosition, mItems.get(mCheckedPosition));
                        }
                        return;
                    }
                    dismiss();
                    if (mPositiveListener != null) {
                        mPositiveListener.onDialogButtonClicked(PanterDialog.this);
                    }
                }
            });
        }
    }

    private float dp(float value) {
        // Converts dp to pixels using the display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public PanterDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * @param size title text size in sp
     */
    public PanterDialog setTitle(String title, int size) {
        mTitle = title;
        mTitleSize = size;
        return this;
    }

    public PanterDialog setTitleColor(int color) {
        mTitleColor = color;
        return this;
    }

    /**
     * @param message HTML, e.g. "&lt;font color=#181818&gt;…&lt;/font&gt;"
     */
    public PanterDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * @param size message text size in sp
     */
    public PanterDialog setMsgSize(int size) {
        mMsgSize = size;
        return this;
    }

    /** Negative button that only dismisses. */
    public PanterDialog setNegative(String text) {
        mNegativeText = text;
        // Clears any listener left from an earlier setNegative call.
        mNegativeListener = null;
        return this;
    }

    public PanterDialog setNegative(String text, OnDialogClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public PanterDialog setNegativeColor(int color) {
        mNegativeColor = color;
        return this;
    }

    public PanterDialog setPositive(String text, OnDialogClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    /** Positive button without a listener: it only dismisses, or confirms a single choice. */
    public PanterDialog setPositiveNull(String text) {
        mPositiveText = text;
        // Clears any listener left from an earlier setPositive call.
        mPositiveListener = null;
        return this;
    }

    public PanterDialog setPositiveColor(int color) {
        mPositiveColor = color;
        return this;
    }

    public PanterDialog setDialogType(DialogType dialogType) {
        mDialogType = dialogType;
        return this;
    }

    /**
     * Rows of a CENTERSINGLECHOICE dialog; the listener gets the row chosen when the positive
     * button is pressed.
     */
    public PanterDialog centeritems(List<String> items, OnSingleCallbackConfirmListener listener) {
        // A null list becomes empty, giving a choice dialog with no rows; a given list is kept by
        // reference and read when the dialog is first shown.
        mItems = items == null ? new ArrayList<String>() : items;
        mSingleListener = listener;
        return this;
    }

    /** Full-width dialog at the bottom of the screen instead of centred. */
    public PanterDialog setBottomGravity() {
        // Read only in initWindow, so it must be called before the first show.
        mBottomGravity = true;
        return this;
    }

    /**
     * @param radius corner radius in dp
     */
    public PanterDialog setRadius(float radius) {
        mRadius = radius;
        return this;
    }

    public PanterDialog withAnimation(Animation animation) {
        mAnimation = animation;
        return this;
    }

    /** Whether back and a touch outside close the dialog. */
    public PanterDialog isCancelable(boolean cancelable) {
        // Unlike the other setters, this applies at once through Dialog.setCancelable.
        setCancelable(cancelable);
        return this;
    }
}

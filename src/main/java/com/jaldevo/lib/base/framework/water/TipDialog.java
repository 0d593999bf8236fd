package com.jaldevo.lib.base.framework.water;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jaldevo.lib.base.R;

/**
 * "温馨提示" dialog of the template editor: explains how watermark items are ticked, ordered and
 * edited; closed by its button or a tap outside.
 */
public class TipDialog extends Dialog {

    public TipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_water_tip);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.water_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

package com.jaldevo.lib.base.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.R;

/**
 * The screens' common toolbar: a back arrow that finishes the activity, and the title.
 */
public class BackToolbar {

    /** Sets the back arrow and, when given, the title; returns the title view. */
    public static TextView setUp(final Activity activity, CharSequence title) {
        Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView titleView = activity.findViewById(R.id.common_toolbar_title);
        if (title != null) {
            titleView.setText(title);
        }
        return titleView;
    }
}

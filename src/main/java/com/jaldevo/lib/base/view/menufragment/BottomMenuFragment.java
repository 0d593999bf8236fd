/*
 * Builds one row per MenuItem in onCreateView from the list given to setMenuItems, each row using
 * that item's own click listener, then docks the dialog window at the bottom in onStart.
 * setMenuItems must be called before the view is created; the list is held as given, not copied.
 */
package com.jaldevo.lib.base.view.menufragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevo.lib.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sliding up from the bottom: one row per MenuItem and a cancel row. Shown with the
 * framework FragmentManager; a row tap closes it through its MenuItemOnClickListener.
 */
public class BottomMenuFragment extends DialogFragment {

    private List<MenuItem> menuItems = new ArrayList<>();

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style and theme apply only when set before the dialog is created, which is why this
        // happens in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DatePickerBottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
        LinearLayout list = view.findViewById(R.id.bottom_menu_list);
        for (MenuItem menuItem : menuItems) {
            // Each row is inflated with the list as parent for its layout params but added by
            // hand; an item with no listener gives a row that does nothing when tapped.
            TextView row = (TextView) inflater.inflate(R.layout.item_bottom_menu_fragment, list, false);
            row.setText(menuItem.getText());
            row.setOnClickListener(menuItem.getMenuItemOnClickListener());
            list.addView(row);
        }
        view.findViewById(R.id.bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item callback runs.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // The attributes are set after super.onStart, when the dialog exists, so bottom gravity,
        // full width and the slide animation apply to this showing.
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.windowAnimations = R.style.DatePickerDialogAnim;
            window.setAttributes(lp);
        }
    }
}

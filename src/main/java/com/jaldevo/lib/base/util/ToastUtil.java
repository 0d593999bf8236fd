/*
 * Shows short, centered toasts from a custom layout holding a message and an optional icon, all
 * built on the context from AppDistSPManager.getDefaultCxt(). Every overload inflates
 * base_common_toast, sets the text of tv_msg, shows iv only for a positive icon id, and centers
 * the toast with no offset. The one-argument overloads resolve their text and pass an icon id of
 * 0. The showCenterToasts variants also return the Toast they showed, and the Dist methods repeat
 * the same steps as the plain ones.
 */
package com.jaldevo.lib.base.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.jaldevo.lib.base.R;

public class ToastUtil {
    /**
     * The string resource is resolved here and passed on with icon 0, so the toast shows only
     * text.
     */
    public static void showCenterToast(@StringRes int resId) {
        showCenterToast(AppDistSPManager.getDefaultCxt().getResources().getString(resId), 0);
    }

    public static void showCenterToast(String msg) {
        showCenterToast(msg, 0);
    }

    /**
     * Both ints are resource ids: the first is a string and the second an icon. A call such as
     * showCenterToast(R.string.x, 0) resolves to this overload, not to the String one.
     */
    public static void showCenterToast(@StringRes int resId, int iconResId) {
        Toast toast = new Toast(AppDistSPManager.getDefaultCxt());
        // The layout is inflated with no parent, so the root's layout params in the XML are not
        // applied.
        View toastView = LayoutInflater.from(AppDistSPManager.getDefaultCxt()).inflate(R.layout.base_common_toast, null);
        TextView toastMessage = toastView.findViewById(R.id.tv_msg);
        ImageView ivImg = toastView.findViewById(R.id.iv);
        toastMessage.setText(AppDistSPManager.getDefaultCxt().getResources().getString(resId));
        // An id of 0 or less, such as the 0 from the one-argument overloads, hides the icon with
        // GONE so it takes no space.
        if (iconResId > 0) {
            ivImg.setImageResource(iconResId);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Gravity.CENTER with offsets (0, 0) places the toast in the middle of the screen, not at
        // the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterToast(String msg, int resId) {
        Toast toast = new Toast(AppDistSPManager.getDefaultCxt());
        View toastView = LayoutInflater.from(AppDistSPManager.getDefaultCxt()).inflate(R.layout.base_common_toast, null);
        TextView toastMessage = toastView.findViewById(R.id.tv_msg);
        ImageView ivImg = toastView.findViewById(R.id.iv);
        toastMessage.setText(msg);
        if (resId > 0) {
            ivImg.setImageResource(resId);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Follows the same steps as showCenterToast(String, int), but returns the shown Toast so the
     * caller can cancel it early.
     */
    public static Toast showCenterToasts(String msg, int resId) {
        Toast toast = new Toast(AppDistSPManager.getDefaultCxt());
        View toastView = LayoutInflater.from(AppDistSPManager.getDefaultCxt()).inflate(R.layout.base_common_toast, null);
        TextView toastMessage = toastView.findViewById(R.id.tv_msg);
        ImageView ivImg = toastView.findViewById(R.id.iv);
        toastMessage.setText(msg);
        if (resId > 0) {
            ivImg.setImageResource(resId);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    /**
     * Resolves the string resource, then delegates with icon 0.
     */
    public static void showCenterToastDist(@StringRes int resId) {
        showCenterToastDist(AppDistSPManager.getDefaultCxt().getResources().getString(resId), 0);
    }
    public static void showCenterToastDist(String msg) {
        showCenterToastDist(msg, 0);
    }
    /**
     * The body is a line-for-line copy of showCenterToast(String, int), so any change to layout,
     * duration or position must be repeated in every copy.
     */
    public static void showCenterToastDist(String msg, int resId) {
        Toast toast = new Toast(AppDistSPManager.getDefaultCxt());
        View toastView = LayoutInflater.from(AppDistSPManager.getDefaultCxt()).inflate(R.layout.base_common_toast, null);
        TextView toastMessage = toastView.findViewById(R.id.tv_msg);
        ImageView ivImg = toastView.findViewById(R.id.iv);
        toastMessage.setText(msg);
        if (resId > 0) {
            ivImg.setImageResource(resId);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The Dist counterpart of showCenterToasts: it shows the toast the same way and returns it to
     * the caller.
     */
    public static Toast showCenterToastsDist(String msg, int resId) {
        Toast toast = new Toast(AppDistSPManager.getDefaultCxt());
        View toastView = LayoutInflater.from(AppDistSPManager.getDefaultCxt()).inflate(R.layout.base_common_toast, null);
        TextView toastMessage = toastView.findViewById(R.id.tv_msg);
        ImageView ivImg = toastView.findViewById(R.id.iv);
        toastMessage.setText(msg);
        if (resId > 0) {
            ivImg.setImageResource(resId);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}

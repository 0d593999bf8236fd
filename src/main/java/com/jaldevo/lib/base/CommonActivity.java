package com.jaldevo.lib.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;

/**
 * Plain base screen for the stand-alone screens (the water camera and its template editors): it
 * locks portrait, inflates layoutID(), calls register() after the views exist and unRegister()
 * on destroy, and offers a shared progress dialog.
 */
public abstract class CommonActivity extends AppCompatActivity implements IRegister, BaseView {

    private ZLoadingDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(layoutID());
        register();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        unRegister();
        super.onDestroy();
    }

    /**
     * @return the layout resource ID of this screen
     */
    public abstract int layoutID();

    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }

    @Override
    public String version() {
        return "1.0.0";
    }

    @Override
    public void showProgress() {
        // One dialog at a time; dismissProgress() clears it so the next call builds a new one.
        if (progressDialog == null) {
            progressDialog = new ZLoadingDialog(this);
            progressDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setHintText("加载中……")
                    .setHintTextColor(Color.WHITE)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                    .show();
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

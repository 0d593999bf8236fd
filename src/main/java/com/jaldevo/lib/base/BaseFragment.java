package com.jaldevo.lib.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment of the project. It registers with the event bus and calls register() in onCreate,
 * so presenters are attached before the view is created, and undoes both in onDestroy. It also
 * gives subclasses the shared progress dialog of BaseView.
 */
public abstract class BaseFragment extends Fragment implements IRegister, BaseView {

    private ZLoadingDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        unRegister();
        dismissProgress();
    }

    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
    }

    @Override
    public String version() {
        return "1.0.0";
    }

    @Override
    public void showProgress() {
        // Needs a host activity for the dialog window; a detached fragment shows nothing.
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ZLoadingDialog(getActivity());
            progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))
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

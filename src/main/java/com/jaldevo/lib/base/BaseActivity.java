/*
 * Base activity that prepares every screen and can check for updated web resources. In onCreate it
 * calls AppUtils with the saved state, registers with the event bus, locks portrait, inflates the
 * subclass layout, runs the register hook and tints the status bar. onDestroy undoes these steps.
 * checkH5 picks one of two update helpers by package name, allows only one check at a time through
 * isDownloading, and reports results either through a blocking loading dialog or as event-bus
 * posts. There are also paired progress-dialog and keyboard helpers.
 */
package com.jaldevo.lib.base;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.AppUtils;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.H5UpdateHelper3;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.lib.base.view.progressdialog.ZLoadingDialog;
import com.jaldevo.lib.base.view.progressdialog.Z_TYPE;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must supply layoutID, may override the register/unRegister hooks, and may override
 * onEventBus to receive posted messages on the main thread.
 */
public abstract class BaseActivity extends ContainerActivity implements IRegister, BaseView {

    /**
     * Holds this activity once onCreate runs and is null before that. checkH5 uses it to build its
     * dialog.
     */
    protected Context mContext;

    /**
     * Built lazily, either on a first open in checkH5 or on the first progress callback from
     * H5UpdateHelper. Every terminal callback and onDestroy dismiss it, but nothing clears it, so
     * a later check reuses the same dialog.
     */
    public AlertDialog h5AlertDialog;

    /**
     * Non-null only between showProgress and dismissProgress, so a repeated showProgress call does
     * not stack a second dialog.
     */
    private ZLoadingDialog progressDialog;
    private FrameLayout parentFrameLayout;
    private ImageView imageView;
    /**
     * Lets only one check run at a time. It is set before a helper starts and cleared by every
     * listener callback except onDownloading.
     */
    private boolean isDownloading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            LogUtils.e("onCreate bundle===" + savedInstanceState.toString());
        }
        mContext = this;

        AppUtils.gotoSplashActivity(savedInstanceState, this);

        // Paired with the unregister call in onDestroy, so onEventBus receives messages for the
        // whole lifetime of the activity.
        EventBusHelper.register(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        // layoutID is called inside this base onCreate, so a subclass implementation cannot rely
        // on fields its own onCreate sets after calling super.
        setContentView(layoutID());

        // Runs after setContentView, so implementations can look up views from the layout.
        register();
        Eyes.setStatusBarLightMode(this,getResources().getColor(R.color.color_base_tab_nav));
        isClickBack=false;
    }
    /**
     * With showDialog true, download progress shows h5AlertDialog. With it false, progress and the
     * zip path are posted as events instead. Callers that wait for the download-success event must
     * pass false.
     */
    public void checkH5(boolean showDialog) {
        String packageName = getPackageName();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new view is inflated on every call, but it is used only when h5AlertDialog is built
        // during that call.
        View indeterminateProgressView = inflater.inflate(R.layout.pb, null);
        // These apps skip the login check and the first-open dialog
        if(!packageName.equals("com.jaldevo.zqtcompany.yxqyd") && !packageName.equals("com.jaldevo.zqtcompany.yxqydtest")
                && !packageName.equals("com.jaldevo.zqt.gov.baseapp.lyjcxttest") && !packageName.equals("com.jaldevo.zqt.gov.baseapp.lyjcxt")
                && !packageName.equals("com.jaldevo.zqt.gov.baseapp.appzljcxttest") && !packageName.equals("com.jaldevo.zqt.gov.baseapp.appzljcxtformal")
                && !packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd.buildlease") && !packageName.equals("com.jaldevo.zqt.gov.baseapp.buildleasetest")
                && !packageName.equals("com.jaldevo.zqt.gov.baseapp.hctywtest") && !packageName.equals("com.jaldevo.zqt.gov.baseapp.hctyw")) {
            // For packages outside the exempt list, nothing is checked while no user is logged in.
            if(!CurrentUser.getCurrentUser().hasLogin()) {
                return;
            }
            if(isDownloading) {
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE);
            // The flag defaults to true and is written false with a synchronous commit. The first
            // logged-in call reads true, writes false and builds the dialog. Every later call
            // reads false and skips this step.
            boolean isFirst = sharedPreferences.getBoolean("IS_FIRST_OPEN", true);
            if(isFirst) {
                SharedPreferences.Editor editor = getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
                editor.putBoolean("IS_FIRST_OPEN", false);
                editor.commit();
                // The dialog is only created here. It appears later, when onDownloading runs with
                // showDialog true.
                if(h5AlertDialog == null)
                    h5AlertDialog = new AlertDialog.Builder(mContext).setTitle("资源加载中").setCancelable(false).setView(indeterminateProgressView).create();
            }
        }
        // This check also covers the exempt packages, which skip the guard above.
        if(isDownloading) {
            return;
        }
        // The flag is raised before the helper starts, so any call to checkH5 that arrives before
        // a terminal callback returns at the guard above.
        isDownloading = true;
        // These exact names, plus any name starting with the sthjdsj prefix, use H5UpdateHelper3.
        // Every other package uses H5UpdateHelper. Both listeners handle the same callbacks.
        if(packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfd") || packageName.equals("com.jaldevo.zqtcompany.yxqyd")
                || packageName.equals("com.jaldevo.zqt.gov.baseapp.yxzfdtest") || packageName.equals("com.jaldevo.zqtcompany.yxqydtest")
                || packageName.startsWith("com.jaldevo.zqt.gov.baseapp.sthjdsj")) {
            H5UpdateHelper3.checkH5Update(new H5UpdateHelper3.OnH5DownloadListener() {
                @Override
                public void onDownloadSuccess(String zipPath) {
                    isDownloading = false;
                    // When showDialog is true, no success event is posted from this callback.
                    if(showDialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        EventBusHelper.post(R.id.id_h5_download_success, zipPath);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    // This branch never creates the dialog. It shows only if the first-open path
                    // above already built one.
                    if(showDialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipping the show while the activity is finishing avoids
                                // attaching a window to an activity that is closing.
                                if(h5AlertDialog != null && !h5AlertDialog.isShowing() && !isFinishing()) {
                                    h5AlertDialog.show();
                                }
                            }
                        });
                    } else {
                        EventBusHelper.post(R.id.id_h5_download_progress, progress);
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    // Failures only dismiss the dialog. No event is posted, so subscribers are not
                    // told that the check ended.
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onNoUpdate() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                    // This event is posted whatever the value of showDialog, so subscribers always
                    // learn that there was nothing new to download.
                    EventBusHelper.post(R.id.id_h5_no_update);
                }

                @Override
                public void onCheckFailure(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void unZipSuccess() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                    // Posted after extraction, regardless of showDialog. It tells subscribers that
                    // the new resources are ready to load.
                    EventBusHelper.post(R.id.id_h5_unzip_success);

                }
            });
        } else {
            // This listener mirrors the one above. The difference is in onDownloading, which
            // builds the dialog itself.
            H5UpdateHelper.checkH5Update(new H5UpdateHelper.OnH5DownloadListener() {
                @Override
                public void onDownloadSuccess(String zipPath) {
                    isDownloading = false;
                    if(showDialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        EventBusHelper.post(R.id.id_h5_download_success, zipPath);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if(showDialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Building the dialog on first progress means showDialog alone is
                                // enough to display it here, even when the first-open step did not
                                // run.
                                if(h5AlertDialog == null)
                                    h5AlertDialog = new AlertDialog.Builder(mContext).setTitle("资源加载中").setCancelable(false).setView(indeterminateProgressView).create();
                                if(h5AlertDialog != null && !h5AlertDialog.isShowing() && !isFinishing()) {
                                    h5AlertDialog.show();
                                }
                            }
                        });
                    } else {
                        EventBusHelper.post(R.id.id_h5_download_progress, progress);
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onNoUpdate() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                    EventBusHelper.post(R.id.id_h5_no_update);
                }

                @Override
                public void onCheckFailure(String msg) {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void unZipSuccess() {
                    isDownloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(h5AlertDialog != null) {
                                h5AlertDialog.dismiss();
                            }
                        }
                    });
                    EventBusHelper.post(R.id.id_h5_unzip_success);

                }
            });
        }

    }

    /**
     * register runs here before the state is restored, as well as in onCreate and
     * onSaveInstanceState, so implementations must tolerate repeated calls.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        register();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The hook runs again before the state is saved, for the same reason as on restore.
        register();
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the update dialog's window from outliving the activity.
        if(h5AlertDialog != null) {
            h5AlertDialog.dismiss();
        }
        EventBusHelper.unregister(this);
        unRegister();
        // Releases the share API resources tied to this activity.
        UMShareAPI.get(this).release();
    }

    /**
     * Retrieve the layout ID for current ui
     *
     * @return the layout resource ID
     */
    public abstract int layoutID();

    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }


    /**
     * The default handler does nothing. Subclasses override it to react to messages such as the H5
     * update events posted in checkH5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
    }

    /**
     * version infor
     *
     * @return the version string
     */
    @Override
    public String version() {
        // A fixed string, whatever the app's real version.
        return "1.0.0";
    }

    /**
     * 隐藏输入法键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and a view without a window token cannot
        // hide the keyboard, so both are checked first.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showKeyboard(final View v) {
        // The 500 ms delay gives the view time to be attached and focused before the keyboard is
        // requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            }
        }, 500);
    }

    @Override
    public void showProgress() {
        // A second call while the dialog exists does nothing, so nested loads share one dialog.
        if (progressDialog==null){
            progressDialog = new ZLoadingDialog(this);
            // valueOf needs an exact constant name and throws IllegalArgumentException if the name
            // is wrong.
            progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))//设置类型
                    .setHintText("加载中……")
                    .setHintTextColor(Color.WHITE)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#cc111111")) //设置背景色

                    .show();
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog!=null){
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress build a fresh dialog.
            progressDialog=null;
        }
    }
}

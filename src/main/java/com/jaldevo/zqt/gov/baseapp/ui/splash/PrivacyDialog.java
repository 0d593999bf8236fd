/*
 * Shows a consent dialog for the privacy policy and service agreement, and records the user's
 * answer under the "isAgreeYS" preference. onCreate inflates the layout, looks up the views and
 * then wires the click handlers, so the buttons respond only once the dialog is shown. Declining
 * stores "0" and closes every activity. Agreeing stores "1", runs the X5 and Umeng setup that
 * waits on consent, and reports back through Callback. The two links open hosted pages through
 * ContainerUtilDist.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.jaldevo.lib.base.BaseDistApplication;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ZqtApplication;

public class PrivacyDialog extends Dialog {

    private Context context;
    private Callback mCallback;

    /**
     * Only this constructor sets mCallback, and the agree button calls it without a null check, so
     * callers that need the agree flow must use this constructor.
     */
    public PrivacyDialog(Context context, Callback callback) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.mCallback = callback;
    }

    private LinearLayout agreeYSLin;
    private TextView ysContentView;
    private TextView fwContentView;
    private TextView unAgreeTextView;
    private TextView agreeTextView;
    private TextView openYSWeb;

    private void initView() {
        agreeYSLin = findViewById(R.id.agreeYSLin);
        unAgreeTextView=findViewById(R.id.unAgreeTextView);
        agreeTextView=findViewById(R.id.agreeTextView);
        openYSWeb = findViewById(R.id.openYSWeb);
        ysContentView=findViewById(R.id.ysContentView);
        fwContentView=findViewById(R.id.fwContentView);
    }

    private void initData(){
        unAgreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as the string "0". SplashActivity treats only the exact value "1" as
                // consent, so it shows this dialog again on the next launch.
                AppDistSPManager.saveValue("isAgreeYS", "0");
                ActivityUtils.finishAllActivities();
                dismiss();

            }
        });
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before the SDK setup below, so a later SplashActivity launch
                // reads "1" and skips this dialog.
                AppDistSPManager.saveValue("isAgreeYS", "1");
                agreeYSLin.setVisibility(View.GONE);
                // These initializers run here rather than at startup, so the X5 and Umeng setup
                // happens only after the user has agreed.
                BaseDistApplication.application.initTBSX5();
                BaseDistApplication.application.initUmengHandler();
                ZqtApplication.zqtApplication.initUmeng();
                mCallback.onSureClick();
                dismiss();

            }
        });
        openYSWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerApp containerApp = new ContainerApp() {
                    @Override
                    public String getUrl() {
                        // Both links build the page address from the BASE_SERVER_URL string
                        // resource. getId returns null, and the name is the page title: privacy
                        // policy here, service agreement in the second link.
                        return context.getString(R.string.BASE_SERVER_URL) + "/managep.html";
                    }

                    @Override
                    public String getId() {
                        return null;
                    }

                    @Override
                    public String getName() {
                        return "隐私政策";
                    }
                };
                ContainerUtilDist.openPrivacyH5(context, containerApp);
            }
        });
        fwContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerApp containerApp = new ContainerApp() {
                    @Override
                    public String getUrl() {
                        return context.getString(R.string.BASE_SERVER_URL) + "/manages.html";
                    }

                    @Override
                    public String getId() {
                        return null;
                    }

                    @Override
                    public String getName() {
                        return "服务协议";
                    }
                };
                ContainerUtilDist.openPrivacyH5(context, containerApp);
            }
        });

    }

    public interface Callback {
        void onSureClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Non-cancelable, so the back key and outside touches cannot close the dialog without an
        // explicit agree or decline.
        setCancelable(false);
        initView();
        initData();
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected PrivacyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

}

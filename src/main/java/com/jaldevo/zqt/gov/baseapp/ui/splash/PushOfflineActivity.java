/*
 * Opens the app from a push notification. It shows the splash layout and then routes to the
 * downloaded H5 home page or the fallback flow, either after four seconds or as soon as the Umeng
 * base class delivers the push body. onMessage stores the push's "extra" value, cancels the
 * pending timer and routes at once, so the timer does not route a second time.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtilDist;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.AppDistUtils;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.base.util.status.Eyes;
import com.jaldevo.zqt.gov.baseapp.R;
import com.umeng.message.UmengNotifyClickActivity;

import java.io.File;

import org.json.JSONObject;

public class PushOfflineActivity extends UmengNotifyClickActivity {

    public static String H5_MAIN_URL = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist/dist/index.html";
    private Handler handler = new Handler();
    private Runnable runnable;

    private void openHome(){
        ContainerApp containerApp = new ContainerApp() {
            @Override
            public String getUrl() {
                return  H5_MAIN_URL;
            }

            @Override
            public String getId() {
                return null;
            }

            @Override
            public String getName() {
                return "";
            }
        };
        String retVersion = AppDistSPManager.getValue(String.class, "dist_netVersion");

        String lastVersion = AppDistSPManager.getValue(String.class, "dist_lastVersion");
        // The downloaded package is used only when a last version is recorded, it differs from the
        // server version, and dist/dist/index.html exists. For example, last "A", server "B" and
        // the file present opens H5_MAIN_URL, while a matching pair goes to
        // ContainerUtilDist.loginFial.
        if (TextUtils.isEmpty(lastVersion) || TextUtils.equals(retVersion, lastVersion) || !new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist" + File.separator + "dist/index.html").exists()) {
            ContainerUtilDist.loginFial(this);
        }else{
            ContainerUtilDist.openPublicH5(this, containerApp);
        }


        // The activity finishes after either branch, so it does not stay in the back stack.
        finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDistUtils.gotoSplashActivity(savedInstanceState,this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Eyes.translucentStatusBar(this, true);
        setContentView(R.layout.splash_si_frag);
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                openHome();
            }
        }, 4000);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String message = intent.getStringExtra("body");

        try {
            JSONObject jsonObject = new JSONObject(message);

            if(jsonObject.optString("extra")!=null){
                // The value is kept in preferences with the open flag false and the source
                // "offline" so later code can pick it up. If the body fails to parse, the
                // exception is swallowed and these keys stay unchanged.
                AppDistSPManager.saveValue("openjcAppUri",jsonObject.optString("extra"));
                AppDistSPManager.saveValue("openjcAppUriIsopen",false);
                AppDistSPManager.saveValue("openjcAppUriFrom","offline");
        }

        } catch (Exception e) {
        }
        handler.removeCallbacks(runnable);
        openHome();
    }
}

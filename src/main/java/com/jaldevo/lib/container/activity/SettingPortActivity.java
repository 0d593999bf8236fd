/*
 * Edits or resets the address of one of two H5 pages, chosen by the int KEY_TITLE extra. A value
 * of 0 selects the main page (ContainerH5DistActivity) and any other value the lease page
 * (ContailerH5LeaseActivity). Saving builds a URL from the host and port fields and asks for
 * confirmation. It then stores the raw field texts under position-specific AppDistSPManager keys,
 * posts the URL through EventBusHelper and returns to the matching page activity. ResetWebview
 * removes those keys, posts a local index.html URL when one applies, and returns to the same
 * activity. Both paths post REQUEST_H5Bridge_CHANGEAPPFAIL before any change event.
 */
package com.jaldevo.lib.container.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.EventBusHelper;
import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.x5jsapi.TaroDistJsApi;

import java.io.File;

public class SettingPortActivity extends AppCompatActivity {

    private static final String MAIN_H5_ACTIVITY = "com.jaldevo.lib.container.activity.ContainerH5DistActivity";


    /**
     * Used by the reset button. It reads KEY_TITLE again with the same default of 0, so it resets
     * the page this screen was opened for.
     */
    public void ResetWebview(){

        int position = getIntent().getIntExtra("KEY_TITLE", 0);
        EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPFAIL);

        Intent intent;
        boolean isFileExist = false;
        if (position == 0) {

            String loadUrl = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH +"/dist/dist/index.html";
            File file = new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/dist" + File.separator + "dist/index.html");
            if (file.exists()) {
                isFileExist = true;
                EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPP, loadUrl);
            }

            // Falls back to the index.html bundled in the app's assets, so the main page gets a
            // change event even when nothing was downloaded.
            if (!isFileExist) {
                loadUrl = "file:///android_asset/dist/index.html";
                EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPP, loadUrl);
            }

            // onCreate only fills fields whose stored text is non-empty, so removing these keys
            // leaves the fields at their layout defaults next time.
            AppDistSPManager.remove("inputMainIPAddress");
            AppDistSPManager.remove("inputMainPortAddress");
            Toast.makeText(this, R.string.ac_setting_setip_resetMainPg, Toast.LENGTH_LONG).show();

            // 重定向到主页
            intent = new Intent(this, ContainerH5DistActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP finishes everything above an
            // existing ContainerH5DistActivity in the task, this screen included. The intent is
            // delivered to that existing instance instead of recreating it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The link key is removed before startActivity, so it is already gone when the intent
            // is sent.
            AppDistSPManager.remove("MAIN_LINK_URL_KEY");

            startActivity(intent);


        } else {
            // Lease page: the change event is posted only when the downloaded index.html exists.
            // There is no bundled fallback here, so without the file only the CHANGEAPPFAIL post
            // happens.
            String loadUrl = "file://" + H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH +"/lease/lease/index.html";
            File file = new File(H5UpdateHelperDist.DOWNLOAD_H5_FILE_PATH + "/lease" + File.separator + "lease/index.html");
            if (file.exists()) {
                EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGELEASEAPP, loadUrl);
            }

            AppDistSPManager.remove("inputSubIPAddress");
            AppDistSPManager.remove("inputSubPortAddress");
            Toast.makeText(this, R.string.ac_setting_setip_resetSubPg, Toast.LENGTH_LONG).show();

            // 重定向到主页租借
            intent = new Intent(this, ContailerH5LeaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppDistSPManager.remove("LEASE_LINK_URL_KEY");

            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_port);

        // 标题设置
        TextView titleText = findViewById(R.id.title);
        // 标题
        if (getIntent() != null) {
            // Any KEY_TITLE value other than 0 shows the sub page title.
            int position = getIntent().getIntExtra("KEY_TITLE", 0);

            if (position == 0) {
                titleText.setText(R.string.ac_setting_setip_mainPg);
            } else {
                titleText.setText(R.string.ac_setting_setip_subPg);
            }
        }

        // 返回
        Button buttonBack = findViewById(R.id.back);
        // The view with id close serves as the reset button on this screen.
        buttonBack.setText(R.string.ac_log_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重置
        Button buttonReset = findViewById(R.id.close);
        buttonReset.setText(R.string.ac_setting_setip_reset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingPortActivity.this.ResetWebview();
            }
        });

        EditText editTextVIew = findViewById(R.id.editTextTextPersonName);
        // 主页
        final int position = getIntent().getIntExtra("KEY_TITLE", 0);
        EditText editTextPortVIew = findViewById(R.id.editTextTextPortName);
        // position is final so the anonymous confirm listener can capture it. The default of 0
        // means a missing extra edits the main page.
        if (position == 0) {
            // Fields are filled only when the stored text is non-empty; otherwise they keep
            // whatever the layout defines.
            String mainIP = AppDistSPManager.getValue(String.class, "inputMainIPAddress");
            String mainPort = AppDistSPManager.getValue(String.class, "inputMainPortAddress");
            if (mainIP.length() != 0) {
                editTextVIew.setText(mainIP);
            }
            if (mainPort.length() != 0) {
                editTextPortVIew.setText(mainPort);
            }
        } else {

            // 租借
            String subIP = AppDistSPManager.getValue(String.class, "inputSubIPAddress");
            String subPort = AppDistSPManager.getValue(String.class, "inputSubPortAddress");
            if (subIP.length() != 0) {
                editTextVIew.setText(subIP);
            }
            if (subPort.length() != 0) {
                editTextPortVIew.setText(subPort);
            }
        }
        Button enroll = findViewById(R.id.buttonEnroll);
        enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editTextVIew.length() == 0) {
                    Toast.makeText(SettingPortActivity.this, R.string.ac_setting_setip_inputIp, Toast.LENGTH_LONG).show();
                    return;
                }

                // The soft keyboard is closed through the host field's window token before the
                // confirmation dialog opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextVIew.getWindowToken(),0);

                String url = editTextVIew.getText().toString();
                if(!url.startsWith("http")){
                    url = String.format("http://%s", editTextVIew.getText());
                }

                final String localH5Url = String.format("%s:%s" ,url, editTextPortVIew.getText());
                System.out.println(localH5Url);

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingPortActivity.this);
                // The message is the resource text followed by the composed URL. Nothing is stored
                // or posted until the positive button is pressed.
                builder.setTitle(getResources().getString(R.string.ac_log_tips)).setMessage(String.format(getResources().getString(R.string.ac_setting_setip_curIp) + "%s", localH5Url))
                        .setNegativeButton(getResources().getString(R.string.layout_alert_cancel), new DialogInterface.OnClickListener() {
                            // Cancel does nothing: the fields stay as typed and no preference or
                            // event changes.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.layout_alert_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The raw field texts are stored, not the composed URL. The
                                // composed URL travels only in the event: REQUEST_H5Bridge_CHANGEAPP
                                // for the main page and REQUEST_H5Bridge_CHANGELEASEAPP for the sub
                                // page, the same codes the reset path uses.
                                EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPPFAIL);
                                if (position == 0) {
                                    AppDistSPManager.saveValue("inputMainIPAddress", editTextVIew.getText().toString());
                                    AppDistSPManager.saveValue("inputMainPortAddress", editTextPortVIew.getText().toString());
                                    EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGEAPP, localH5Url);

                                    // Uses the same flag pair as ResetWebview, returning to an
                                    // existing ContainerH5DistActivity rather than stacking a new
                                    // one on top of this screen.
                                    Intent intent = new Intent(SettingPortActivity.this, ContainerH5DistActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    SettingPortActivity.this.startActivity(intent);

                                } else {
                                    AppDistSPManager.saveValue("inputSubIPAddress", editTextVIew.getText().toString());
                                    AppDistSPManager.saveValue("inputSubPortAddress", editTextPortVIew.getText().toString());
                                    EventBusHelper.post(TaroDistJsApi.REQUEST_H5Bridge_CHANGELEASEAPP, localH5Url);
                                    // The lease branch mirrors the main one, using the Sub keys
                                    // and the lease activity with the same flags.
                                    Intent intent = new Intent(SettingPortActivity.this, ContailerH5LeaseActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    SettingPortActivity.this.startActivity(intent);
                                }

                            }
                        })
                        .show();
            }
        });
    }
}

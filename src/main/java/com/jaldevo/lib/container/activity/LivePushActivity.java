/*
 * Stand-in for the live pusher: the camera, the microphone and the streaming server are devices
 * and a server that are not rebuilt here. The screen keeps the given push URL and the pushing
 * state (start/stop) and shows them; no picture or sound is captured or sent.
 */
package com.jaldevo.lib.container.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevo.lib.container.R;

/**
 * 直播推流：向 extra "url" 给出的地址推流。
 */
public class LivePushActivity extends AppCompatActivity {
    private boolean pushing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        final String url = getIntent().getStringExtra("url");
        final TextView tvStatus = findViewById(R.id.tv_live_status);
        final Button btnAction = findViewById(R.id.btn_live_action);
        findViewById(R.id.vv_live).setVisibility(View.GONE);
        findViewById(R.id.btn_live_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushing = !pushing;
                tvStatus.setText(getString(pushing ? R.string.live_push_running : R.string.live_push_idle, url));
                btnAction.setText(pushing ? R.string.live_push_stop : R.string.live_push_start);
            }
        });
        tvStatus.setText(getString(R.string.live_push_idle, url));
        btnAction.setText(R.string.live_push_start);
    }
}

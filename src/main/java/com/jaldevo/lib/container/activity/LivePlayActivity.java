/*
 * Stand-in for the live player: the streaming server is not rebuilt here. The screen plays the
 * given stream URL with the platform VideoView (HTTP/HLS streams); other sources show an error.
 */
package com.jaldevo.lib.container.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevo.lib.container.R;

/**
 * 直播拉流：播放 extra "url" 给出的直播地址。
 */
public class LivePlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        final TextView tvStatus = findViewById(R.id.tv_live_status);
        final VideoView videoView = findViewById(R.id.vv_live);
        // This screen only plays, so the shared layout's action button is hidden.
        findViewById(R.id.btn_live_action).setVisibility(View.GONE);
        findViewById(R.id.btn_live_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing url extra is replaced by an empty string before parsing, so Uri.parse never
        // receives null.
        String url = getIntent().getStringExtra("url");
        tvStatus.setText(R.string.live_play_loading);
        // Playback starts only once the player reports it is prepared, and the status text changes
        // from loading to playing at that moment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                tvStatus.setText(R.string.live_play_playing);
                videoView.start();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // only the status line reports it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                tvStatus.setText(R.string.live_play_error);
                return true;
            }
        });
        // The URI is set last so that both listeners are in place before preparation begins.
        videoView.setVideoURI(Uri.parse(url == null ? "" : url));
    }
}

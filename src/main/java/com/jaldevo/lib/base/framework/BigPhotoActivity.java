/*
 * Inflates the layout, loads the extra into its single image view through Glide and finishes on
 * any tap of the image.
 */
package com.jaldevo.lib.base.framework;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jaldevo.lib.base.R;

/**
 * 查看大图：全屏显示 extra "url" 给出的网络图片或本地路径，点击关闭。
 */
public class BigPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);
        ImageView imageView = findViewById(R.id.iv_big_photo);
        // Glide.with(this) ties the request to this activity's lifecycle, so the load stops when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

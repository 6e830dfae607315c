/*
 * Shows a fixed image in a zoomable PhotoView, chosen by the "skip_code" extra. Code 1000 loads
 * power1, code 10001 loads open1, and any other code leaves the view empty. The back button closes
 * the screen.
 */
package com.brivanix.kuaibao.setting;

import android.os.Bundle;
import android.view.View;

import com.brivanix.kuaibao.R;
import com.github.chrisbanes.photoview.PhotoView;

import app.ui.base.BaseActivity;

public class PreviewSettingActivity extends BaseActivity implements View.OnClickListener{

    public PhotoView photoView;
    public int skipCode;

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; only afterwards does the back id close the
        // activity.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        photoView = (PhotoView) findViewById(R.id.photoview);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        skipCode = getIntent().getIntExtra("skip_code", 0);
        getIntent().getIntExtra("extra_current_item", 0);

        if (skipCode == 1000) {
            com.bumptech.glide.Glide.with(photoView).load(R.mipmap.power1).into(photoView);
        }
        if (skipCode == 10001) {
            com.bumptech.glide.Glide.with(photoView).load(R.mipmap.open1).into(photoView);
        }
    }
}

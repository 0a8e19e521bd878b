package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;

/**
 * 图片下载
 */
public class DownLoadPictActivity extends BaseActivity{

    private ImageView largeImage;
    private TextView saveText;
    private String imageWidth;
    private String imageHeight;
    String imageUrl;
    private int sampleSize;
    private WindowManager windowManager;
    private View floatView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_downloadpic);

        // All three extras are read as strings; width and height must parse as integers unless the
        // URL contains ".gif", or parseInt throws.
        imageUrl = getIntent().getStringExtra("ImageUrl");
        imageWidth = getIntent().getStringExtra("width");
        imageHeight = getIntent().getStringExtra("height");

        initViews();
    }


    private void initViews() {
        largeImage = (ImageView) findViewById(R.id.large_image);
        largeImage.setOnClickListener(new DownLoadPictActivity$1(this));
        saveText = (TextView) findViewById(R.id.tv_save);

        // Any URL containing ".gif" anywhere is treated as animated, and its source data is
        // disk-cached.
        if (imageUrl.contains(".gif")) {
            Glide.with(this).load(imageUrl).asGif()
                    .placeholder(R.mipmap.ic_default)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(largeImage);
        }
        else if(Integer.parseInt(imageHeight) > 1000) {
            // Images taller than 1000 pixels go into a separate window added through
            // WindowManager, decoded at the width and height from the extras.
            floatView = View.inflate(this, R.layout.layout_largepic,null);
            ImageView imageView = (ImageView) floatView.findViewById(R.id.large_image);
            floatView.findViewById(R.id.tv_save).setOnClickListener(new DownLoadPictActivity$2(this));

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.windowAnimations = android.R.style.Animation_Dialog;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // This window sits above the activity and carries its own save button.
            windowManager.addView(floatView, layoutParams);
            Glide.with(getApplicationContext()).load(imageUrl).asBitmap()
                    .placeholder(R.mipmap.ic_default)
                    .into(new DownLoadPictActivity$3(this, Integer.parseInt(imageWidth), Integer.parseInt(imageHeight), imageView));
            imageView.setOnClickListener(new DownLoadPictActivity$4(this));
        }
        else {
            // All other images load straight into largeImage.
            Glide.with(this).load(imageUrl)
                    .placeholder(R.mipmap.ic_default)
                    .fitCenter()
                    .into(largeImage);
        }

        // The activity's own save button is wired in every branch, including when the separate
        // window is shown.
        saveText.setOnClickListener(new DownLoadPictActivity$5(this));
    }

    @Override
    protected void onDestroy() {
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }
}

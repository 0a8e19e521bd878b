/*
 * Shows a full-size image from the URL passed in the intent and saves it to a local file on
 * request. initViews picks one of three display paths: URLs containing ".gif" load as an animated
 * GIF, images whose height extra exceeds 1000 go into a separate overlay view added straight to
 * the WindowManager with its own save text, and all others load fitted into the layout's image
 * view. The static nested listeners and callbacks reach the activity through owner fields. A save
 * click starts an OkHttpUtils GET whose FileCallBack writes a file named by timestamp, shows a
 * toast and broadcasts a media-scan request for it.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallBack;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.utils.CommonUtil;

import java.io.File;

/**
 * 图片下载
 */
public class DownLoadPictActivity extends BaseActivity{

    private ImageView largeImage;
    private TextView saveText;
    /**
     * Width and height arrive as strings and are parsed only on the non-GIF path; there the height
     * must be a valid integer, or parseInt throws NumberFormatException.
     */
    private String imageWidth;
    private String imageHeight;
    String imageUrl;
    private int sampleSize;
    /**
     * Set only together with floatView on the tall-image path, which onDestroy relies on.
     */
    private WindowManager windowManager;
    private View floatView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_downloadpic);

        imageUrl = getIntent().getStringExtra("ImageUrl");
        imageWidth = getIntent().getStringExtra("width");
        imageHeight = getIntent().getStringExtra("height");

        initViews();
    }


    private void initViews() {
        largeImage = (ImageView) findViewById(R.id.large_image);
        largeImage.setOnClickListener(new CloseClickListener(this));
        saveText = (TextView) findViewById(R.id.tv_save);

        // The GIF check comes first, so a GIF never reaches the height test and needs no size
        // extras; DiskCacheStrategy.SOURCE caches the downloaded original.
        if (imageUrl.contains(".gif")) {
            Glide.with(this).load(imageUrl).asGif()
                    .placeholder(R.mipmap.ic_default)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(largeImage);
        }
        else if(Integer.parseInt(imageHeight) > 1000) {
            // Example: a height of "1500" takes this branch; the overlay layout holds its own
            // image and save text, separate from the activity's layout.
            floatView = View.inflate(this, R.layout.layout_largepic,null);
            ImageView imageView = (ImageView) floatView.findViewById(R.id.large_image);
            floatView.findViewById(R.id.tv_save).setOnClickListener(new WindowSaveClickListener(this));

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Default LayoutParams with a dialog animation, centered vertically.
            layoutParams.windowAnimations = android.R.style.Animation_Dialog;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            windowManager.addView(floatView, layoutParams);
            // Loaded through the application context into a target sized to the width and height
            // extras, so Glide decodes the bitmap at those dimensions.
            Glide.with(getApplicationContext()).load(imageUrl).asBitmap()
                    .placeholder(R.mipmap.ic_default)
                    .into(new WindowImageTarget(this, Integer.parseInt(imageWidth), Integer.parseInt(imageHeight), imageView));
            imageView.setOnClickListener(new WindowCloseClickListener(this));
        }
        else {
            Glide.with(this).load(imageUrl)
                    .placeholder(R.mipmap.ic_default)
                    .fitCenter()
                    .into(largeImage);
        }

        // The activity's own save text gets SaveClickListener on every path, the tall-image one
        // included.
        saveText.setOnClickListener(new SaveClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The overlay was added to the WindowManager rather than to the activity's view tree, so
        // it has to be removed before the activity goes away; a null floatView means the overlay
        // was never created.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    static class CloseClickListener implements View.OnClickListener {
        final DownLoadPictActivity owner;

        CloseClickListener(DownLoadPictActivity downLoadPictActivity) {
            owner = downLoadPictActivity;
        }

        @Override
        public void onClick(View v) {
            owner.finish();
        }
    }

    static class WindowSaveClickListener implements View.OnClickListener {
        final DownLoadPictActivity owner;

        WindowSaveClickListener(DownLoadPictActivity downLoadPictActivity) {
            owner = downLoadPictActivity;
        }

        @Override
        public void onClick(View view) {
            // The overlay path is never reached for GIF URLs, so this always saves as .jpg, named
            // by the current timestamp; the request is tagged with this listener.
            OkHttpUtils.get(owner.imageUrl).tag(this).execute(new WindowSaveCallback(this, CommonUtil.getCurrentTimestamp() + ".jpg"));
        }
    }

    static class WindowSaveCallback extends FileCallBack {
        final WindowSaveClickListener owner;

        WindowSaveCallback(WindowSaveClickListener listener, String fileName){
            super(fileName);
            owner = listener;
        }

        @Override
        public void onResponse(File file){
            Toast.makeText(owner.owner, "保存成功", Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the saved file so that other apps, such as the
            // gallery, can see it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            owner.owner.sendBroadcast(intent);
        }
    }

    static class WindowImageTarget extends SimpleTarget<Bitmap> {
        final DownLoadPictActivity owner;
        final ImageView finalImageView;

        WindowImageTarget(DownLoadPictActivity downLoadPictActivity, int width, int height, ImageView imageView) {
            super(width, height);
            owner = downLoadPictActivity;
            finalImageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            finalImageView.setImageBitmap(bitmap);
        }
    }

    static class WindowCloseClickListener implements View.OnClickListener {
        final DownLoadPictActivity owner;

        WindowCloseClickListener(DownLoadPictActivity downLoadPictActivity) {
            owner = downLoadPictActivity;
        }

        @Override
        public void onClick(View view) {
            owner.finish();
        }
    }

    static class SaveClickListener implements View.OnClickListener {
        final DownLoadPictActivity owner;

        SaveClickListener(DownLoadPictActivity downLoadPictActivity) {
            owner = downLoadPictActivity;
        }

        @Override
        public void onClick(View view) {
            // The same ".gif" substring test that initViews uses chooses the file extension;
            // everything else is saved as .jpg.
            if (owner.imageUrl.contains(".gif")) {
                OkHttpUtils.get(owner.imageUrl).tag(this).execute(new GifSaveCallback(this, CommonUtil.getCurrentTimestamp() + ".gif"));
            } else {
                OkHttpUtils.get(owner.imageUrl).tag(this).execute(new JpgSaveCallback(this, CommonUtil.getCurrentTimestamp() + ".jpg"));
            }
        }
    }

    /**
     * Same completion steps as WindowSaveCallback: a toast, then a media-scan broadcast for the
     * written file.
     */
    static class GifSaveCallback extends FileCallBack {
        final SaveClickListener owner;

        GifSaveCallback(SaveClickListener listener, String fileName){
            super(fileName);
            owner = listener;
        }

        @Override
        public void onResponse(File file){
            Toast.makeText(owner.owner, "保存成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            owner.owner.sendBroadcast(intent);
        }
    }

    /**
     * Identical to GifSaveCallback; only the file name chosen by SaveClickListener differs.
     */
    static class JpgSaveCallback extends FileCallBack {
        final SaveClickListener owner;

        JpgSaveCallback(SaveClickListener listener, String fileName){
            super(fileName);
            owner = listener;
        }

        @Override
        public void onResponse(File file){
            Toast.makeText(owner.owner, "保存成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            owner.owner.sendBroadcast(intent);
        }
    }
}

package com.mibetro.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives the bitmap decoded at the width and height from the extras and shows it in the separate
 * window's image view.
 */
class DownLoadPictActivity$3 extends SimpleTarget<Bitmap> {
    final DownLoadPictActivity owner;
    final ImageView finalImageView;

    DownLoadPictActivity$3(DownLoadPictActivity downLoadPictActivity, int width, int height, ImageView imageView) {
        super(width, height);
        owner = downLoadPictActivity;
        finalImageView = imageView;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        finalImageView.setImageBitmap(bitmap);
    }
}

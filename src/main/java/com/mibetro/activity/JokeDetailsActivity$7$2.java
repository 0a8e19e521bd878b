package com.mibetro.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Shows the decoded full-size bitmap and hides the progress view.
 */
class JokeDetailsActivity$7$2 extends SimpleTarget<Bitmap> {
    final /* synthetic */ JokeDetailsActivity$7 this$1;
    final View progressView;
    final ImageView largeImage;

    JokeDetailsActivity$7$2(JokeDetailsActivity$7 listener, int width, int height, View progressView, ImageView largeImage) {
        super(width, height);
        this.this$1 = listener;
        this.progressView = progressView;
        this.largeImage = largeImage;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        largeImage.setImageBitmap(bitmap);
        progressView.setVisibility(View.GONE);
    }
}

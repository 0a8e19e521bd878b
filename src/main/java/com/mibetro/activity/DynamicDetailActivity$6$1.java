package com.mibetro.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives the tag's header image decoded at the requested size and sets it on topImage.
 */
class DynamicDetailActivity$6$1 extends SimpleTarget<Bitmap> {
    final DynamicDetailActivity$6 owner;

    DynamicDetailActivity$6$1(DynamicDetailActivity$6 callback, int width, int height){
        super(width, height);
        owner = callback;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
        owner.owner.topImage.setImageBitmap(bitmap);
    }
}

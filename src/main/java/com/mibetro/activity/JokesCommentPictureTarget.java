/*
 * A Glide target that receives the joke picture and puts the bitmap into the activity's picView.
 */
package com.mibetro.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives the joke picture decoded at the joke's width and height and shows it.
 */
class JokesCommentPictureTarget extends SimpleTarget<Bitmap> {

    final JokesCommentActivity activity;

    JokesCommentPictureTarget(JokesCommentActivity activity, int width, int height) {
        // The width and height passed to super tell Glide the size to decode to, instead of the
        // size measured from a view.
        super(width, height);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        activity.picView.setImageBitmap(bitmap);
    }
}

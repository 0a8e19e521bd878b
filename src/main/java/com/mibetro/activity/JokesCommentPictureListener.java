/*
 * Shows the joke picture full size in a window added directly to the WindowManager over the
 * activity, loading it with Glide. The same window has a save button that downloads the picture
 * URL to a file. The overlay view and the window manager are stored in the activity so the window
 * can be removed later. A null overlayView means no overlay window is shown.
 */
package com.mibetro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallBack;
import com.mibetro.R;
import com.mibetro.app.App;
import com.mibetro.utils.CommonUtil;

import java.io.File;

/**
 * Tapping the picture shows it full size in a window above the screen (removed again by a tap
 * or by the back key), with a button that saves it to the gallery.
 */
class JokesCommentPictureListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentPictureListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width and height arrive as strings; a value that is not a number throws
        // NumberFormatException here, before anything is shown.
        int imageHeight = Integer.parseInt(activity.joke.getHeight());
        int imageWidth = Integer.parseInt(activity.joke.getWidth());
        // Pictures whose scaled height fits the screen use the plain layout, taller ones the scrolling one
        if (App.screenHeight > imageHeight * ((float) metrics.widthPixels / imageWidth)) {
            // This branch runs when the scaled height is below App.screenHeight. For example, a
            // 600x800 picture on a 1080-pixel-wide screen scales to 800 * 1.8 = 1440, which is
            // under a screen height of 1920.
            activity.overlayView = View.inflate(activity, R.layout.layout_image, null);
        } else {
            // This branch is also taken when imageWidth is 0, because the float division gives
            // infinity or NaN and the comparison above fails.
            activity.overlayView = View.inflate(activity, R.layout.layout_scroll_image, null);
        }
        final View progressView = activity.overlayView.findViewById(R.id.rl_progress);
        final ImageView largeImage = (ImageView) activity.overlayView.findViewById(R.id.large_image);
        // Relative image paths are prefixed with the site host; paths that already start with
        // "http" are used as they are.
        final String url = activity.imagePath.startsWith("http") ? activity.imagePath : "http://www.jokesite.example" + activity.imagePath;
        activity.overlayView.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is a timestamp plus .gif or .jpg, chosen from the URL ending, so
                // any other format is saved as .jpg.
                String fileName = CommonUtil.getCurrentTimestamp() + (url.endsWith(".gif") ? ".gif" : ".jpg");
                OkHttpUtils.get(url).tag(this).execute(new FileCallBack(fileName) {
                    @Override
                    public void onResponse(File file) {
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                        // Broadcasting a media-scan intent for the downloaded file makes it appear
                        // in the gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        activity.sendBroadcast(intent);
                    }
                });
            }
        });
        activity.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Because the window is neither focusable nor touch-modal, key events and touches outside
        // the overlay still reach the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The window is added before loading starts, so the progress view is visible while Glide
        // fetches the picture.
        activity.windowManager.addView(activity.overlayView, layoutParams);
        if (url.endsWith(".gif")) {
            // GIFs keep their source bytes in Glide's disk cache and go straight into the
            // ImageView.
            Glide.with(activity).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(largeImage);
        } else {
            // Other pictures are decoded at the joke's own width and height through a
            // SimpleTarget, which also hides the progress view once the bitmap is set. The
            // application context ties this load to the app rather than to the activity.
            Glide.with(activity.getApplicationContext()).load(url).asBitmap().placeholder(R.mipmap.ic_default)
                    .into(new SimpleTarget<Bitmap>(imageWidth, imageHeight) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            largeImage.setImageBitmap(bitmap);
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check makes a second tap do nothing once the window is gone, and
                // clearing the field records that no overlay is shown.
                if (activity.overlayView != null) {
                    activity.windowManager.removeView(activity.overlayView);
                    activity.overlayView = null;
                }
            }
        };
        // Both the picture and the progress area close the overlay, so it can be dismissed before
        // the picture has loaded.
        largeImage.setOnClickListener(close);
        progressView.setOnClickListener(close);
    }
}

package com.mibetro.activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mibetro.R;
import com.mibetro.app.App;

class JokeDetailsActivity$7 implements View.OnClickListener {
    final /* synthetic */ JokeDetailsActivity this$0;
    final /* synthetic */ String val$imagePath;

    JokeDetailsActivity$7(JokeDetailsActivity jokeDetailsActivity, String str) {
        this.this$0 = jokeDetailsActivity;
        this.val$imagePath = str;
    }

    @Override
    public void onClick(View v) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.this$0.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float f = (float) metrics.widthPixels;
        // parseInt throws NumberFormatException unless height and width are plain decimal
        // integers.
        int imageHeight = Integer.parseInt(this.this$0.joke.getHeight());
        int imageWidth = Integer.parseInt(this.this$0.joke.getWidth());
        // Images whose scaled height fits use the plain layout, taller ones the scrolling one
        if (App.screenHeight > ((float) imageHeight) * (f / ((float) imageWidth))) {
            this.this$0.overlayView = View.inflate(this.this$0, R.layout.layout_image, null);
        } else {
            this.this$0.overlayView = View.inflate(this.this$0, R.layout.layout_scroll_image, null);
        }
        // Looked up after inflation, so these views belong to whichever layout was chosen.
        View view_progress = this.this$0.overlayView.findViewById(R.id.rl_progress);
        ImageView iv_large = (ImageView) this.this$0.overlayView.findViewById(R.id.large_image);
        this.this$0.overlayView.findViewById(R.id.tv_save).setOnClickListener(new JokeDetailsActivity$7$1(this));
        this.this$0.windowManager = (WindowManager) this.this$0.getSystemService("window");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = 40;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        layoutParams.gravity = 16;
        // The layout is fully built and its save listener attached before it is shown.
        this.this$0.windowManager.addView(this.this$0.overlayView, layoutParams);
        if (this.val$imagePath.endsWith(".gif")) {
            // Paths not starting with "http" are appended to the site host, so relative paths need
            // a leading slash.
            Glide.with(this.this$0).load(this.val$imagePath.startsWith("http") ? this.val$imagePath : "http://www.jokes.example" + this.val$imagePath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_large);
        } else {
            Glide.with(this.this$0.getApplicationContext()).load(this.val$imagePath.startsWith("http") ? this.val$imagePath : "http://www.jokes.example" + this.val$imagePath).asBitmap().placeholder(R.mipmap.ic_default).into(new JokeDetailsActivity$7$2(this, imageWidth, imageHeight, view_progress, iv_large));
        }
        iv_large.setOnClickListener(new JokeDetailsActivity$7$3(this));
        view_progress.setOnClickListener(new JokeDetailsActivity$7$4(this));
    }
}

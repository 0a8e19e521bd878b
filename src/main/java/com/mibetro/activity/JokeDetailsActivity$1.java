package com.mibetro.activity;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

class JokeDetailsActivity$1 implements UMShareListener {
    final JokeDetailsActivity activity;

    JokeDetailsActivity$1(final JokeDetailsActivity jokedetailsactivity) {
        this.activity = jokedetailsactivity;
    }

    @Override
    public void onResult(final SHARE_MEDIA share_media) {
        Toast.makeText(this.activity, "分享成功", 0).show();
    }

    @Override
    public void onError(final SHARE_MEDIA share_media, final Throwable t) {
        Toast.makeText(this.activity, "分享失败", 0).show();
    }

    @Override
    public void onCancel(final SHARE_MEDIA share_media) {
        Toast.makeText(this.activity, "分享取消", 0).show();
    }
}

/*
 * Reports the outcome of a share that uses this listener as a short toast: success, failure or
 * cancellation. The Throwable passed on failure is neither shown nor logged.
 */
package com.mibetro.activity;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

class JokesCommentShareListener implements UMShareListener {

    final JokesCommentActivity activity;

    JokesCommentShareListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable t) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
    }
}

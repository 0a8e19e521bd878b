package com.mibetro.activity;

import android.view.View;

/**
 * Tapping the image in the separate window finishes the activity.
 */
class DownLoadPictActivity$4 implements View.OnClickListener {
    final DownLoadPictActivity owner;

    DownLoadPictActivity$4(DownLoadPictActivity downLoadPictActivity) {
        owner = downLoadPictActivity;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}

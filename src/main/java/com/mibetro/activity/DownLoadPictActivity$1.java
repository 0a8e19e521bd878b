package com.mibetro.activity;

import android.view.View;

/**
 * Tapping the full-size image closes the viewer.
 */
class DownLoadPictActivity$1 implements View.OnClickListener {
    final DownLoadPictActivity owner;

    DownLoadPictActivity$1(DownLoadPictActivity downLoadPictActivity) {
        owner = downLoadPictActivity;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}

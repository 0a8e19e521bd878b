package com.mibetro.activity;

import android.view.View;

import com.lzy.okhttputils.OkHttpUtils;
import com.mibetro.utils.CommonUtil;

class DownLoadPictActivity$2 implements View.OnClickListener {
    final DownLoadPictActivity owner;

    DownLoadPictActivity$2(DownLoadPictActivity downLoadPictActivity) {
        owner = downLoadPictActivity;
    }

    @Override
    public void onClick(View view) {
        // A save from the separate window always names the file "<timestamp>.jpg", whatever the
        // source format.
        OkHttpUtils.get(owner.imageUrl).tag(this).execute(new DownLoadPictActivity$2$1(this, CommonUtil.getCurrentTimestamp() + ".jpg"));
    }
}

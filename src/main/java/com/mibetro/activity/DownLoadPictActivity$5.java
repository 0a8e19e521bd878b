package com.mibetro.activity;

import android.view.View;

import com.lzy.okhttputils.OkHttpUtils;
import com.mibetro.utils.CommonUtil;

class DownLoadPictActivity$5 implements View.OnClickListener {
    final DownLoadPictActivity owner;

    DownLoadPictActivity$5(DownLoadPictActivity downLoadPictActivity) {
        owner = downLoadPictActivity;
    }

    @Override
    public void onClick(View view) {
        // The extension follows the URL: ".gif" if the URL contains it anywhere, otherwise ".jpg";
        // the name is the current timestamp.
        if (owner.imageUrl.contains(".gif")) {
            OkHttpUtils.get(owner.imageUrl).tag(this).execute(new DownLoadPictActivity$5$1(this, CommonUtil.getCurrentTimestamp() + ".gif"));
        } else {
            OkHttpUtils.get(owner.imageUrl).tag(this).execute(new DownLoadPictActivity$5$2(this, CommonUtil.getCurrentTimestamp() + ".jpg"));
        }
    }
}

package com.mibetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallBack;
import com.mibetro.utils.CommonUtil;

import java.io.File;

/**
 * Save button of the full-size image window: downloads the image, then lets the gallery index it.
 */
class JokeDetailsActivity$7$1 implements View.OnClickListener {
    final /* synthetic */ JokeDetailsActivity$7 this$1;

    JokeDetailsActivity$7$1(JokeDetailsActivity$7 listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        final JokeDetailsActivity activity = this.this$1.this$0;
        String imagePath = this.this$1.val$imagePath;
        String url = imagePath.startsWith("http") ? imagePath : "http://www.jokes.example" + imagePath;
        OkHttpUtils.get(url).tag(this).execute(new FileCallBack(CommonUtil.getCurrentTimestamp() + activity.imageExtension) {
            @Override
            public void onResponse(File file) {
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                activity.sendBroadcast(intent);
            }
        });
    }
}

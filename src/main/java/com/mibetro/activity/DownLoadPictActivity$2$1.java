package com.mibetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lzy.okhttputils.callback.FileCallBack;

import java.io.File;

/**
 * After the file is saved, shows a toast and asks the media scanner to index the file so it
 * appears in the gallery.
 */
class DownLoadPictActivity$2$1 extends FileCallBack {
    final DownLoadPictActivity$2 owner;

    DownLoadPictActivity$2$1(DownLoadPictActivity$2 listener, String fileName){
        super(fileName);
        owner = listener;
    }

    @Override
    public void onResponse(File file){
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(owner.owner, "保存成功", 0).show();
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        owner.owner.sendBroadcast(intent);
    }
}

package com.mibetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lzy.okhttputils.callback.FileCallBack;

import java.io.File;

/**
 * Completion for a ".jpg" save: a toast, then a media-scanner broadcast so the gallery lists the
 * file.
 */
class DownLoadPictActivity$5$2 extends FileCallBack {
    final DownLoadPictActivity$5 owner;

    DownLoadPictActivity$5$2(DownLoadPictActivity$5 listener, String fileName){
        super(fileName);
        owner = listener;
    }

    @Override
    public void onResponse(File file){
        Toast.makeText(owner.owner, "保存成功", 0).show();
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        owner.owner.sendBroadcast(intent);
    }
}

/*
 * Receives the image download started by tapping a picture in MyJokesDetailAdapter and saves it
 * through FileCallBack under the given name. It then asks the media scanner to index the file, and
 * on failure it keeps the base error handling before showing a permission toast.
 */
package com.mibetro.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lzy.okhttputils.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

class SaveImageCallBack extends FileCallBack {
    final MyJokesDetailAdapter adapter;

    SaveImageCallBack(MyJokesDetailAdapter adapter, String destFileName) {
        super(destFileName);
        this.adapter = adapter;
    }

    @Override
    public void onResponse(File file) {
        Toast.makeText(adapter.context, "保存成功", Toast.LENGTH_SHORT).show();
        // 通知媒体库扫描新保存的图片
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        adapter.context.sendBroadcast(scanIntent);
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        // The base FileCallBack error handling runs before the toast.
        super.onError(call, response, e);
        Toast.makeText(adapter.context, "保存失败, 请允许开心段子的读写权限", Toast.LENGTH_SHORT).show();
    }
}

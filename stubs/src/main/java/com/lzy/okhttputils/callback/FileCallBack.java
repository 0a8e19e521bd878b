// Stand-in for okhttputils' FileCallBack: writes the response body to a file and hands the file over.
package com.lzy.okhttputils.callback;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    /** Saves into the public download folder. */
    public FileCallBack(String destFileName) {
        this(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                destFileName);
    }

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies the body with no progress calls, unlike okhttputils' FileCallBack, which
            // reports download progress to the callback as the bytes are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    @Override
    public void onSuccess(File file, Call call, Response response) {
        onResponse(file);
    }

    /** The saved file, on the main thread. */
    public void onResponse(File file) {
    }
}

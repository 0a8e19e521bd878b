// Stand-in for okhttputils' RequestParams: the text and file parameters of one request.
package com.lzy.okhttputils.model;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

public class RequestParams {

    /** Text parameters. */
    public final Map<String, String> urlParamsMap = new LinkedHashMap<>();
    /** File parameters. */
    public final Map<String, FileWrapper> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null value is not sent.
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, new FileWrapper(file, file.getName()));
        }
    }

    public static class FileWrapper {
        /** The file. */
        public File file;
        /** The file name sent with the part. */
        public String fileName;
        /** The content type of the part. */
        public MediaType contentType;

        public FileWrapper(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
            String type = URLConnection.guessContentTypeFromName(fileName);
            contentType = MediaType.parse(type != null ? type : "application/octet-stream");
        }
    }
}

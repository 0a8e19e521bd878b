// Stand-in for okhttputils' RequestParams: the text and file parameters of one request.
// Field names a, b and FileWrapper's a, b, c are the ones PatchRequest reads.
package com.lzy.okhttputils.model;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

public class RequestParams {

    /** Text parameters. */
    public final Map<String, String> a = new LinkedHashMap<>();
    /** File parameters. */
    public final Map<String, FileWrapper> b = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null value is not sent.
        if (key != null && value != null) {
            a.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            b.put(key, new FileWrapper(file, file.getName()));
        }
    }

    public static class FileWrapper {
        /** The file. */
        public File a;
        /** The file name sent with the part. */
        public String b;
        /** The content type of the part. */
        public MediaType c;

        public FileWrapper(File file, String fileName) {
            a = file;
            b = fileName;
            String type = URLConnection.guessContentTypeFromName(fileName);
            c = MediaType.parse(type != null ? type : "application/octet-stream");
        }
    }
}

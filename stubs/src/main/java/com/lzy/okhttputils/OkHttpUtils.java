// Stand-in for the okhttputils library's entry point (not served by any registry):
// creates GET/POST requests that run on okhttp3 3.14.9.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** The one client every request goes through. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // This client keeps OkHttp's default settings, while the library sets longer timeouts
            // on its own client.
            client = new OkHttpClient();
        }
        return client;
    }
}

// Stand-in for okhttputils' StringCallback: hands over the response body as a String.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        onResponse(false, s, call.request(), response);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        onError(false, call, response, e);
    }

    /** Success hook in the form some callers override; nothing comes from a cache. */
    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
    }

    /** Error hook in the form some callers override. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}

// Stand-in for okhttputils' BaseRequest: collects url, tag and params, builds the okhttp3 request
// (subclasses give the body and the method) and runs it, handing the result to an AbsCallback.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.RequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    /** The url. */
    protected String url;
    /** The tag. */
    protected Object tag;
    /** The parameters. */
    protected RequestParams params = new RequestParams();

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(RequestParams params) {
        if (params != null) {
            this.params.urlParamsMap.putAll(params.urlParamsMap);
            this.params.fileParamsMap.putAll(params.fileParamsMap);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds the common headers to the builder; the app sets none. */
    protected Request.Builder appendHeaders(Request.Builder builder) {
        return builder;
    }

    /** The request body (null for a GET). */
    public abstract RequestBody generateRequestBody();

    /** The request with its method, url and tag. */
    public abstract Request generateRequest(RequestBody requestBody);

    /**
     * Sends the request. parseNetworkResponse runs on the OkHttp thread; onSuccess, onError and
     * onAfter run on the main thread. A non-2xx answer goes to onError.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        Request request = generateRequest(generateRequestBody());
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(mainHandler, callback, call, response,
                            new IOException("HTTP " + response.code()));
                    return;
                }
                T result;
                try {
                    result = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    deliverError(mainHandler, callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                deliverSuccess(mainHandler, callback, result, call, response);
            }
        });
    }

    private static <T> void deliverSuccess(Handler handler, final AbsCallback<T> callback, final T result,
                                           final Call call, final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, call, response);
                callback.onAfter(result, null);
            }
        });
    }

    private static <T> void deliverError(Handler handler, final AbsCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}

// Stand-in for okhttputils' AbsCallback: the result hooks of a request. parseNetworkResponse runs
// on the OkHttp thread; onSuccess, onError and onAfter run on the main thread.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Before the request is sent, on the caller's thread. */
    public void onBefore(BaseRequest request) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** A failed call, a non-2xx answer (response set) or a parse failure. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** After onSuccess (e null) or onError (t null). */
    public void onAfter(T t, Exception e) {
    }
}

// Stand-in for okhttputils' GetRequest: a GET with the text parameters in the query.
package com.lzy.okhttputils.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        appendHeaders(requestBuilder);
        return requestBuilder
                .get()
                .url(urlWithParams())
                .tag(tag)
                .build();
    }

    /** The url with the text parameters appended, after any query the url already has. */
    private String urlWithParams() {
        StringBuilder url = new StringBuilder(this.url);
        char separator = this.url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

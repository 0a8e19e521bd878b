// Stand-in for okhttputils' PostRequest: a POST with a form body, or multipart/form-data when
// the parameters hold files.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.model.RequestParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a POST: a url-encoded form from string parameters when no files are set, otherwise a
 * multipart form adding each file with its name and content type.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public RequestBody generateRequestBody() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, RequestParams.FileWrapper> entry : params.fileParamsMap.entrySet()) {
            RequestParams.FileWrapper file = entry.getValue();
            builder.addFormDataPart(entry.getKey(), file.fileName, RequestBody.create(file.contentType, file.file));
        }
        return builder.build();
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        appendHeaders(requestBuilder);
        return requestBuilder
                .post(requestBody)
                .url(url)
                .tag(tag)
                .build();
    }
}

package com.lzy.okhttputils.request;

import com.lzy.okhttputils.model.RequestParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the collected parameters as the body of an HTTP PATCH request.
 */
public class PatchRequest extends BaseRequest<PatchRequest> {

	public PatchRequest(String url) {
		super(url);
	}

	@Override
	public RequestBody generateRequestBody() {
		RequestBody requestBody;
		// With no file parameters the body is URL-encoded form data; no text parameters still yields a
		// valid empty form.
		if (params.fileParamsMap.isEmpty()) {
			FormBody.Builder builder = new FormBody.Builder();
			for (String key : params.urlParamsMap.keySet()) {
				builder.add(key, params.urlParamsMap.get(key));
			}
			requestBody = builder.build();
		} else {
			// Any file parameter switches the whole body to multipart/form-data, with the text
			// parameters added as plain parts before the file parts.
			MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (!params.urlParamsMap.isEmpty()) {
				for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
					multipartBody.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
			for (Map.Entry<String, RequestParams.FileWrapper> entry : params.fileParamsMap.entrySet()) {
				RequestBody fileBody = RequestBody.create(entry.getValue().contentType, entry.getValue().file);
				// The wrapper's fileName is passed as the part's filename.
				multipartBody.addFormDataPart(entry.getKey(), entry.getValue().fileName, fileBody);
			}
			requestBody = multipartBody.build();
		}
		return requestBody;
	}

	@Override
	public Request generateRequest(RequestBody requestBody) {
		Request.Builder requestBuilder = new Request.Builder();
		// appendHeaders runs before the method, url and tag are set on the builder.
		appendHeaders(requestBuilder);
		return requestBuilder
				.patch(requestBody)
				.url(url)
				.tag(tag)
				.build();
	}
}

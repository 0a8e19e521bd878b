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
	public RequestBody b() {
		RequestBody requestBody;
		// With no entries in g.b the body is URL-encoded form data; an empty g.a still yields a
		// valid empty form.
		if (g.b.isEmpty()) {
			FormBody.Builder builder = new FormBody.Builder();
			for (String key : g.a.keySet()) {
				builder.add(key, g.a.get(key));
			}
			requestBody = builder.build();
		} else {
			// Any entry in g.b switches the whole body to multipart/form-data, with the g.a
			// entries added as plain parts before the file parts.
			MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (!g.a.isEmpty()) {
				for (Map.Entry<String, String> entry : g.a.entrySet()) {
					multipartBody.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
			for (Map.Entry<String, RequestParams.FileWrapper> entry : g.b.entrySet()) {
				RequestBody fileBody = RequestBody.create(entry.getValue().c, entry.getValue().a);
				// The wrapper's b is passed as the part's filename.
				multipartBody.addFormDataPart(entry.getKey(), entry.getValue().b, fileBody);
			}
			requestBody = multipartBody.build();
		}
		return requestBody;
	}

	@Override
	public Request b(RequestBody requestBody) {
		Request.Builder requestBuilder = new Request.Builder();
		// a(...) runs before the method, url and tag are set on the builder.
		a(requestBuilder);
		return requestBuilder
				.patch(requestBody)
				.url(a)
				.tag(b)
				.build();
	}
}

// Stand-in for OkGo's POST request (com.lzy.okgo), which no registry serves: posts the last upJson text (empty body if none).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    /** Sets the body to this JSON text, replacing any earlier one. */
    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected RequestBody body() {
        return json == null ? RequestBody.create(null, new byte[0])
                : RequestBody.create(MediaType.get("application/json;charset=utf-8"), json);
    }
}

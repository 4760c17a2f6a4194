// Stand-in for OkGo's request builder (com.lzy.okgo), which no registry serves: builds an OkHttp call, retries on I/O failure, reports upload progress and results on the main thread.
package com.lzy.okgo.request.base;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class Request<T, R extends Request> {
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    private int retryCount;

    protected Request(String url) {
        this.url = url;
    }

    /** The body to send, or null for GET. */
    protected abstract RequestBody body();

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** How many times an I/O failure is retried. */
    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders httpHeaders) {
        headers.addAll(httpHeaders.toOkHttpHeaders());
        return (R) this;
    }

    /** The OkHttp request; while its body is written, upload progress goes to callback (if any). */
    public okhttp3.Request build(Callback<T> callback) {
        RequestBody body = body();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag).headers(headers.build());
        return body == null ? builder.get().build()
                : builder.post(callback == null ? body : new ProgressBody(body, callback)).build();
    }

    /**
     * Runs the request in the background. onStart, then onSuccess (2xx, body from convertResponse)
     * or onError (other codes, conversion failure, or I/O failure with a null raw response), then
     * onFinish, all on the main thread.
     */
    public void execute(Callback<T> callback) {
        okhttp3.Request request = build(callback);
        OkGo.runOnMain(() -> callback.onStart(this));
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retries = retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries-- > 0 && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, false, null, null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (!raw.isSuccessful()) {
                    deliver(callback, false, null, raw, null);
                    return;
                }
                try {
                    deliver(callback, true, callback.convertResponse(raw), raw, null);
                } catch (Throwable t) {
                    deliver(callback, false, null, raw, t);
                }
            }
        });
    }

    private void deliver(Callback<T> callback, boolean ok, T body, okhttp3.Response raw, Throwable error) {
        if (error != null) {
            Log.w("OkGo", "request failed: " + url, error);
        }
        Response<T> response = new Response<>(body, raw);
        OkGo.runOnMain(() -> {
            if (ok) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }

    /** Passes the body through in chunks, reporting the bytes written after each. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback<?> callback;

        ProgressBody(RequestBody body, Callback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    while (byteCount > 0) {
                        long n = Math.min(byteCount, 8192);
                        super.write(source, n);
                        byteCount -= n;
                        written += n;
                        Progress progress = new Progress(written, total);
                        OkGo.runOnMain(() -> callback.uploadProgress(progress));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}

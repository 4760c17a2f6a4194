// Stand-in for OkGo's StringCallback (com.lzy.okgo), which no registry serves: the body read as text.
package com.lzy.okgo.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}

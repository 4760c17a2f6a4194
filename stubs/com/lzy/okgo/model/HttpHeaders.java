// Stand-in for OkGo's HttpHeaders (com.lzy.okgo), which no registry serves: named header values, in order, handed to OkHttp.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

public class HttpHeaders {
    private final Map<String, String> values = new LinkedHashMap<>();

    /** Sets name to value; a null name or value is ignored. */
    public void put(String name, String value) {
        if (name != null && value != null) {
            values.put(name, value);
        }
    }

    /** OkHttp headers; throws IllegalArgumentException for characters HTTP headers cannot carry. */
    public Headers toOkHttpHeaders() {
        return Headers.of(values);
    }
}

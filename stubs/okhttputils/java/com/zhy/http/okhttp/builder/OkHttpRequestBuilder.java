/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * what GetBuilder and PostFormBuilder share.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Collects the url, headers and params of one request. Each setter returns the concrete builder,
 * so that the calls can be chained in any order.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Map<String, String> params;
    private final Headers.Builder headers = new Headers.Builder();

    public T url(String url) {
        this.url = url;
        return self();
    }

    /**
     * A null map sends no params.
     */
    public T params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    /**
     * A null value throws NullPointerException, as okhttp3 does.
     */
    public T addHeader(String name, String value) {
        headers.add(name, value);
        return self();
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().headers(headers.build());
        return new RequestCall(buildRequest(builder));
    }

    /**
     * Sets the url (and body) of the request from the collected url and params.
     */
    protected abstract Request buildRequest(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}

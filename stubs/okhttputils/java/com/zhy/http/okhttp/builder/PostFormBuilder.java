/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * a form POST request builder over okhttp3.
 */
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A POST request; the params go as an application/x-www-form-urlencoded form.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return builder.url(url).post(form.build()).build();
    }
}

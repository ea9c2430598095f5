/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * a callback that gets the response body as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    /**
     * The body is decoded with the charset of its Content-Type (UTF-8 when none is given).
     */
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

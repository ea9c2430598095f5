/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * the callback of one request.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * onBefore runs on the thread that executes the request; the others run on the main thread, and
 * onAfter always comes last.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /**
     * Turns a successful response into the result; runs in the background.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

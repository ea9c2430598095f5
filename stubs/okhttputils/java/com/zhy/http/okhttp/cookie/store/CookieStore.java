/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * where CookieJarImpl keeps its cookies.
 */
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /**
     * Keeps the cookies that a response from url set; a cookie replaces an older one of the same
     * name, domain and path, and an expired one removes it.
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * The cookies, not expired, that a request to url carries.
     */
    List<Cookie> get(HttpUrl url);
}

/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry serves:
 * a CookieStore kept in SharedPreferences, so that a session survives a restart of the app.
 */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Each cookie is saved as its Set-Cookie text under the key name@domain/path, and read back with
 * okhttp3's own parser.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "okhttputils_cookies";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = cookie.name() + "@" + cookie.domain() + cookie.path();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * The Set-Cookie text is parsed as if it came from the cookie's own domain, which keeps a
     * host-only cookie host-only.
     */
    private static Cookie decode(String key, String setCookie) {
        String domain = key.substring(key.indexOf('@') + 1, key.indexOf('/', key.indexOf('@')));
        HttpUrl origin = new HttpUrl.Builder().scheme("http").host(domain).build();
        return Cookie.parse(origin, setCookie);
    }
}

package com.android.moneymiao.fortunecat.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockInfoBean;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Launcher. It sets the screen density, installs the HTTP client with a persistent cookie jar and
 * loads the stored data; on a first load it also fetches every stock's info. It then opens HomeAty
 * for a logged-in user, else LoginAty, and finishes.
 */
public class LaunchAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        Config.DENSITY = getResources().getDisplayMetrics().density;
        // Must run before anything calls OkHttpUtils.getInstance(); the cookie store keeps the
        // session across restarts, as DataCenter keeps the user.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new PersistentCookieStore(ctx)))
                .build());

        DataCenter dataCenter = DataCenter.sharedInstance();
        dataCenter.loadUser(ctx);
        dataCenter.loadFocusStockList(ctx);
        dataCenter.loadStockInfoList(ctx);
        dataCenter.loadLoadInfo(ctx);

        if (dataCenter.isFirstLoad()) {
            requestStockInfos();
        } else {
            goOn();
        }
    }

    /**
     * An empty search content matches every stock, so one request with a large limit fetches them
     * all. On failure the start goes on without them, and the next start tries again.
     */
    private void requestStockInfos() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", "");
        params.put("offset", "0");
        params.put("limit", "10000000");
        params.put("type", "code");
        new NetworkUtil(this).get(Config.searchRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONArray jsonArray = new JSONArray(successStr);
                    ArrayList<StockInfoBean> stockInfoList = new ArrayList<StockInfoBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stockInfoList.add(JSON.parseObject(jsonArray.getString(i), StockInfoBean.class));
                    }
                    Context ctx = getApplicationContext();
                    DataCenter.sharedInstance().setStockInfoList(stockInfoList);
                    DataCenter.sharedInstance().saveStockInfoList(ctx);
                    DataCenter.sharedInstance().setFirstLoad(false);
                    DataCenter.sharedInstance().saveLoadInfo(ctx);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                goOn();
            }

            @Override
            public void failCallBack(String errorMessage) {
                goOn();
            }
        });
    }

    private void goOn() {
        Intent i;
        if (DataCenter.sharedInstance().isUserLogin()) {
            i = new Intent(this, HomeAty.class);
        } else {
            i = new Intent(this, LoginAty.class);
            i.putExtra("fromAty", "LaunchAty");
        }
        startActivity(i);
        finish();
    }
}

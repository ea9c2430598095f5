/*
 * Sends GET and POST requests to the app's backend through OkHttpUtils and turns the JSON replies
 * into callbacks or Chinese toast messages. Every public get/post/csrfGet/csrfPost overload
 * funnels into request, varying only the method, whether loading text is given and whether CSRF
 * headers are added. request builds one StringCallback that shows the shared progress dialog
 * before the call, hides it afterwards and parses the reply: code 0 passes the message to
 * successCallBack, while other codes are routed by their message text to a toast or to
 * failCallBack. update_substocks uses csrfPost to send the logged-in user's focus stock list from
 * DataCenter to the server.
 */
package com.android.moneymiao.fortunecat.Util;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * Used to show every toast and to build the progress dialog, so it must stay valid for as long
     * as requests from this instance can still complete.
     */
    Context context;
    /**
     * Built lazily by the first request that passes loading text, then reused by later requests on
     * this instance, so its label stays the first loadingStr it was built with.
     */
    ACProgressFlower dialog;

    public NetworkUtil(Context context) {
        this.context = context;
    }

    /**
     * The plain overloads send no CSRF headers; the ones without loadingStr pass null, so no
     * dialog appears.
     */
    public void post(String routeUrl, Map<String, String> params, NetWorkCallBack callBack) {
        this.request("POST", routeUrl, params, null, false, callBack);
    }

    public void post(String routeUrl, Map<String, String> params, String loadingStr, NetWorkCallBack callBack) {
        this.request("POST", routeUrl, params, loadingStr, false, callBack);
    }

    public void get(String routeUrl, Map<String, String> params, NetWorkCallBack callBack) {
        this.request("GET", routeUrl, params, null, false, callBack);
    }

    public void get(String routeUrl, Map<String, String> params, String loadingStr, NetWorkCallBack callBack) {
        this.request("GET", routeUrl, params, loadingStr, false, callBack);
    }

    /**
     * Like post/get, but request reads the csrftoken cookie and adds Referer, Origin and
     * X-CSRFToken headers.
     */
    public void csrfPost(String routeUrl, Map<String, String> params, NetWorkCallBack callBack) {
        this.request("POST", routeUrl, params, null, true, callBack);
    }

    public void csrfPost(String routeUrl, Map<String, String> params, String loadingStr, NetWorkCallBack callBack) {
        this.request("POST", routeUrl, params, loadingStr, true, callBack);
    }

    public void csrfGet(String routeUrl, Map<String, String> params, NetWorkCallBack callBack) {
        this.request("GET", routeUrl, params, null, true, callBack);
    }

    public void csrfGet(String routeUrl, Map<String, String> params, String loadingStr, NetWorkCallBack callBack) {
        this.request("GET", routeUrl, params, loadingStr, true, callBack);
    }

    /**
     * The call is asynchronous and results arrive only through callBack. method must be exactly
     * "GET" or "POST"; any other value builds no request, so neither callBack method ever runs.
     */
    public void request(String method, String routeUrl, Map<String, String> params, final String loadingStr, boolean useCSRF, final NetWorkCallBack callBack) {

        String url = Config.baseUrl + routeUrl;
        StringCallback stringCallback = new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport or HTTP failures land here; the exception message, which may be null,
                // is passed on unchanged with no toast.
                callBack.failCallBack(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject responseJson;

                try {
                    responseJson = new JSONObject(response);
                    // Example: a reply of {"code":0,"message":"ok"} gives code 0 and calls
                    // successCallBack("ok").
                    int code = (int) responseJson.get("code");
                    if (code == 0) {
                        callBack.successCallBack(responseJson.getString("message"));
                    } else {
                        String errorMsg = responseJson.getString("message");
                        // The message text, not the code, chooses the branch. Only "must signin
                        // first", "must virify first" and unknown messages reach failCallBack;
                        // every other listed message only shows a toast, and callBack receives
                        // neither success nor failure.
                        switch (errorMsg) {
                            case "phone is already existed":
                                Toast.makeText(context, "该手机号已被注册，请重新输入", Toast.LENGTH_SHORT).show();
                                break;
                            case "nick_name is already existed":
                                Toast.makeText(context, "该昵称已被使用，请重新输入", Toast.LENGTH_SHORT).show();
                                break;
                            // Both login and verification messages go to failCallBack unchanged
                            // and show no toast, leaving the caller to react.
                            case "must signin first":
                                callBack.failCallBack(responseJson.getString("message"));
                                break;
                            case "must virify first":
                                callBack.failCallBack(responseJson.getString("message"));
                                break;

                            case "asset amount not enough":
                                Toast.makeText(context, "您的可用余额不足，请充值后再试哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "exceed hour limit":
                            case "exceed day limit":
                            case "trade is close":
                                Toast.makeText(context, "哇，太多人想买入股票了，小喵处理不过来，客官请稍后再试哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "stock amount exceed MAX":
                                Toast.makeText(context, "您输入的股数会超过单笔2万元的购买上限，请下调后买入哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "num must be 100s":
                                Toast.makeText(context, "交易股数必须是100的整数倍，请重新输入！", Toast.LENGTH_SHORT).show();
                                break;
                            case "has been limit up":
                                Toast.makeText(context, "该股票当前已涨停，小喵买不进呀！", Toast.LENGTH_SHORT).show();
                                break;
                            case "has been limit down":
                                Toast.makeText(context, "该股票今日触及跌停，风险过大，小喵为保护您的权益，今天不让买哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "has down to 92%":
                                Toast.makeText(context, "该股票今日跌幅曾超过8%，风险过大，小喵为保护您的权益，今天不让买哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "stock is not valid":
                                Toast.makeText(context, "输入的股票代码有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                                break;
                            case "stock is forbidden":
                                // For a forbidden stock the numeric code picks the reason shown; a
                                // code outside 1 to 6 shows no toast and calls no callback.
                                switch (code) {
                                    case 1:
                                        Toast.makeText(context, "该股票风险过大，小喵为保护您的权益，今天不让买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        Toast.makeText(context, "该股票是ST类个股，风险过大，小喵为保护您的权益，暂时不让买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        Toast.makeText(context, "该股票已发布退市公告，小喵为保护您的权益，不允许买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 4:
                                        Toast.makeText(context, "该股票最近异常波动，小喵为保护您的权益，今天不可以买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 5:
                                        Toast.makeText(context, "今天市场风险过大，小喵为保护您的权益，该股票暂时不可以买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 6:
                                        Toast.makeText(context, "该股票已发布停牌，小喵为保护您的权益，今天不让买哦！", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                break;
                            case "not in trade time":
                                Toast.makeText(context, "现在不是沪深股票日常交易时段，请您在上午9:30 - 11:30，下午1:00 - 2:55之间再来吧。", Toast.LENGTH_SHORT).show();
                                break;
                            case "not in trade day":
                                Toast.makeText(context, "今天沪深股票交易所闭市休息，小喵请您也休息一下吧！", Toast.LENGTH_SHORT).show();
                                break;
                            case "stock is require":
                                Toast.makeText(context, "请输入您要卖出的股票代码！", Toast.LENGTH_SHORT).show();
                                break;
                            case "system error":
                            case "argument error":
                                Toast.makeText(context, "通讯失败，客官请检查网络后再试哦！", Toast.LENGTH_SHORT).show();
                                break;
                            case "can not sell stock which you do not have":
                            case "close number is zero":
                                Toast.makeText(context, "您当前并未持有该股票，无法卖出哦！如果客官确信是小喵记错了，请通过意见反馈向小喵报告。", Toast.LENGTH_SHORT).show();
                                break;
                            // Unlisted messages both notify the caller and show the server's raw
                            // message text.
                            default:
                                callBack.failCallBack(responseJson.getString("message"));
                                Toast.makeText(context, "" + responseJson.get("message"), Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }
                } catch (JSONException e) {
                    // Non-JSON replies or a missing "message" key end here: the parser's error
                    // text is toasted and neither callback runs.
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Without loading text nothing is shown, so silent requests leave any existing
                // dialog alone.
                if (loadingStr != null) {
                    if (dialog == null) {
                        dialog = new ACProgressFlower.Builder(context)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .text(loadingStr)
                                .petalThickness(5)
                                .textMarginTop((int) (15 * Config.DENSITY))
                                .textSize((int) (16 * Config.DENSITY))
                                .fadeColor(Color.DKGRAY).build();
                    }
                    dialog.show();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Guarded by the same null test as onBefore, so the dialog is hidden only for
                // requests that showed it.
                if (loadingStr != null) {
                    dialog.hide();
                }
            }
        };

        // Without CSRF only the URL and params go out; the OkHttpUtils GET or POST builder decides
        // how params are encoded.
        if (!useCSRF) {
            if (method.equals("GET")) {
                OkHttpUtils
                        .get()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(stringCallback);
            }
            if (method.equals("POST")) {
                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(stringCallback);
            }
        } else {
            // The CSRF token is taken from the "csrftoken" cookie stored for this URL
            CookieJarImpl cookieJar = (CookieJarImpl) OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
            // Cookies come from the shared OkHttp client's jar for the full request URL, so the
            // csrftoken must already be stored there from an earlier response. The cast on the
            // line above requires the client to have been set up with a CookieJarImpl.
            List<Cookie> cookieList = cookieJar.loadForRequest((HttpUrl.parse(url)));
            String token = "";
            // If several cookies are named csrftoken, the last one in the list wins. If none
            // matches, token stays empty and the server refuses the request.
            for (Cookie cookie : cookieList) {
                if (cookie.name().equals("csrftoken")) {
                    token = cookie.value();
                }
            }
            // GET and POST carry the same three headers: Referer and Origin set to the base URL
            // plus "/", and the token read above.
            if (method.equals("GET")) {
                OkHttpUtils
                        .get()
                        .addHeader("Referer", Config.baseUrl + "/")
                        .addHeader("Origin", Config.baseUrl + "/")
                        .addHeader("X-CSRFToken", token)
                        .url(url)
                        .params(params)
                        .build()
                        .execute(stringCallback);
            }
            if (method.equals("POST")) {
                OkHttpUtils
                        .post()
                        .addHeader("Referer", Config.baseUrl + "/")
                        .addHeader("Origin", Config.baseUrl + "/")
                        .addHeader("X-CSRFToken", token)
                        .url(url)
                        .params(params)
                        .build()
                        .execute(stringCallback);
            }
        }
    }

    /**
     * Does nothing when no user is logged in. Otherwise it replaces the server's subscribed stock
     * list with the local focus list, ignores success and toasts any error passed to failCallBack.
     */
    public void update_substocks() {
        if (DataCenter.sharedInstance().isUserLogin()) {
            ArrayList<StockBean> focusStockList =  DataCenter.sharedInstance().getFocusStockList();
            // Stock codes are sent joined by "-"
            String stocks = "";
            for (int i = 0; i < focusStockList.size(); i++) {
                StockBean stockBean = focusStockList.get(i);
                stocks = stocks + "-" + stockBean.getCode();
            }
            // Each code is prefixed with "-", so the first character is dropped. Example: codes
            // "600000" and "000001" build "-600000-000001", which becomes "600000-000001". An
            // empty list leaves "" and sends an empty stocks value.
            if (stocks.length() > 0) {
                stocks = stocks.substring(1);
            }
            Map<String, String> params = new HashMap<>();
            params.put("stocks", stocks);
            this.csrfPost(Config.updateSubstocksRoute, params, new NetWorkCallBack() {
                @Override
                public void successCallBack(String successStr) {

                }

                @Override
                public void failCallBack(String errorMessage) {
                    // errorMessage can be the raw server message or an exception message from
                    // onError, and the latter may be null.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

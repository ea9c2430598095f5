/*
 * Static fields shared by the whole process: baseUrl, SINASTOCKURL and DENSITY can be changed at
 * runtime, and the final route strings are paths rather than full addresses. LaunchAty writes
 * DENSITY when the app starts and hands searchRoute to NetworkUtil.get on its own, with no host.
 */
package com.android.moneymiao.fortunecat.Config;

/**
 * Server address, quote address, routes and the screen density. baseUrl and SINASTOCKURL are
 * settings: they point at the server on this machine and may be set before the first request.
 * Routes are appended to baseUrl as they are, so each starts with "/".
 */
public class Config {

    /**
     * This field is not final, so any code can point it somewhere else at runtime, and because it
     * is static every caller in the process sees the new value.
     */
    public static String baseUrl = "http://127.0.0.1:8000";
    /**
     * This is a separate literal, not built from baseUrl, so changing baseUrl leaves it as it was;
     * it ends in "list=" so that codes can be appended directly.
     */
    public static String SINASTOCKURL = "http://127.0.0.1:8000/hq/list=";
    /**
     * This stays 1 until LaunchAty.onCreate copies the display density of the device here, so code
     * that reads it earlier treats dp and px as equal.
     */
    public static float DENSITY = 1;

    /**
     * This is the only route without a trailing slash, and it sits under /discovers although it is
     * placed ahead of the user routes.
     */
    public static final String resisterProtocolRoute = "/discovers/info/AG";

    /**
     * The account routes all sit under /users/ and each ends in a slash.
     */
    public static final String signinRoute = "/users/signin/";
    public static final String signupRoute = "/users/signup/";
    public static final String signoutRoute = "/users/signout/";
    public static final String getVerifyCodeRoute = "/users/verifycode/get/";
    public static final String checkVerifyCodeRoute = "/users/verifycode/check/";
    public static final String setVerifyRoute = "/users/verify/";
    public static final String resetSigninPasswordRoute = "/users/password/reset/";
    public static final String modifySigninPasswdRoute = "/users/password/modify/";
    public static final String updateUserRoute = "/users/update/";
    public static final String setAlipayRoute = "/users/alipay/set/";
    public static final String modifyAlipayRoute = "/users/alipay/modify/";

    /**
     * LaunchAty uses searchRoute with an empty content and a limit of 10000000 to fetch the whole
     * stock list in one call.
     */
    public static final String substocksRoute = "/stocks/substocks/";
    public static final String updateSubstocksRoute = "/stocks/substocks/update/";
    public static final String searchRoute = "/stocks/search/";

    public static final String discoverTipRoute = "/discovers/tips/";
    public static final String tradeAnnouncementsNewRoute = "/trades/announcements/new/";
    public static final String feedbackAddRoute = "/discovers/feedback/add/";
    public static final String getCopyrightRoute = "/discovers/copyright/";
    public static final String sysinform = "/informs/sys/";
    public static final String wztzinform = "/informs/wztz/";

    public static final String assetsRoute = "/assets/";
    public static final String vouchersRoute = "/assets/vouchers/";
    public static final String cashApplyRoute = "/assets/cash/apply/";
    public static final String rechargeRecordsRoute = "/assets/records/";

    /**
     * The trade routes sit under /trades/, as tradeAnnouncementsNewRoute does, though that one is
     * grouped with the discover routes.
     */
    public static final String buyRoute = "/trades/buy/";
    public static final String sellRoute = "/trades/sell/";
    public static final String tradestateRoute = "/trades/state/";
    public static final String tradeconfigRoute = "/trades/config/";
    public static final String holdstocksRoute = "/trades/holdstocks/";
    public static final String hold_stocks_sepRoute = "/trades/holdstocks/sep/";
    public static final String recordsRoute = "/trades/records/";
    public static final String userOrderRoute = "/trades/order/";
    public static final String yieldRadioRoute = "/trades/yield/";
}

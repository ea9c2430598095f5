/*
 * Shows one stock's quote page in a WebView and offers follow, share, buy and sell actions around
 * it. The stock name and code arrive as intent extras. They then drive the title, the quote URL,
 * the follow-state lookup and every screen launched from here. Follow toggles edit the shared
 * DataCenter list and then trigger a server sync. For a logged-in user, a holdings request reveals
 * the sell button when the stock is held. Buy needs login, and sell needs login and then
 * verification; each gate shows a dialog that leads to the matching screen.
 */
package com.android.moneymiao.fortunecat.UI.Web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.HoldStockBean;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Discover.BuyStockAty;
import com.android.moneymiao.fortunecat.UI.Discover.SellStockAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.VerificationAty;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class StockWebAty extends BaseAty implements View.OnClickListener {
    String stockName;
    String stockCode;
    private Button btn_buy;
    private Button btn_sell;
    private Button btn_share;
    private WebView webView;
    ProgressBar progressBar;
    /**
     * Built in initView and reused as the link handed to the share screen, so sharing works only
     * after initView has run.
     */
    private String stock_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_web_aty);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        // Either extra is null if the caller omits it, and initView calls startsWith and contains
        // on them, so callers must pass both.
        stockName = getIntent().getStringExtra("stockName");
        stockCode = getIntent().getStringExtra("stockCode");
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        // Holdings are fetched only for a logged-in user; otherwise the sell button keeps whatever
        // visibility the layout gives it.
        if (DataCenter.sharedInstance().isUserLogin()) {
            requestholdstocks();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Relies on loadIntentData having already filled stockName and stockCode.
        tv_title.setText(stockName);
        navFragment.setSubtile(stockCode);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);
        // DataCenter matches followed stocks by getCode() alone, so this bean, built from the code
        // and name with two empty fields, still finds an existing entry.
        final StockBean stock = new StockBean(stockCode,stockName,"","");
        // containsStock returns -1 when no followed entry has this code, which selects the follow
        // label; any other index means the stock is already followed.
        if(DataCenter.sharedInstance().containsStock(stock) == -1){
            btn_nav_right.setText("+关注");
        }else {
            btn_nav_right.setText("√已关注");
        }
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button followButton = (Button)view;
                // The direction is read from the label text, not from DataCenter, so the two
                // literals here must match exactly those set at setup, and the label must stay in
                // step with the list.
                if(followButton.getText().toString().equals("+关注")){
                    followButton.setText("√已关注");
                    // New follows go to index 0. The list is saved when the screen pauses
                    // (BaseAty.onPause).
                    DataCenter.sharedInstance().insertFocusStockTop(stock);
                }else{
                    followButton.setText("+关注");
                    // Removes only the first entry with the same code; its false result when
                    // nothing matches is ignored here.
                    DataCenter.sharedInstance().removeFocusStock(stock);
                }
                // The sync runs after every toggle in either direction, once the in-memory list
                // already reflects the change.
                NetworkUtil networkUtil = new NetworkUtil(StockWebAty.this);
                networkUtil.update_substocks();
            }
        });

        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        btn_sell = (Button) findViewById(R.id.btn_sell);
        btn_sell.setOnClickListener(this);


        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        webView = (WebView) this.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Codes starting with "6", or any name containing "上证指数", get the sh page; everything
        // else gets sz. For example, "600000" gives .../company/sh600000/nc.shtml and "000001"
        // gives .../company/sz000001/nc.shtml.
        if (stockCode.startsWith("6") || (stockName.contains("上证指数")&& !stockCode.startsWith("6"))) {
            stock_url = "http://finance.sina.com.cn/realstock/company/sh" + stockCode + "/nc.shtml";
        } else {
            stock_url = "http://finance.sina.com.cn/realstock/company/sz" + stockCode + "/nc.shtml";
        }
        webView.loadUrl(stock_url);
        // Shows the progress bar while a page loads and hides it when the page finishes or fails,
        // so a failed load does not leave the spinner showing.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }

        });
    }
    /**
     * Requests the holdings route with no parameters; the reply is read as a JSON array whose
     * elements are each taken as text and parsed by fastjson into a HoldStockBean.
     */
    private void requestholdstocks(){
        get(Config.holdstocksRoute,null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONArray jsonArray = new JSONArray(successStr);
                    for(int i = 0;i<jsonArray.length();i++){
                        String jsonString = jsonArray.getString(i);
                        HoldStockBean holdStockBean= JSON.parseObject(jsonString, HoldStockBean.class);
                        // Stops at the first holding whose stock id equals this screen's code,
                        // e.g. a holding "600000" on the "600000" page shows the sell button; no
                        // match leaves the button unchanged.
                        if(holdStockBean.getStock_id().equals(stockCode)){
                            loadsellBtn();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void loadsellBtn(){
        btn_sell.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        Intent i;
        // Dispatch is by view id, since this one listener serves the back, share, buy and sell
        // buttons.
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_share://股票详情分享传词
                // The share screen gets a fixed title, a message that embeds the name and code,
                // and the quote URL built in initView.
                i = new Intent(StockWebAty.this, ShareAty.class);
                i.putExtra("titleStr", "快来炒股赚钱啦~");
                i.putExtra("contentStr", "我通过招财喵选中了[" + stockName + "]（" + stockCode + "），天天翻倍的炒股神器，现在注册就送钱，快来试试吧：www.stockapp.example/newfromshare");
                i.putExtra("urlStr", stock_url);
                startActivity(i);
                break;
            case R.id.btn_buy:
                // Logged-in users go straight to the buy screen with the same name and code extras
                // this screen received.
                if (DataCenter.sharedInstance().isUserLogin()) {
                    i = new Intent(StockWebAty.this, BuyStockAty.class);
                    i.putExtra("stockName", stockName);
                    i.putExtra("stockCode", stockCode);
                    startActivity(i);
                } else {
                    // Otherwise a dialog offers login. Its positive button starts the login screen
                    // for a result with request code 0 and tags it with fromAty, and the cancel
                    // button only closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请先登录")//设置对话框标题
                            .setMessage("买入前需要先登录")//设置显示的内容
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    Intent i_login = new Intent(StockWebAty.this, LoginAty.class);
                                    i_login.putExtra("fromAty", "StockWebAty");
                                    startActivityForResult(i_login, 0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//响应事件

                                }

                            }).create();
                    dialog.show();
                }
                break;
            case R.id.btn_sell:
                // Sell checks run in order: login first, then verification of the current user,
                // then the sell screen.
                if (!DataCenter.sharedInstance().isUserLogin()) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请先登录")//设置对话框标题
                            .setMessage("卖出前需要先登录")//设置显示的内容
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    Intent i_login = new Intent(StockWebAty.this, LoginAty.class);
                                    i_login.putExtra("fromAty", "StockWebAty");
                                    startActivityForResult(i_login, 0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//响应事件

                                }

                            }).create();
                    dialog.show();
                } else {
                    // getUser() is non-null here because isUserLogin above already read it without
                    // failing.
                    if (!DataCenter.sharedInstance().getUser().isIs_verify()) {
                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请先认证")//设置对话框标题
                                .setMessage("卖出前需要先认证")//设置显示的内容
                                .setPositiveButton("认证", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                        // Uses request code 0, the same code as the login
                                        // launches.
                                        Intent i_verfy = new Intent(StockWebAty.this, VerificationAty.class);
                                        i_verfy.putExtra("fromAty", "StockWebAty");
                                        startActivityForResult(i_verfy, 0);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//响应事件

                                    }

                                }).create();
                        dialog.show();
                    } else {
                        i = new Intent(StockWebAty.this, SellStockAty.class);
                        i.putExtra("stockName", stockName);
                        i.putExtra("stockCode", stockCode);
                        startActivity(i);
                    }
                }
                break;
            default:
                break;
        }
    }
}

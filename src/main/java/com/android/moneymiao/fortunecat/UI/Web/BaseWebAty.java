/*
 * Shows one web page in a WebView under the app's nav bar, with a progress bar visible while the
 * page loads. loadIntentData copies the URL and title extras into fields, and initView uses those
 * fields for the title and the page. The extras therefore have to be read before initView runs.
 */
package com.android.moneymiao.fortunecat.UI.Web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;

/**
 * Plain web page with the nav bar. It expects "urlStr" (the page) and "navStr" (the title) extras;
 * subclasses such as MessageWZDetailAty add nothing.
 */
public class BaseWebAty extends BaseAty {
    private String urlStr;
    private String navStr;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_aty);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        // An extra that the starting intent did not put leaves its field null.
        urlStr = getIntent().getStringExtra("urlStr");
        navStr = getIntent().getStringExtra("navStr");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText(navStr);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_nav_right.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is switched on so that pages which build their content with scripts still
        // render.
        webView.getSettings().setJavaScriptEnabled(true);
        // As in StockWebAty, the progress bar shows while a page loads and hides on finish or error.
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
        // The load starts only after the client is set, so the first page's onPageStarted already
        // shows the progress bar.
        webView.loadUrl(urlStr);
    }
}

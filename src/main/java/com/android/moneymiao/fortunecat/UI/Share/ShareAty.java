/*
 * Offers six share buttons that all send the same title, text and link, taken from the launching
 * intent, to a different platform through Share.Shareto. The back button in the inherited top bar
 * closes the screen. onActivityResult passes results on to UMShareAPI.
 */
package com.android.moneymiao.fortunecat.UI.Share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAty extends BaseAty {
    /**
     * Filled from the intent in initView; getStringExtra gives null for any missing extra, and
     * that null is passed on to Share.Shareto.
     */
    String title,content,url;
    ImageButton img_weixin, img_pyq, img_weibo, img_QQ, img_QQzone, img_renren;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

    }

    @Override
    protected void initView() {
        super.initView();

        //设置顶端ActionBar
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAty.this.finish();
            }
        });
        tv_title.setText("分享");

        // The extras are read once here and the click handlers read the fields, so every button
        // shares the same values.
        Intent intent = getIntent();
        title = intent.getStringExtra("titleStr");
        content = intent.getStringExtra("contentStr");
        url = intent.getStringExtra("urlStr");

        // The six buttons differ only in the SHARE_MEDIA constant: weixin WEIXIN, pyq
        // WEIXIN_CIRCLE, weibo SINA, qq QQ, qqzone QZONE, renren RENREN.
        img_weixin = (ImageButton) findViewById(R.id.imageButton_weixin);
        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.WEIXIN, title, content, url);
            }
        });

        img_pyq = (ImageButton) findViewById(R.id.imageButton_pyq);
        img_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url);
            }
        });

        img_weibo = (ImageButton) findViewById(R.id.imageButton_weibo);
        img_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.SINA, title, content, url);
            }
        });

        img_QQ = (ImageButton) findViewById(R.id.imageButton_qq);
        img_QQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.QQ, title, content, url);
            }
        });

        img_QQzone = (ImageButton) findViewById(R.id.imageButton_qqzone);
        img_QQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.QZONE, title, content, url);
            }
        });

        img_renren = (ImageButton) findViewById(R.id.imageButton_renren);
        img_renren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.Shareto(ShareAty.this, SHARE_MEDIA.RENREN, title, content, url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // hand the result on to the Umeng share SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Logs under the tag "result" each time a result comes back.
        Log.d("result", "onActivityResult");
    }
}

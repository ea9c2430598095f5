/*
 * Lets the user request a withdrawal to their bound Alipay account. The loadServerData hook
 * fetches the user's assets and shows the withdrawable amount. initView fills in the cached Alipay
 * account and a formatted notice about processing times. A successful withdrawal request fetches
 * the assets again, so the displayed amount catches up.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Account;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserAssetsBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.HashMap;
import java.util.Map;

public class CashAty extends BaseAty {
    private EditText ed_account;
    private EditText ed_money;
    private TextView tv_money;
    private Button btn_recharge;
    private TextView tv_explain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_aty);
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        requestUserAssests();
    }

    private void requestUserAssests(){
        get(Config.assetsRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                UserAssetsBean userAssetsBean = JSON.parseObject(successStr, UserAssetsBean.class);
                loadUserAssets(userAssetsBean);
            }
        });
    }

    private void loadUserAssets(UserAssetsBean userAssetsBean){
        // Only the withdrawable part of the assets is shown here, with two decimals.
        tv_money.setText(String.format("%.2f",Float.valueOf(userAssetsBean.getCash_amount())));
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("提现");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashAty.this.finish();
            }
        });

        ed_account = (EditText) findViewById(R.id.ed_account);
        ed_money = (EditText) findViewById(R.id.ed_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        tv_explain = (TextView) findViewById(R.id.tv_explain);

        // The account is only displayed; the withdrawal request sends just the amount.
        ed_account.setText(DataCenter.sharedInstance().getUser().getAlipay());
        // Html.fromHtml turns the font tags into colour spans, so the working hours and the
        // two-hour figure stand out.
        tv_explain.setText(Html.fromHtml("温馨提示： 1. 工作日<font color=#fea820>8:00-20:00</font>为提现处理时间，支持<font color=#fea820>2小时</font>内到账，以最后处理时间为准。2. 非工作时间提现申请，将于24小时之内到账。由此造成的不便，请多多谅解！"));
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击提现
                requsetCashApply();
            }
        });
    }

    private void requsetCashApply(){
        // EditText.length() is the length of its text, so this catches only an empty field. Any
        // other text, including non-numeric text, is posted as typed.
        if (ed_money.length() <= 0){
            Toast.makeText(this,"请输入要提取的金额",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String>params = new HashMap<String, String>();
            params.put("amount",ed_money.getText().toString());
            csrfPost(Config.cashApplyRoute, params, new NetWorkCallBack() {
                @Override
                public void successCallBack(String successStr) {
                    Toast.makeText(CashAty.this,"提现成功",Toast.LENGTH_SHORT).show();
                    // Fetching the assets again, instead of subtracting locally, keeps the shown
                    // amount equal to what the assets route returns.
                    requestUserAssests();
                }
            });

        }
    }


}

/*
 * Shows the signed-in user's account summary and links to the voucher, Alipay binding, recharge
 * record, recharge and withdrawal screens. The summary covers the total, frozen and withdrawable
 * balances, the summed value of usable vouchers and the bound Alipay account. initView looks up
 * the views and registers this activity as their click listener. onStart then sends two network
 * requests whose callbacks write into those views, and reads the Alipay account from the shared
 * DataCenter user. Because the data is reloaded in onStart, changes made on the linked screens,
 * such as a new Alipay binding, appear when the user comes back.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserAssetsBean;
import com.android.moneymiao.fortunecat.Model.UserVocherBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountAty extends BaseAty implements View.OnClickListener {
    private TextView tv_total_money;
    private TextView tv_frozenMoney;
    private TextView tv_extractableMoney;
    private TextView tv_voucher;
    private TextView tv_alipay;

    private View cell_voucher;
    private View cell_alipay;
    private View cell_recharge;

    private Button btn_recharge;
    private Button btn_draw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_aty);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes balances and vouchers every time the
        // screen becomes visible again, for example after returning from CashAty. The callbacks
        // write to views assigned in initView, so those views must be looked up before this runs.
        requestUserAssets();
        requestVouchers();
        loadAlipay();
    }

    /**
     * Fetches the voucher list and shows the sum of the values of vouchers whose state is 1,
     * skipping all others. For example, values 10, 20 and 5 with states 1, 0 and 1 give 15, shown
     * as "15元".
     */
    private void requestVouchers(){
        get(Config.vouchersRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                int totalValue = 0;
                try {
                    JSONArray jsonArray = new JSONArray(successStr);
                    for (int i = 0; i < jsonArray.length(); i++){
                        // Each element is turned back into a JSON string so fastjson can map it
                        // onto UserVocherBean.
                        String vocherStr = jsonArray.getString(i);
                        UserVocherBean userVocherBean = JSON.parseObject(vocherStr, UserVocherBean.class);
                        if (1 == userVocherBean.getState()){
                            totalValue += userVocherBean.getVoucher().getValue();
                        }
                    }

                    loadVocher(totalValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void loadVocher(int totalValue){
        tv_voucher.setText(totalValue + "元");
    }

    private void requestUserAssets() {
        get(Config.assetsRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                UserAssetsBean userAssetsBean = JSON.parseObject(successStr, UserAssetsBean.class);
                loadUserAssets(userAssetsBean);
            }
        });
    }

    /**
     * Each amount goes through Float.valueOf and is printed with two decimals, so 1234.5 is shown
     * as 1234.50.
     */
    private void loadUserAssets(UserAssetsBean userAssetsBean){
        tv_total_money.setText(String.format("%.2f",Float.valueOf(userAssetsBean.getAmount())));
        tv_frozenMoney.setText(String.format("%.2f",Float.valueOf(userAssetsBean.getFrozen_amount())));
        tv_extractableMoney.setText(String.format("%.2f",Float.valueOf(userAssetsBean.getCash_amount())));
    }

    /**
     * Reads the user cached in DataCenter instead of asking the server. BindAliPayAty updates that
     * cache on success, which is how a new binding appears here.
     */
    private void loadAlipay(){
        tv_alipay.setText(DataCenter.sharedInstance().getUser().getAlipay());
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("我的账户");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAty.this.finish();
            }
        });

        btn_nav_right.setVisibility(View.INVISIBLE);

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_frozenMoney = (TextView) findViewById(R.id.tv_frozenMoney);
        tv_extractableMoney = (TextView) findViewById(R.id.tv_extractableMoney);
        tv_voucher = (TextView) findViewById(R.id.tv_voucher);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        cell_voucher = findViewById(R.id.cell_voucher);
        cell_voucher.setOnClickListener(this);
        cell_alipay = findViewById(R.id.cell_alipay);
        cell_alipay.setOnClickListener(this);
        cell_recharge = findViewById(R.id.cell_recharge);
        cell_recharge.setOnClickListener(this);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        btn_draw = (Button) findViewById(R.id.btn_draw);
        btn_draw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cell_voucher:
                Intent i_vocher = new Intent(this, VocherAty.class);
                startActivity(i_vocher);
                break;
            case R.id.cell_alipay:
                Intent i_alipay = new Intent(this, BindAliPayAty.class);
                startActivity(i_alipay);
                break;
            case R.id.cell_recharge:
                Intent i_rechargeRecord = new Intent(this, RechargeRecordAty.class);
                startActivity(i_rechargeRecord);
                break;
            case R.id.btn_recharge:
                Intent i_recharge = new Intent(this, RechargeAty.class);
                startActivity(i_recharge);
                break;
            case R.id.btn_draw:
                Intent i_cash = new Intent(this, CashAty.class);
                startActivity(i_cash);
                break;
            default:
                break;
        }
    }
}

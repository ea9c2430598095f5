/*
 * A form activity. After the shared nav bar from BaseAty is set up, initView wires a back button
 * that finishes the activity and a pay button that calls requestPay. requestPay rejects an empty
 * field, otherwise it passes the text to PayService.pay and shows its boolean outcome both on the
 * screen and in a toast.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;

import billing.PayService;

/**
 * Recharge form. The typed amount is handed to the payment service, and the screen tells whether
 * it was paid.
 */
public class RechargeAty extends BaseAty {
    private EditText ed_money;
    private Button btn_pay;
    private TextView tv_payState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, and initView looks up ed_money, tv_payState and btn_pay in it,
        // so those lookups only work after this has run.
        setContentView(R.layout.activity_recharge_aty);
    }

    @Override
    protected void initView() {
        // This is called first; tv_title, btn_nav_left and btn_nav_right used next are fields of
        // BaseAty.
        super.initView();
        tv_title.setText("充值");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeAty.this.finish();
            }
        });
        // The right nav button is hidden because this screen has no action for it.
        btn_nav_right.setVisibility(View.GONE);

        ed_money = (EditText) findViewById(R.id.ed_money);
        tv_payState = (TextView) findViewById(R.id.tv_payState);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPay();
            }
        });
    }

    private void requestPay() {
        // As in CashAty, only emptiness is checked; the amount goes on as typed.
        if (ed_money.length() <= 0) {
            Toast.makeText(this, "请输入要充值的金额", Toast.LENGTH_SHORT).show();
        } else {
            // pay runs on the click's thread and its boolean is used at once; a true result shows
            // 充值成功, a false one shows 充值未支付，余额未变.
            boolean paid = new PayService(this).pay(ed_money.getText().toString());
            String stateStr = paid ? "充值成功" : "充值未支付，余额未变";
            // The same text goes to tv_payState, which stays on screen, and to the short toast.
            tv_payState.setText(stateStr);
            Toast.makeText(this, stateStr, Toast.LENGTH_SHORT).show();
        }
    }
}

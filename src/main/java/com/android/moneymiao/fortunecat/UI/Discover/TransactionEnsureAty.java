/*
 * Shows the outcome of a buy or sell order. The order's trade id, stock name, stock code and
 * outcome key arrive in the launching Intent. When that key is "buy_success" or "sell_success",
 * the screen asks the server for the trade state. It parses the reply into a buy or sell bean by
 * its "type" field, then swaps an in-progress, failure or success fragment into sv_content. A sell
 * success needs a second request for trade config, whose tax values join the sell figures in the
 * success fragment. Bottom buttons act by their current label, so the text each branch sets also
 * decides what a tap does.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.BuyTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.SellTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.TransactionConfig;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment.EnsureBuySuccessFragment;
import com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment.EnsureFailFragment;
import com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment.EnsureSellSuccessFragment;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionEnsureAty extends BaseAty implements View.OnClickListener {


    /**
     * Outcome key from the Intent; only "buy_success" and "sell_success" lead to a server request,
     * both on load and on refresh.
     */
    private String state;
    /**
     * Trade id sent as the "tid" parameter of every state request.
     */
    private String tid;
    /**
     * Stock name and code are read only when sharing: the code picks the exchange prefix of the
     * shared link, and both appear in the share text.
     */
    private String stockName;
    private String stockCode;

    private Button btn_left;
    private Button btn_right;
    private TextView tv_state;
    private ImageView iv_state;

    /**
     * Number of in-progress (state 1) replies seen so far, shared by the buy and sell paths; above
     * zero it marks a reply as a refresh.
     */
    int requestTimes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_ensure_aty);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        // getStringExtra returns null for any extra the Intent lacks, leaving that field null.
        this.state = this.getIntent().getStringExtra("state");
        this.tid = this.getIntent().getStringExtra("tid");
        this.stockName = this.getIntent().getStringExtra("stockName");
        this.stockCode = this.getIntent().getStringExtra("stockCode");
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();

        // A switch on a String compares with equals; any other key makes no request, so the screen
        // keeps the waiting text set in initView.
        switch (this.state) {
            case "buy_success":
                this.requestTradeState("BUY");
                break;
            case "sell_success":
                this.requestTradeState("SELL");
                break;
            default:
                break;
        }
    }

    /**
     * Sends deal_type and tid to the trade-state route. On success the reply's integer "type"
     * picks the bean: 1 parses as a buy state, any other value as a sell state. The dealType that
     * was sent plays no part in reading the reply.
     */
    private void requestTradeState(String dealType) {

        Map<String, String> params = new HashMap<>();
        params.put("deal_type", dealType);
        params.put("tid", this.tid);

        this.get(Config.tradestateRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(successStr);
                    if (jsonObject.getInt("type") == 1) {
                        BuyTransactionStateBean buyTransactionStateBean = JSON.parseObject(successStr, BuyTransactionStateBean.class);
                        loadBuySureState(buyTransactionStateBean);
                    } else {
                        SellTransactionStateBean sellTransactionStateBean = JSON.parseObject(successStr, SellTransactionStateBean.class);
                        loadSellSureState(sellTransactionStateBean);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks an integer "type", ends here with a stack
                    // trace and leaves the screen unchanged.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs only for a sell reply at state 2. It fetches the trade config with no parameters and,
     * once that reply arrives, builds the sell-success fragment from the bean's figures plus the
     * config's fixed_tax and buy_tax.
     */
    private void requestTradeConfig(final SellTransactionStateBean sellTransactionStateBean) {

        this.get(Config.tradeconfigRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {

                // The labels change only after the config reply arrives, so until then the screen
                // keeps its earlier text; btn_right reading "分享" makes its next tap start sharing.
                tv_title.setText("卖出");
                tv_state.setText("卖出成功！");
                btn_right.setText("分享");

                TransactionConfig transactionConfig = JSON.parseObject(successStr, TransactionConfig.class);

                Bundle dataBundle = new Bundle();
                dataBundle.putFloat("succ_num", sellTransactionStateBean.getSucc_num());
                dataBundle.putFloat("succ_amount", sellTransactionStateBean.getSucc_amount());
                dataBundle.putInt("buy_times", sellTransactionStateBean.getBuy_times());
                dataBundle.putFloat("buy_amount", sellTransactionStateBean.getBuy_amount());

                dataBundle.putDouble("fixed_tax", transactionConfig.getFixed_tax());
                dataBundle.putInt("buy_tax", transactionConfig.getBuy_tax());

                EnsureSellSuccessFragment ensureSellSuccessFragment = EnsureSellSuccessFragment.newInstance(dataBundle);

                // The sell-success fragment replaces whatever sv_content holds, such as the
                // in-progress fragment of an earlier reply.
                TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction().replace(R.id.sv_content, ensureSellSuccessFragment).commitAllowingStateLoss();

            }
        });


    }

    /**
     * Maps a sell reply's state to the screen. State 1 means still in progress, and state 2 means
     * success, handed on to requestTradeConfig. Any other value is a failure that shows the code
     * and relabels the bottom buttons.
     */
    private void loadSellSureState(SellTransactionStateBean sellTransactionStateBean) {
        if (sellTransactionStateBean.getState() == 1) {
            // A non-zero count means an earlier in-progress reply was already shown, so this one
            // came from a refresh and the user is told the view was refreshed.
            if (this.requestTimes > 0) {
                Toast.makeText(this, "已刷新", Toast.LENGTH_SHORT).show();
            }
            // Counted before the limit check, so in-progress replies one through ten show the
            // waiting fragment. For example, the eleventh reply still at state 1 makes
            // requestTimes 11, the 11 <= 10 test fails, and the failure message shows instead.
            this.requestTimes++;
            this.tv_state.setText("交易中！");
            this.iv_state.setImageResource(R.drawable.transactionensure_failure_back);
            if (this.requestTimes <= 10) {
                this.tv_state.setText("交易中！");
                Bundle dataBundle = new Bundle();
                // The message embeds the state, so it reads 错误码1 followed by the waiting text.
                dataBundle.putString("failMessage", "错误码" + sellTransactionStateBean.getState() + "\n" + "交易中，请等待");
                FragmentTransaction transaction = TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                // commitAllowingStateLoss lets the swap go through even when the reply arrives
                // after the activity saved its state, at the cost of the change possibly being
                // lost on restore.
                transaction.commitAllowingStateLoss();
            } else {
                this.tv_state.setText("交易失败！");
                Bundle dataBundle = new Bundle();
                // Past the limit the message carries no state code, unlike the other failure
                // branch.
                dataBundle.putString("failMessage", "交易所网络繁忙，您需要重新提交交易！");
                FragmentTransaction transaction = TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (sellTransactionStateBean.getState() == 2) {

                requestTradeConfig(sellTransactionStateBean);

            } else {
                // Reached for any state other than 1 or 2, zero and negatives included. With the
                // new labels, a left tap finishes with no result and a right tap sets RESULT_OK
                // and finishes.
                this.tv_state.setText("卖出失败！");
                this.iv_state.setImageResource(R.drawable.transactionensure_failure_back);
                this.btn_left.setText("重新下单");
                this.btn_right.setText("取消");
                Bundle dataBundle = new Bundle();
                dataBundle.putString("failMessage", "错误码" + sellTransactionStateBean.getState() + "\n" + "交易所网络繁忙，您需要重新提交交易！");
                FragmentTransaction transaction = TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * Same state handling and the same requestTimes counter as loadSellSureState, except that
     * success at state 2 is shown at once from the buy bean, with no config request.
     */
    private void loadBuySureState(BuyTransactionStateBean buyTransactionStateBean) {
        if (buyTransactionStateBean.getState() == 1) {
            if (this.requestTimes > 0) {
                Toast.makeText(this, "已刷新", Toast.LENGTH_SHORT).show();
            }
            this.requestTimes++;
            this.tv_state.setText("交易中！");
            this.iv_state.setImageResource(R.drawable.transactionensure_failure_back);

            if (this.requestTimes <= 10) {
                this.tv_state.setText("交易中！");
                Bundle dataBundle = new Bundle();
                dataBundle.putString("failMessage", "错误码" + buyTransactionStateBean.getState() + "\n" + "交易中，请等待");
                FragmentTransaction transaction =
                        TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                transaction.commitAllowingStateLoss();
            } else {
                this.tv_state.setText("交易失败！");
                Bundle dataBundle = new Bundle();
                dataBundle.putString("failMessage", "交易所网络繁忙，您需要重新提交交易！");
                FragmentTransaction transaction =
                        TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (buyTransactionStateBean.getState() == 2) {
                this.tv_title.setText("买入");
                this.tv_state.setText("买入成功！");
                this.btn_right.setText("分享");
                Bundle dataBundle = new Bundle();
                dataBundle.putFloat("succ_num", buyTransactionStateBean.getSucc_num());
                // succ_amount is narrowed to float to match the bundle entry, so digits beyond
                // float precision are rounded away.
                dataBundle.putFloat("succ_amount", (float) buyTransactionStateBean.getSucc_amount());
                EnsureBuySuccessFragment ensureBuySuccessFragment = EnsureBuySuccessFragment.newInstance(dataBundle);
                TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction().replace(R.id.sv_content, ensureBuySuccessFragment).commitAllowingStateLoss();
            } else {
                this.tv_state.setText("买入失败！");
                this.iv_state.setImageResource(R.drawable.transactionensure_failure_back);
                this.btn_left.setText("重新下单");
                this.btn_right.setText("取消");
                Bundle dataBundle = new Bundle();
                dataBundle.putString("failMessage", "错误码" + buyTransactionStateBean.getState() + "\n" + "交易所网络繁忙，您需要重新提交交易！");
                FragmentTransaction transaction =
                        TransactionEnsureAty.this.getSupportFragmentManager().beginTransaction();
                EnsureFailFragment ensureFailFragment = EnsureFailFragment.newInstance(dataBundle);
                transaction.replace(R.id.sv_content, ensureFailFragment);
                transaction.commitAllowingStateLoss();

            }
        }
    }


    @Override
    protected void initView() {
        super.initView();
        this.tv_title.setText("交易确认");
        this.btn_nav_right.setVisibility(View.INVISIBLE);
        this.btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        this.btn_nav_left.setOnClickListener(this);
        this.btn_left = (Button) this.findViewById(R.id.btn_bottom_left);
        this.btn_left.setOnClickListener(this);
        this.btn_right = (Button) this.findViewById(R.id.btn_bottom_right);
        this.btn_right.setOnClickListener(this);
        this.tv_state = (TextView) this.findViewById(R.id.tv_transactionState);
        this.tv_state.setText("等待请求交易结果！");
        this.iv_state = (ImageView) this.findViewById(R.id.iv_state);
        this.requestTimes = 0;
    }

    /**
     * Dispatches by view id and, for the bottom buttons, by their current label, so a label string
     * changed elsewhere changes what the button does.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                // Closes without setting any result.
                this.finish();
                break;
            case R.id.btn_bottom_left:
                // A failed order's "重新下单" label just closes the screen, with no result set.
                if (((Button) view).getText().equals("重新下单")) {
                    this.finish();
                } else {
                    if (((Button) view).getText().equals("刷新")) {
                        // A refresh repeats the original state request; its reply runs through the
                        // same handlers and, if still in progress, raises requestTimes again.
                        switch (this.state) {
                            case "buy_success":
                                this.requestTradeState("BUY");
                                return;
                            case "sell_success":
                                this.requestTradeState("SELL");
                                return;
                            default:
                                return;
                        }
                    } else {
                        // Any label not matched above reports RESULT_OK to the caller before
                        // closing.
                        setResult(RESULT_OK);
                        this.finish();
                    }

                }
                break;
            case R.id.btn_bottom_right:
                // The success branches set this label, so sharing follows a completed buy or sell.
                if (((Button) view).getText().equals("分享")) {
                    //分享

                    String stock_url;

                    // Codes starting with "6", or names containing "上证指数", get the "sh" prefix;
                    // all others get "sz". For example, "600123" gives "sh600123", and "000123"
                    // gives "sz000123".
                    if (this.stockCode.startsWith("6") || this.stockName.contains("上证指数") && !this.stockCode.startsWith("6")) {
                        stock_url = "http://finance.sina.com.cn/realstock/company/sh" + this.stockCode + "/nc.shtml";
                    } else {
                        stock_url = "http://finance.sina.com.cn/realstock/company/sz" + this.stockCode + "/nc.shtml";
                    }

                    // The share screen gets a title, a text naming the stock and its code, and the
                    // stock page link built above.
                    Intent i = new Intent(TransactionEnsureAty.this, ShareAty.class);

                    i.putExtra("titleStr", "快来炒股赚钱啦~");   //分享标题
                    i.putExtra("contentStr", "我通过招财喵选中了[" + this.stockName + "]（" + this.stockCode + "），天天翻倍的炒股神器，现在注册就送钱，快来试试吧：www.share-app.example/newfromshare");     //分享内容

                    i.putExtra("urlStr", stock_url);   //分享链接

                    this.startActivity(i);
                } else {
                    // Any other label, such as "取消" after a failure, reports RESULT_OK and closes.
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
        }

    }


}

/*
 * Sell page for one held stock, identified by the stock name and code from the Intent. While the
 * page is visible, a Timer posts message 1 to a main-thread Handler every five seconds, and each
 * message fetches a live quote. The first quote triggers a fetch of the user's holdings to find
 * this stock, and later quotes recompute buy price, sale value and profit from that holding.
 * Pressing confirm runs Saripaar validation on the protocol checkbox before the sell request is
 * posted. A successful sale opens a result page, whose OK result closes this page too.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.HoldStockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Web.BaseWebAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class SellStockAty extends BaseAty implements View.OnClickListener, Validator.ValidationListener{

    private TextView tv_stockName, tv_currentPrice, tv_buyPrice, tv_holdCount, tv_sellPrice, tv_profit;
    private EditText ed_stockNumber;

    /**
     * stockCode drives the quote URL, the match against holdings and the sell request. stockName
     * is only displayed and forwarded.
     */
    private String stockName, stockCode;

    @Checked
    private CheckBox cb_hasReadTheProtocol;
    private Button btn_protocol, btn_update, btn_sure;

    Validator validator;

    /**
     * Stays null until requestholdstocks finds a holding whose stock_id equals stockCode.
     * loadBuyPrice relies on it being set.
     */
    HoldStockBean stockBean; //持有股票的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_stock_aty);

    }


    private Timer timer = null;
    /**
     * Created while the activity is being constructed, so it handles messages on the main thread.
     * This lets Timer-thread ticks trigger requestStockMarket there.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://定时器触发的消息，请求股票行情
                    requestStockMarket();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh Timer is built on every start, because onStop cancels the old one and a
        // cancelled Timer cannot be rescheduled.
        timer = new Timer();
        // The timer fires at once and then every 5000 ms. It is cancelled in onStop and in
        // onDestroy.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        },0,5000);
    }

    @Override
    protected void onStop() {//onStop被调用时 停止定时器
        // The null check and reset keep this safe when onDestroy also runs after onStop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {//销毁时也停止定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used when TransactionEnsureAty is opened after a sale.
        if (requestCode == 0 && resultCode == RESULT_OK){//卖出成功，返回结果并关闭页面
            // Passes the success on to whichever page opened this one.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        stockName = getIntent().getStringExtra("stockName");
        stockCode = getIntent().getStringExtra("stockCode");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("卖出");
        btn_nav_right.setVisibility(View.INVISIBLE);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);

        tv_stockName = (TextView) findViewById(R.id.tv_stockName);
        tv_currentPrice = (TextView) findViewById(R.id.tv_currentPrice);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);

        tv_buyPrice = (TextView) findViewById(R.id.tv_buyPrice);
        ed_stockNumber = (EditText) findViewById(R.id.ed_stockNumber);
        tv_holdCount = (TextView) findViewById(R.id.tv_holdCount);
        tv_sellPrice = (TextView) findViewById(R.id.tv_sellPrice);
        tv_profit = (TextView) findViewById(R.id.tv_profit);

        cb_hasReadTheProtocol = (CheckBox) findViewById(R.id.cb_hasReadTheProtocol);
        btn_protocol = (Button) findViewById(R.id.btn_protocol);//交易规则
        btn_protocol.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        // For example, the name and the code 600000 show as the name followed by （600000）.
        tv_stockName.setText(stockName+"（"+stockCode+"）");

        validator =  new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update://刷新股票数据
                requestStockMarket();
                Toast.makeText(SellStockAty.this,"数据已刷新",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_protocol:
                Intent i = new Intent(SellStockAty.this, BaseWebAty.class);
                i.putExtra("urlStr", Config.baseUrl + "/discovers/info/TR");
                i.putExtra("navStr", "招财喵交易规则");
                startActivity(i);
                break;
            case R.id.btn_sure://下单，卖出
                // This does not sell directly. It runs the annotation checks, and only
                // onValidationSucceeded calls sellStock.
                validator.validate();
                break;

            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    //请求股票行情数据
    private void requestStockMarket(){
        String URL = Config.SINASTOCKURL;
        // Codes starting with 6 use the sh prefix and all others use sz. For example, 600000
        // becomes "s_sh600000" and 000001 becomes "s_sz000001", appended to the base quote URL.
        if (stockCode.startsWith("6")){
            URL = URL + "s_sh" + stockCode;
        }
        else {
            URL = URL + "s_sz" + stockCode;
        }
        OkHttpUtils.get().url(URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(SellStockAty.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {//如果请求成功
                // The quote is a comma-separated string with the current price in field 1. A
                // response with no comma is ignored.
                String[] stockArgsArray = response.split(",");
                if (stockArgsArray.length > 1){
                    String stockPrice = stockArgsArray[1];
                    float stockPriceFloat = Float.parseFloat(stockPrice);
                    loadStockPrice(stockPriceFloat);
                    // The placeholder "00.00" stays until loadBuyPrice writes a value. "%.2f"
                    // never produces two leading zeros (zero prints as "0.00"), so after the first
                    // load this branch is not taken again. If the stock is not among the holdings,
                    // each tick fetches the holdings again.
                    if (tv_buyPrice.getText().equals("00.00")){//增加判断，如果还没有请求到持有的股票数据就先请求
                        requestholdstocks();
                    }
                    else {//第一次之后就加载购买价格和显示数据
                        loadBuyPrice();
                    }
                }
            }
        });
    }
    //显示股票现价
    private void loadStockPrice(float stockPrice){
        // Locale.US keeps the decimal point a dot, which loadBuyPrice needs when it parses this
        // text back with Float.parseFloat.
        tv_currentPrice.setText(String.format(Locale.US, "%.2f", stockPrice));
    }

    //请求用户持有的所有股票
    private void requestholdstocks(){
        get(Config.holdstocksRoute, null, new NetWorkCallBack(){
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONArray jsonArray = new JSONArray(successStr);
                    for (int i=0; i<jsonArray.length();i++){//解析数据
                        String jsonString = jsonArray.getString(i);
                        HoldStockBean holdStockBean = JSON.parseObject(jsonString, HoldStockBean.class);
                        // Only the first matching holding is used; the loop stops there.
                        if (holdStockBean.getStock_id().equals(stockCode)){//如果这只股票在持有列表中，显示并且跳出
                            stockBean = holdStockBean;
                            loadBuyPrice();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //加载购买价格，卖出价格和盈亏
    private void loadBuyPrice(){
        // Average cost per share is total amount divided by total shares. For example, 1000 over
        // 100 shares gives 10.00.
        Float average = stockBean.getTotal_amount() / stockBean.getTotal_num();
        tv_buyPrice.setText(String.format("%.2f", average));

        ed_stockNumber.setText(""+stockBean.getClose_num());
        tv_holdCount.setText(stockBean.getTotal_num()+"股");
        // The current price is read back from the text loadStockPrice just set, so that call must
        // come first. With a current price of 10.50, an average of 10.00 and a close_num of 100,
        // the sale value is 1050.00 and the profit 50.00.
        Float currentPrice = Float.parseFloat(String.valueOf(tv_currentPrice.getText()));
        Float deltaPrice = (currentPrice - average);
        tv_sellPrice.setText(String.format("%.2f", currentPrice * stockBean.getClose_num()));
        tv_profit.setText(String.format("%.2f", deltaPrice * stockBean.getClose_num()));
        //绿色表示亏损，红色表示盈利
        if (deltaPrice < 0){
            tv_sellPrice.setTextColor(0xff5ed33e);
            tv_profit.setTextColor(0xff5ed33e);
        }
        else {
            tv_sellPrice.setTextColor(Color.RED);
            tv_profit.setTextColor(Color.RED);
        }
    }

    //卖出操作
    private void sellStock(){
        Map<String,String> params = new HashMap<>();
        // The request body carries only the stock code under the key "stock".
        params.put("stock",stockCode);
        csrfPost(Config.sellRoute,params, new NetWorkCallBack(){
            @Override
            public void successCallBack(String successStr) {//如果卖出成功，需要跳到交易结果页
                // The success body is used directly as the trade id for the result page. Request
                // code 0 is what onActivityResult checks.
                String tradeId = successStr;
                Intent i = new Intent(SellStockAty.this,TransactionEnsureAty.class);
                i.putExtra("state","sell_success");
                i.putExtra("tid",tradeId);
                i.putExtra("stockName",stockName);
                i.putExtra("stockCode",stockCode);
                startActivityForResult(i,0);
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        sellStock();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // One toast is shown per failed rule. The checkbox is the only annotated view, so the
        // default message is reached only if another view reports an error.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
            switch (view.getId()){
                case R.id.cb_hasReadTheProtocol:
                    message = "卖出前需要同意招财喵交易规则";
                    break;
                default:
                    message = "输入有错误";
                    break;
            }
            Toast.makeText(SellStockAty.this,message, Toast.LENGTH_SHORT).show();
        }
    }
}

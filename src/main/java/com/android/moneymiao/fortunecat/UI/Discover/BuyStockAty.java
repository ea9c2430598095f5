/*
 * Lets the user pick a stock by its six-digit code, polls its quote every five seconds, sizes an
 * order in 100-share lots and sends the buy request. loadIntentData supplies the starting name and
 * code, and onStart fills the fields, starts the timer and fetches cash and vouchers. Each quote
 * response goes from requestStockMarket into loadStockData, which presets the quantity to the
 * maximum on the first load after a code change. The lot buttons change numberOfStock, and
 * setStockNumber recomputes the order and frozen amounts. The buy button runs the validator, whose
 * success callback checks cash and posts the order; a successful confirmation screen then closes
 * this one.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserAssetsBean;
import com.android.moneymiao.fortunecat.Model.UserVocherBean;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class BuyStockAty extends BaseAty implements View.OnClickListener ,Validator.ValidationListener{

    private EditText ed_stockCode;
    private TextView tv_stockName;
    private TextView tv_currentPrice;
    private TextView tv_yestodayPrice;
    private Button btn_update;

    private Button btn_minusNumber;
    private Button btn_addNumber;
    private Button btn_maxNumber;
    private EditText ed_stockNumber;

    private TextView tv_remainingMoney;
    private TextView tv_buyedMoney;
    private TextView tv_frozenMoney;
    private TextView tv_explain;

    @Checked
    private  CheckBox cb_hasReadTheProtocol;

    private Button btn_protocol;
    private Button btn_surebuy;

    Validator validator;

    //每只股票的价格
    private float perStockPrice;

    //当前买入的股票数量
    private int numberOfStock;
    //马上要买入的股票名称及股票代码
    private String stockName,stockCode;
    //目前最大能够买入的股票数
    private int maxNumberOfStock;
    //将要买入的的金额（以已有股票的价格计算）
    private int buyedMoney;
    //冻结金额
    private  int frozenMoney;
    //是否是第一次加载
    private boolean isfirstload=true;

    //每5秒请求一次股票行情更新
    private Timer timer = null;
    /**
     * Created with the activity, so it runs on that thread; the timer thread's what=1 messages
     * therefore call requestStockMarket there and not on the timer thread. Other message codes are
     * ignored.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    requestStockMarket();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Null until the assets request succeeds; onValidationSucceeded skips its cash check while it
     * is still null.
     */
    private UserAssetsBean userAssetsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_stock_aty);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Relies on loadIntentData having set stockCode and stockName from the extras. Only a
        // six-character code is copied into the field, and that setText also fires the text
        // watcher, so a quote is requested with isfirstload set.
        if (stockCode.length() == 6) {
            ed_stockCode.setText(stockCode);//设置股票代码
            ed_stockCode.setSelection(6);//将光标移至最后
        }
        if (stockName.length() > 0) {
            tv_stockName.setText(stockName);//设置股票名称
        }
        // A new timer is made on each start because onStop cancels and drops the old one; delay 0
        // makes the first poll immediate, then one follows every 5000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 5000);
        //获取用户资产及代金券状况
       requestUserAssets();
        requestVouchers();
    }

    @Override
    protected void onStop() {

        // Stopping the poll here keeps quotes from being fetched while the screen is hidden; the
        // null check lets onDestroy run the same cancel again without effect.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the confirmation screen started by buyStock; when it returns
        // RESULT_OK, the result is passed on to this activity's caller and this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("买入");
        btn_nav_right.setVisibility(View.INVISIBLE);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);

        ed_stockCode = (EditText) findViewById(R.id.ed_stockCode);
        tv_stockName = (TextView) findViewById(R.id.tv_stockName);
        tv_currentPrice = (TextView) findViewById(R.id.tv_currentPrice);
        tv_yestodayPrice = (TextView) findViewById(R.id.tv_yestodayPrice);
        btn_update = (Button) findViewById(R.id.btn_update);

        btn_minusNumber = (Button) findViewById(R.id.btn_minusnumber);
        btn_addNumber = (Button) findViewById(R.id.btn_addnumber);
        btn_maxNumber = (Button) findViewById(R.id.btn_maxnumber);
        ed_stockNumber = (EditText) findViewById(R.id.ed_stockNumber);

        tv_remainingMoney = (TextView) findViewById(R.id.tv_remainingMoney);
        tv_buyedMoney = (TextView) findViewById(R.id.tv_buyedMoney);
        tv_frozenMoney = (TextView) findViewById(R.id.tv_frozenMoney);
        tv_explain = (TextView) findViewById(R.id.tv_explain);

        cb_hasReadTheProtocol = (CheckBox) findViewById(R.id.cb_hasReadTheProtocol);
        btn_protocol = (Button) findViewById(R.id.btn_protocol);
        btn_surebuy = (Button) findViewById(R.id.btn_surebuy);

        btn_update.setOnClickListener(this);
        btn_minusNumber.setOnClickListener(this);
        btn_addNumber.setOnClickListener(this);
        btn_maxNumber.setOnClickListener(this);
        btn_protocol.setOnClickListener(this);
        btn_surebuy.setOnClickListener(this);

        //格式校验
        validator = new Validator(this);
        validator.setValidationListener(this);

        ed_stockCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // stockCode follows every edit, so the timer poll and the refresh button query
                // whatever has been typed, even a partial code.
                stockCode=charSequence.toString();
                if (charSequence.length() == 6) {//表示可能是正确的股票代码了，可以获取数据
                    // Setting the flag makes the next quote reset the quantity to the new stock's
                    // maximum.
                    isfirstload=true;
                    requestStockMarket();
                } else if (charSequence.length() == 0) {//空字符串表示点击了删除键，此时应数据初始化
                    tv_stockName.setText("请输入股票代码");
                    stockName="请输入股票代码";
                    stockCode="";
                    // The emptied code still goes to requestStockMarket, which builds the s_sz
                    // form of the URL because an empty string does not start with 6.
                    requestStockMarket();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        //跳转过来时携带的股票数据
        stockName = getIntent().getStringExtra("stockName");
        stockCode = getIntent().getStringExtra("stockCode");
    }

    /**
     * 从服务器获取用户资产情况
     */
    private void requestUserAssets() {
        get(Config.assetsRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                // The parsed bean is kept for the cash check in onValidationSucceeded as well as
                // being shown.
                userAssetsBean= JSON.parseObject(successStr,UserAssetsBean.class);
                loadUserAssetsData(userAssetsBean);
            }
        });
    }

    /**
     * 获取用户代金券情况
     */
    private void requestVouchers() {
        get(Config.vouchersRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    //数据是一个数组
                    JSONArray jsonArray = new JSONArray(successStr);
                    // Starts at 0 and only a strictly larger value replaces it, so with no
                    // qualifying voucher the label shows 0; for example, qualifying values 50 and
                    // 100 give 100.
                    int voucherValue=0;
                    for(int i=0;i<jsonArray.length();i++){
                        String vocherStr=jsonArray.getString(i);
                        UserVocherBean userVocherBean= JSON.parseObject(vocherStr,UserVocherBean.class);
                        // 选取状态为1且金额最大的代金券
                        if (userVocherBean.getVoucher().getValue() > voucherValue && userVocherBean.getState() == 1) {
                            voucherValue= userVocherBean.getVoucher().getValue();
                        }
                    }
                    loadVocherData(voucherValue);
                } catch (JSONException e) {
                    // A body that is not a JSON array is only logged, and the voucher label keeps
                    // its old text.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 执行买入股票操作
     */
    private void buyStock() {

        // The server gets only the code and the share count, both as strings; the price is not
        // sent.
        Map<String, String> params = new HashMap<>();
        params.put("stock", stockCode);
        params.put("num", "" + numberOfStock);
        csrfPost(Config.buyRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                //内容是交易ID
                String tradeId=successStr;
                //进行成功界面跳转
                Intent i = new Intent(BuyStockAty.this, TransactionEnsureAty.class);
                i.putExtra("state", "buy_success");
                i.putExtra("tid", tradeId);
                i.putExtra("stockName", stockName);
                i.putExtra("stockCode", stockCode);
                // Request code 0 ties this launch to the check in onActivityResult.
                startActivityForResult(i, 0);
            }
        });
    }

    /** 加载用户数据
     * @param userAssetsBean
     */
    private void loadUserAssetsData(UserAssetsBean userAssetsBean) {
        // %.2f shows the cash amount with two decimals, so 1234.5 is shown as 1234.50.
        tv_remainingMoney.setText(String.format("可用余额：%.2f元", userAssetsBean.getCash_amount()));

    }

    /** 请求股票数据
     */
    private void requestStockMarket() {
        //构建完整的股票URL
        String URL = Config.SINASTOCKURL;
        // A code starting with 6 gets the s_sh prefix and every other code gets s_sz; for example,
        // 600010 gives s_sh600010.
        if(stockCode.startsWith("6")) {
        //sh上证指数
         URL+="s_sh" + stockCode;
            }else {
         //sz深圳指数
         URL+="s_sz" + stockCode;
        }
        OkHttpUtils.get().url(URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows the exception message; the shown quote,
                        // perStockPrice and the maximum keep their old values.
                        Toast.makeText(BuyStockAty.this,""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //var hq_str_s_sh600010="包钢股份,1.740,-0.020,-1.14,92897,16299";
                        String[] stockArgsArray = response.split(",");
                        // A response with no comma is treated as a code that got no quote.
                        if (stockArgsArray.length > 1) {
                            // The name is the text after the first double quote of the first
                            // field; in the sample line above, field 1 is the price 1.740 and
                            // field 2 the change -0.020.
                            String stockName = stockArgsArray[0].split("\"")[1];

                            String stockPrice =stockArgsArray[1];
                            String yestodayPriceDelta =stockArgsArray[2];
                            float stockPriceFloat=Float.parseFloat(stockPrice);
                            //记录当前股票价格
                            perStockPrice=stockPriceFloat;
                            float yestodayPriceDeltaFloat=Float.parseFloat(yestodayPriceDelta);
                            // Yesterday's close is the current price minus the change; for
                            // example, 1.740 - (-0.020) = 1.76.
                            float yestodayPriceFloat=stockPriceFloat-yestodayPriceDeltaFloat;
                            //20000/股票价格/100的结果向下取整，按100股为单位
                            maxNumberOfStock= ((int) (20000/stockPriceFloat/100))*100;
                            loadStockData(stockName,stockPriceFloat,yestodayPriceFloat);
                        } else {

                            String stockName="输入的股票代码有误";
                            // A six-character code that got no quote is reported as wrong; input
                            // of any other length is asked for again.
                            if (ed_stockCode.getText().toString().length()!=6){
                                stockName="请输入股票代码";

                            }
                            // A zero maximum keeps the add button from raising the quantity and
                            // makes the max button set it to 0.
                            maxNumberOfStock=0;
                            loadStockData(stockName,0,0);
                        }
                    }
                });


    }

    /**加载代金券数据
     * @param vouchers
     */
    private void loadVocherData(int vouchers) {
        //显示代金券
        tv_explain.setText(String.format("（已使用代金券%d元）", vouchers));

    }

    /**加载股票数据
     * @param stockName
     * @param currentPrice
     * @param yestodayPrice
     */
    private void loadStockData(String stockName, float currentPrice, float yestodayPrice) {

        tv_stockName.setText(stockName);
        tv_currentPrice.setText(String.format("%.2f", currentPrice));
        tv_yestodayPrice.setText(String.format("%.2f", yestodayPrice));

        // Only the first quote after a code change presets the quantity, so the five-second
        // refreshes do not overwrite a quantity chosen with the lot buttons. perStockPrice is
        // updated on every quote, but the order and frozen amounts change only when setStockNumber
        // runs.
        if (isfirstload) {
            numberOfStock=maxNumberOfStock;
            setStockNumber();//设置预换算的股票数量、持仓数额、冻结数额
            isfirstload=false;
        }


        //设置涨跌显示
        if(yestodayPrice <= currentPrice){
            tv_currentPrice.setTextColor(Color.RED);

        }else{
            tv_currentPrice.setTextColor(0xFF5ED33E);
        }
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_update:
                requestStockMarket();
                // The toast appears at once, before the new quote has arrived.
                Toast.makeText(this, "数据已刷新", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_minusnumber:
                // Each press moves one 100-share lot. Because the quantity and the maximum are
                // multiples of 100, the guards stop it exactly at 0 and at the maximum.
                if (numberOfStock > 0) {
                    numberOfStock -= 100;
                }
                setStockNumber();
                break;
            case R.id.btn_addnumber:
                if (numberOfStock < maxNumberOfStock) {
                    numberOfStock += 100;
                }
                setStockNumber();
                break;
            case R.id.btn_maxnumber:
                numberOfStock=maxNumberOfStock;
                setStockNumber();
                break;
            case R.id.btn_protocol://需要导航
                Intent i=new Intent(this,BaseWebAty.class);
                i.putExtra("urlStr", Config.baseUrl+"/discovers/info/TR");
                i.putExtra("navStr","招财喵交易规则");
                startActivity(i);
                break;
            case R.id.btn_surebuy:
                // The order is placed only from onValidationSucceeded, after the protocol box
                // passes its check.
                validator.validate();
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置股票数量、冻结数额、持仓数额
     */
    private void setStockNumber() {
        // The quantity field is only written here and never read back, so typing a number in it
        // does not change numberOfStock.
        ed_stockNumber.setText("" + numberOfStock);
        buyedMoney=(int) (perStockPrice*numberOfStock);
        // The frozen amount is a tenth of the order value, rounded up to the next 100. For
        // example, 18000 gives ceil(18.0)*100 = 1800, and 18050 gives ceil(18.05)*100 = 1900. The
        // order value is truncated to whole units first.
        frozenMoney=(int) (Math.ceil(buyedMoney/1000.0f)*100);
        tv_frozenMoney.setText(String.format("%.2f", (float)frozenMoney));
        tv_buyedMoney.setText(String.format("%.2f",(float)buyedMoney));
    }

    @Override
    public void onValidationSucceeded() {
        // The order goes out only when the frozen amount, not the full order value, fits within
        // available cash; before the assets have arrived the server's own check decides.
        if(userAssetsBean!=null&&frozenMoney>userAssetsBean.getCash_amount()){
            Toast.makeText(this, "下单错误，余额不足", Toast.LENGTH_SHORT).show();
        }else{
            buyStock();
        }

    }
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule shows its own toast: the protocol box gets a specific message, and any
        // other view gets a generic one.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
            switch (view.getId()) {
                case R.id.cb_hasReadTheProtocol:
                    message = "下单前需要同意招财喵交易规则";
                    break;
                default:
                    message = "输入有错误";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


}
